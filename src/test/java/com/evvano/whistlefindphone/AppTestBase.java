/*
 * Shared Robolectric setup for the app's screen tests: before each test it resets process-wide
 * static state that would otherwise carry over, and it offers helpers to launch the main screen,
 * read started intents and preferences, and click views by their text.
 */
package com.evvano.whistlefindphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ads.ConsentManager;

import com.evvano.whistlefindphone.bill.BillingDataSource;
import com.evvano.whistlefindphone.nfind.HomeCont;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;

import util.AppUtil;
import util.PrefsHelper;

/**
 * Each test starts as a new install: the app's static state is reset, billing answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected FindApp app;

    @Before
    public void newInstall() throws Exception {
        app = (FindApp) RuntimeEnvironment.getApplication();
        // Static, so a previous test that started listening would otherwise leave it true.
        AppUtil.isListening = false;
        // Every test starts unpaid; a test wanting premium overrides this before building a
        // screen.
        BillingDataSource.getInstance(app).setPremiumForTest(false);
        forgetConsentAnswers();
        // Every MediaPlayer source reports 1000 ms of duration and no preparation delay, so
        // players built from resources or file paths can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Each launch is a consent answer, and their count steers the rate rules.
     */
    protected static void forgetConsentAnswers() throws ReflectiveOperationException {
        // The singleton is held in a private static field, so reflection nulls it and drops the
        // answers counted so far.
        Field consent = ConsentManager.class.getDeclaredField("instance");
        consent.setAccessible(true);
        consent.set(null, null);
    }

    /**
     * Opens the main screen and forgets what its start opened by itself.
     */
    protected HomeCont launch() {
        HomeCont home = Robolectric.buildActivity(HomeCont.class).setup().get();
        // Drops intents the start queued on its own, such as the pro screen on a fresh install, so
        // nextStarted sees only what the test triggers.
        shadowOf(app).clearNextStartedActivities();
        return home;
    }

    protected Intent nextStarted() {
        // Each call removes and returns the oldest queued started activity intent, or null when
        // none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    protected int prefInt(String key) {
        // -1 marks an unset key in the assertions.
        return PrefsHelper.getInt(app, key, -1);
    }

    protected String prefString(String key) {
        return PrefsHelper.getString(app, key, null);
    }

    protected static void clickText(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first match and throws when no view shows the text, so it also checks the
        // text is on screen.
        found.get(0).performClick();
    }
}
