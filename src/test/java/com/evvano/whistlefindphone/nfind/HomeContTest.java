/*
 * Drives the main screen through Robolectric and checks what each control shows, saves and starts:
 * the first-launch flow, the premium menu, volume, tone picking, the PIN, the rate counter and the
 * links. Preferences written by one launch are read back by the next launch within the same test.
 */
package com.evvano.whistlefindphone.nfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import ads.ConsentManager;

import com.evvano.whistlefindphone.AppTestBase;
import com.evvano.whistlefindphone.bill.BillingDataSource;
import com.findphone.findmyphone.whistlefindphone.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import util.AppUtil;
import util.PrefsHelper;

public class HomeContTest extends AppTestBase {

    /**
     * The package whose store page the rate button must open.
     */
    private static final String PACKAGE = "com.findphone.findmyphone.whistlefindphone";

    private static Dialog dialog() {
        // Always the most recently shown dialog, so after an action opens a new one the next call
        // returns that.
        return ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        // Runs queued main-looper work, so listeners and posted updates finish before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsMainScreenAsksConsentShowsAdAndOffersPro() {
        // Built without launch() so the intents this start queued stay readable by nextStarted.
        HomeCont home = Robolectric.buildActivity(HomeCont.class).setup().get();

        assertEquals(home.getString(R.string.app_name), home.getSupportActionBar().getTitle());
        assertEquals(home.getString(R.string.active), home.binding.activeText.getText().toString());
        assertEquals("80", home.binding.volumeText.getText().toString());
        assertEquals(home.getString(R.string.tone_1), home.binding.toneName.getText().toString());
        assertEquals(home.getString(R.string.pin_tip), home.binding.pinTip.getText().toString());
        assertEquals(View.VISIBLE, home.binding.rateEntry.getVisibility());
        // the trial is over and the user has not paid
        assertEquals(View.VISIBLE, home.binding.proBanner.getVisibility());
        // One launch is one consent answer, the first launch opens the pro screen by itself, and
        // the rate counter starts at 1.
        assertEquals(1, ConsentManager.getInstance().getCount());
        assertFalse(ShadowLog.getLogsForTag("InterstitialAds").isEmpty());
        assertEquals(VipCont.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, prefInt("new_rate_times"));
    }

    @Test
    public void proScreenOpensByItselfOnTwoLaunchesOnly() {
        // Three launches without launch(), so each self-started intent is drained and counted;
        // only two of them may open the pro screen, and pro_num ends at 2.
        int opened = 0;
        for (int launch = 0; launch < 3; launch++) {
            Robolectric.buildActivity(HomeCont.class).setup();
            // Reads until the queue is empty, since one launch may start more than one activity.
            for (Intent started; (started = nextStarted()) != null; ) {
                opened += VipCont.class.getName().equals(started.getComponent().getClassName()) ? 1 : 0;
            }
        }
        assertEquals(2, opened);
        assertEquals(2, prefInt("pro_num"));
    }

    @Test
    public void premiumUserGetsNoBannerConsentOrProAndMenuSupportEmails() {
        // Replaces the unpaid answer from AppTestBase before the screen exists, so onCreate
        // already sees premium.
        BillingDataSource.getInstance(app).setPremiumForTest(true);
        HomeCont home = Robolectric.buildActivity(HomeCont.class).setup().get();
        idle();

        assertEquals(View.GONE, home.binding.proBanner.getVisibility());
        assertEquals(0, ConsentManager.getInstance().getCount());
        assertNull(nextStarted());
        Menu menu = home.getToolbar().getMenu();
        assertFalse(menu.findItem(R.id.menu_pro).isVisible());
        assertTrue(menu.findItem(R.id.menu_support).isVisible());
        // The support item starts a mail SENDTO intent rather than a screen.
        menu.performIdentifierAction(R.id.menu_support, 0);
        Intent email = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@mail.example", email.getDataString());
    }

    @Test
    public void menuProOpensVipWhereBuyingStaysUnpaid() {
        // launch() has already dropped the self-started pro screen, so the pro item's intent is
        // the only one queued.
        HomeCont home = launch();
        idle();
        Menu menu = home.getToolbar().getMenu();
        assertFalse(menu.findItem(R.id.menu_support).isVisible());
        assertTrue(menu.findItem(R.id.menu_pro).isVisible());
        menu.performIdentifierAction(R.id.menu_pro, 0);

        VipCont vip = Robolectric.buildActivity(VipCont.class, nextStarted()).setup().get();
        vip.binding.vipBuy.performClick();
        // Billing was set unpaid in AppTestBase, so buyPremium answers false and premium stays
        // off.
        assertEquals(vip.getString(R.string.vip_unpaid), vip.binding.vipStatus.getText().toString());
        assertFalse(AppUtil.isPro(app));
    }

    @Test
    public void volumeSliderSavesAndShowsPercentage() {
        // The slider's listener saves the progress as set_volume with no further step, and a later
        // launch shows it.
        launch().binding.volumeSeekBar.setProgress(35);
        assertEquals(35, prefInt("set_volume"));
        HomeCont next = launch();
        assertEquals("35", next.binding.volumeText.getText().toString());
        assertEquals(35, next.binding.volumeSeekBar.getProgress());
    }

    @Test
    public void toneDialogSavesPlaysAtSavedVolumeAndShowsChosenTone() {
        HomeCont home = launch();
        // Set before the dialog so the preview plays at it: 15 steps times 0.35 is 5.25, and the
        // stream ends at 5.
        home.binding.volumeSeekBar.setProgress(35);
        home.binding.toneName.performClick();
        // With no saved ala_tone the first built-in tone is checked.
        assertTrue(((RadioButton) dialog().findViewById(R.id.rb_alarm_tone_1)).isChecked());

        // Choosing a tone saves its number, renames the label and starts a preview on home.player.
        dialog().findViewById(R.id.rb_alarm_tone_3).performClick();
        assertEquals(3, prefInt("ala_tone"));
        assertEquals(home.getString(R.string.tone_3), home.binding.toneName.getText().toString());
        assertTrue(home.player.isPlaying());
        // 35 % of the music stream's 15 steps
        assertEquals(5, ((AudioManager) app.getSystemService(Activity.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void pickedAudioFileIsSavedPlayedAndCheckedNextTime() throws Exception {
        // A real file on disk, so its file Uri carries a path that UriPathUtil returns unchanged.
        File file = File.createTempFile("whistle", ".mp3");
        HomeCont home = launch();
        home.binding.toneName.performClick();
        dialog().findViewById(R.id.tv_select_tone).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("audio/*", pick.intent.getType());
        // The picker is started for a result with code 1001, answered two lines below.
        assertEquals(1001, pick.requestCode);
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();

        assertEquals(file.getPath(), prefString("key_tone_path"));
        assertEquals(file.getName(), prefString("key_tone_name"));
        // A picked file is stored as ala_tone 10000, with its path and its name under their own
        // keys.
        assertEquals(10000, prefInt("ala_tone"));
        assertEquals(file.getName(), home.binding.toneName.getText().toString());
        assertTrue(home.player.isPlaying());

        dialog().dismiss();
        idle();
        home.binding.toneName.performClick();
        RadioButton custom = dialog().findViewById(R.id.rb_alarm_tone_select);
        assertTrue(custom.isChecked());
        assertEquals(file.getName(), custom.getText().toString());
    }

    @Test
    public void pickedUriWithoutPathShowsToneFailedAndSavesNothing() {
        HomeCont home = launch();
        // Called directly, as no picker runs; the unknown authority gives a content Uri with no
        // path behind it.
        home.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.none/audio/7")));
        assertEquals(home.getString(R.string.tone_failed), ShadowToast.getTextOfLatestToast());
        assertNull(prefString("key_tone_path"));
        // -1 is prefInt's default, so no tone number was written either.
        assertEquals(-1, prefInt("ala_tone"));
    }

    @Test
    public void pinSwitchSavesOnlyFourDigitsAndSwitchingOffRemovesPin() {
        HomeCont home = launch();
        home.binding.pinSwitch.performClick();
        Dialog pinDialog = dialog();
        EditText pin = pinDialog.findViewById(R.id.edit_pin);

        // Two digits are refused with a toast, and the dialog stays open for another try.
        pin.setText("12");
        pinDialog.findViewById(R.id.tv_sure).performClick();
        assertEquals(home.getString(R.string.enter_pin_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(pinDialog.isShowing());

        // Four digits are saved as ala_pin, change the tip, leave the switch on and close the
        // dialog.
        pin.setText("1234");
        pinDialog.findViewById(R.id.tv_sure).performClick();
        idle();
        assertEquals("1234", prefString("ala_pin"));
        assertEquals(home.getString(R.string.pin_setted), home.binding.pinTip.getText().toString());
        assertTrue(home.binding.pinSwitch.isChecked());
        assertFalse(pinDialog.isShowing());

        // Switching off removes ala_pin and restores the first tip.
        home.binding.pinSwitch.performClick();
        assertNull(prefString("ala_pin"));
        assertEquals(home.getString(R.string.pin_tip), home.binding.pinTip.getText().toString());
    }

    @Test
    public void pinDialogFromTipOrSwitchCancelledLeavesSwitchOff() {
        HomeCont home = launch();
        home.binding.pinTip.performClick();
        assertTrue(dialog().isShowing());
        assertNotNull(dialog().findViewById(R.id.edit_pin));
        dialog().cancel();

        home.binding.pinSwitch.performClick();
        // Cancelling instead of confirming must leave the switch unchecked.
        dialog().cancel();
        idle();
        assertFalse(home.binding.pinSwitch.isChecked());
        assertNull(prefString("ala_pin"));
    }

    @Test
    public void rateDialogComplainsRatesAndCloses() {
        HomeCont home = launch();
        clickText(home, R.string.rate_us);
        // The complaint button starts a feedback mail and sets the rate counter to 88.
        dialog().findViewById(R.id.btn_comp).performClick();
        Intent complaint = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, complaint.getAction());
        assertEquals("mailto:feedback@mail.example", complaint.getDataString());
        assertEquals(88, prefInt("new_rate_times"));

        clickText(home, R.string.rate_us);
        // The rate button opens this package's store page, market scheme first.
        dialog().findViewById(R.id.btn_rate).performClick();
        assertEquals("market://details?id=" + PACKAGE, nextStarted().getDataString());

        clickText(home, R.string.rate_us);
        Dialog rate = dialog();
        // Closing only dismisses; nothing is started.
        rate.findViewById(R.id.im_close).performClick();
        assertFalse(rate.isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void backRunsTheRateCounterRules() throws Exception {
        // nothing pending: the launch is undone and the screen closes
        HomeCont home = launch();
        // The launch set the counter to 1; backing out with nothing pending takes it back to 0 and
        // finishes.
        home.onBackPressed();
        assertEquals(0, prefInt("new_rate_times"));
        assertTrue(home.isFinishing());

        // after an alert on a counter of 1 or 3 the prompt shows; dismissing it adds 2
        PrefsHelper.putInt(app, "new_rate_times", 2);
        // This launch raises the counter from 2 to 3, and with the pending flag set, back shows
        // the prompt instead of closing.
        home = launch();
        home.rateDialogPending = true;
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // Dismissing adds 2, so 3 becomes 5, and the flag is cleared.
        dialog().dismiss();
        idle();
        assertEquals(5, prefInt("new_rate_times"));
        assertFalse(home.rateDialogPending);

        // its close button adds 1 and closes the screen
        forgetConsentAnswers();
        // Resetting the earlier consent answers keeps this case under the limit the last case
        // crosses; the launch raises 0 to 1.
        PrefsHelper.putInt(app, "new_rate_times", 0);
        home = launch();
        home.rateDialogPending = true;
        home.onBackPressed();
        // The close button adds 1, so 1 becomes 2, and the screen finishes.
        dialog().findViewById(R.id.im_close).performClick();
        assertEquals(2, prefInt("new_rate_times"));
        assertTrue(home.isFinishing());

        // after more than three consent answers: no prompt, no rate entry, no more counting
        home = launch();
        // Three tone-dialog openings, on top of the launches since the reset, are what this case
        // relies on to pass three consent answers.
        for (int i = 0; i < 3; i++) {
            home.onToneClick(null);
            dialog().dismiss();
        }
        home = launch();
        assertEquals(View.GONE, home.binding.rateEntry.getVisibility());
        home.rateDialogPending = true;
        // Past the limit, back sets the counter to 10000 and closes without a prompt.
        home.onBackPressed();
        assertEquals(10000, prefInt("new_rate_times"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void backWhileListeningKeepsTheScreen() {
        HomeCont home = launch();
        // Set directly, as if listening had started; back must then keep the screen open.
        AppUtil.isListening = true;
        home.onBackPressed();
        assertFalse(home.isFinishing());
    }

    @Test
    public void howToUseOpensInstructions() {
        clickText(launch(), R.string.how_to_use);
        HowCont how = Robolectric.buildActivity(HowCont.class, nextStarted()).setup().get();
        assertEquals(how.getString(R.string.how_to_use), how.getSupportActionBar().getTitle());
        // clickText throws when no view shows the text, so this checks the instructions are
        // displayed.
        clickText(how, R.string.how_to_use_text);
    }

    @Test
    public void privacyOpensPolicyInBrowser() {
        clickText(launch(), R.string.privacy_policy);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://privacy.example/privacy-policy.html", view.getDataString());
    }

    @Test
    public void otherAppOpensItOrItsStorePage() {
        String other = "com.whistle.flashlight.whistleflashlight.whistle";
        HomeCont home = launch();
        // Not installed, so openApp falls back to the other app's market page.
        clickText(home, R.string.other_app);
        assertEquals("market://details?id=" + other, nextStarted().getDataString());

        ComponentName main = new ComponentName(other, other + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers a launcher activity for the package, so getLaunchIntentForPackage finds it on
        // the next click.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        clickText(home, R.string.other_app);
        assertEquals(main, nextStarted().getComponent());
    }
}
