/*
 * Stand-in for the interstitial ad (ad services are not rebuilt here). No ad is loaded or drawn:
 * show only logs the request, and does nothing while ConsentManager has ads paused.
 */
package ads;

import android.app.Activity;
import android.util.Log;

public class InterstitialAds {

    private static InterstitialAds instance;

    public static synchronized InterstitialAds getInstance() {
        if (instance == null) {
            instance = new InterstitialAds();
        }
        return instance;
    }

    public void show(Activity activity) {
        if (ConsentManager.getInstance().isAdsPaused()) {
            return;
        }
        Log.i("InterstitialAds", "interstitial requested over " + activity.getLocalClassName() + "; the stand-in draws none");
    }
}
