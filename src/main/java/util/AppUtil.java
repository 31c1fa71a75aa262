/*
 * Static helpers the screens share: a listening flag, a premium check delegated to billing, and
 * intents that open this or another app. rateApp and openApp both end in openStorePage, which
 * tries the store app's market scheme first and falls back to the web store page only when no
 * activity handles it.
 */
package util;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evvano.whistlefindphone.bill.BillingDataSource;

public final class AppUtil {

    /**
     * Whether the main screen has started listening. Static, so it outlives each HomeCont.
     */
    public static boolean isListening = false;

    /**
     * Premium is what billing answers.
     */
    public static boolean isPro(Context context) {
        // Goes through the application context, so any Context, screen or service, reaches the
        // same billing instance.
        return BillingDataSource.getInstance((Application) context.getApplicationContext()).isPremium();
    }

    /**
     * Opens this app's store page.
     */
    public static void rateApp(Context context) {
        openStorePage(context, context.getPackageName());
    }

    /**
     * Opens the app with that package name, or its store page when it is not installed.
     */
    public static void openApp(Context context, String packageName) {
        // getLaunchIntentForPackage returns null when the package has no launcher activity
        // installed, which sends the user to its store page instead.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        } else {
            openStorePage(context, packageName);
        }
    }

    private static void openStorePage(Context context, String packageName) {
        try {
            // The market scheme needs an installed store app; ActivityNotFoundException means none
            // is there.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // No store app: the store's web page
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
