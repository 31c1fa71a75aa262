/*
 * Stand-in for the ad consent manager (ad services are not rebuilt here). It answers each consent
 * request at once, consent given, and counts its answers for getCount. It holds the pause that
 * InterstitialAds.show obeys. No consent form is shown.
 */
package ads;

import android.app.Activity;

public class ConsentManager {

    private static ConsentManager instance;

    private int count = 0;
    private boolean adsPaused = false;

    public static synchronized ConsentManager getInstance() {
        if (instance == null) {
            instance = new ConsentManager();
        }
        return instance;
    }

    public void requestConsent(Activity activity, ConsentCallback callback) {
        answer(callback);
    }

    public void checkConsent(Activity activity, ConsentCallback callback) {
        answer(callback);
    }

    private void answer(ConsentCallback callback) {
        count++;
        callback.onResult(true);
    }

    public int getCount() {
        return count;
    }

    public void setAdsPaused(boolean paused) {
        adsPaused = paused;
    }

    public boolean isAdsPaused() {
        return adsPaused;
    }
}
