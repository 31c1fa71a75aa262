/*
 * Runs the app's main screen, which starts and stops the WListener service, stores the alarm
 * volume, tone and optional 4-character PIN in PrefsHelper, and drives rate prompts, trial-based
 * ads and the upgrade screen. UI state follows the static AppUtil.isListening flag. startListening
 * and stopListening flip that flag and the service, and onResume redraws from it through
 * refreshListeningState. Tapping the activate button first collects the microphone and
 * notification permissions, through onRequestPermissionsResult, before listening starts. A
 * "new_rate_times" counter in prefs goes up in onInit and is adjusted on back press, which decides
 * when showRateDialogIfNeeded opens the rate dialog.
 */
package com.evvano.whistlefindphone.nfind;

import ads.ConsentCallback;
import ads.ConsentManager;
import ads.InterstitialAds;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.findphone.findmyphone.whistlefindphone.R;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.evvano.whistlefindphone.FindApp;
import com.evvano.whistlefindphone.bill.BillingDataSource;

import java.io.File;

import databinding.ActivityMainBinding;

import util.PrefsHelper;
import util.AppUtil;
import util.UriPathUtil;

/**
 * BaseCont supplies the binding and calls the layout, title, toolbar and init hooks below; this
 * class also handles the activate button's clicks and rewarded-ad callbacks.
 */
public class HomeCont extends BaseCont<ActivityMainBinding> implements View.OnClickListener, OnUserEarnedRewardListener {

    /**
     * Kept from onCreateOptionsMenu so onResume can change item visibility; it stays null until
     * the menu has been created.
     */
    public Menu optionsMenu;
    /**
     * A single intent is reused for both start and stop, and its action is overwritten before each
     * startService or stopService call.
     */
    public Intent serviceIntent;

    /**
     * Set in stopListening after an alert and read by showRateDialogIfNeeded. It lives only in
     * this instance and is never written to prefs.
     */
    public boolean rateDialogPending = false;   // track pending rate dialog
    /**
     * Non-null only while the tone dialog is open; it is set in showToneDialog and cleared when
     * the dialog is dismissed, so applyPickedTone can tell whether there is a dialog to update.
     */
    public RadioButton toneSelectButton = null;
    /**
     * Holds at most one preview player; each play method calls stopTonePlayer before assigning a
     * new one.
     */
    public MediaPlayer player;
    /**
     * Set by onUserEarnedReward.
     */
    public boolean rewardEarned = false;

    @Override
    public Toolbar getToolbar() {
        return binding.toolbarLayout.toolbar;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.app_name);
    }

    @Override
    public void onInitState() {
        // Nothing here; everything happens in onInit(savedInstanceState)
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        // The main screen shows no up arrow in its toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Prepare the service intent
        serviceIntent = new Intent(this, WListener.class);

        // If the trial has ended and the user isn't premium, show the banner
        if (isTrialOver()) {
            if (!AppUtil.isPro(this)) {
                // The upgrade banner is only made visible here and is never hidden again in this
                // class.
                binding.proBanner.setVisibility(View.VISIBLE);
            }
        }

        try {
            // The alerted flag is reset every time the screen is created, so a true value read in
            // stopListening reflects an alert raised after this point. Any failure is only logged.
            FindApp.getInstance().setAlerted(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Increment “rate” counter
        int rateTimes = PrefsHelper.getInt(this, "new_rate_times", 0);
        // Counts screen creations. Example: a first launch reads 0 and stores 1, and a back press
        // with no rate dialog lowers it to 0 again, so it reads 1 again on the next launch until a
        // dialog is shown.
        PrefsHelper.putInt(this, "new_rate_times", ++rateTimes);

        // If not premium, show consent dialog and the interstitial if needed
        if (!AppUtil.isPro(this)) {
            // Only non-pro users go through consent. The ad and the upgrade check both run inside
            // the callback, so neither runs before consent has been answered.
            ConsentManager.getInstance().requestConsent(this, new ConsentCallback() {
                @Override
                public void onResult(boolean consentGiven) {
                    // Ads stay paused when consent is refused; showAd is still called right after.
                    ConsentManager.getInstance().setAdsPaused(!consentGiven);
                    showAd();
                    try {
                        // Opens the upgrade screen only after the trial, only while billing is
                        // ready, and only while "pro_num" is below 2. Because each opening adds
                        // one, this path opens it at most twice, for example 0 then 1, after which
                        // 2 blocks it.
                        if (isTrialOver()
                                && PrefsHelper.getInt(HomeCont.this, "pro_num", 0) < 2
                                && BillingDataSource.getInstance(getApplication()).isBillingReady()
                                && !AppUtil.isPro(HomeCont.this)) {
                            PrefsHelper.putInt(HomeCont.this, "pro_num", PrefsHelper.getInt(HomeCont.this, "pro_num", 0) + 1);
                            startActivity(new Intent(HomeCont.this, VipCont.class));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void bindListeners() {
        // “Activate” button
        binding.cimActiv.setOnClickListener(this);

        // Volume SeekBar
        binding.volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change is saved at once, including the programmatic setProgress in
                // onResume. setAlarmVolume later reads the value as a percentage.
                PrefsHelper.putInt(HomeCont.this, "set_volume", progress);
                binding.volumeText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // no-op
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // no-op
            }
        });

        // “Set PIN” switch
        binding.pinSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> ConsentManager.getInstance().checkConsent(HomeCont.this, new ConsentCallback() {
            @Override
            public void onResult(boolean consentGiven) {
                // This runs whatever consentGiven is. The programmatic setChecked calls in
                // onResume and the PIN dialogs also reach here, so unchecking always removes the
                // saved PIN.
                if (isChecked) {
                    String savedPin = PrefsHelper.getString(HomeCont.this, "ala_pin", null);
                    // A PIN counts as set only when it is exactly 4 characters, the same test used
                    // in onClick, onResume and both PIN dialogs.
                    if (TextUtils.isEmpty(savedPin) || savedPin.length() != 4) {
                        showPinSetDialog();
                    }
                } else {
                    // Turn off PIN: remove saved PIN and revert hint
                    binding.pinTip.setText(R.string.pin_tip);
                    PrefsHelper.remove(HomeCont.this, "ala_pin");
                }
            }
        }));
    }

    // ================================
    //   START/STOP LISTENING LOGIC
    // ================================

    public final void startListening() {
        // Disable volume slider while listening
        binding.volumeSeekBar.setEnabled(false);

        // The action string is the only thing that differs between the start intent and the stop
        // intent.
        serviceIntent.setAction("com.findphone.findmyphone.whistlefindphone.action.startlistening");
        // The flag is raised before the service starts, so onClick and onBackPressed treat the
        // screen as listening from here on.
        AppUtil.isListening = true;

        // Start the WListener service
        startService(serviceIntent);

        // Update UI to “Deactivate” state
        binding.cimActiv.setImageResource(R.color.text_warn);
        binding.activeText.setTextColor(getResources().getColor(R.color.white));
        binding.activeText.setText(R.string.deactivate);
        // The pulse makes pulseView visible and repeats until stopListening or
        // refreshListeningState clears it.
        startPulseAnimation();
    }

    /**
     * Redraws only the button, text and pulse from the static flag. Unlike startListening and
     * stopListening, it neither touches the service nor enables or disables the volume slider.
     */
    public final void refreshListeningState() {
        if (AppUtil.isListening) {
            binding.cimActiv.setImageResource(R.color.text_warn);
            binding.activeText.setTextColor(getResources().getColor(R.color.white));
            binding.activeText.setText(R.string.deactivate);
            startPulseAnimation();
        } else {
            binding.pulseView.setVisibility(View.GONE);
            binding.pulseView.clearAnimation();
            binding.cimActiv.setImageResource(R.color.trans_white);
            binding.activeText.setTextColor(getResources().getColor(R.color.text_warn));
            binding.activeText.setText(R.string.active);
            binding.pulseView.setVisibility(View.GONE);
            binding.pulseView.clearAnimation();
        }
    }

    /**
     * Checked against the application context before any listening starts.
     */
    public final boolean hasAudioPermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checked after the microphone permission in both onClick and onRequestPermissionsResult.
     */
    public final boolean hasNotificationPermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public final void stopListening() {
        // Does nothing when not listening, so a second call is harmless.
        if (AppUtil.isListening) {
            // Mark the rate dialog as pending if the app reports an alert (or on error)
            try {
                if (FindApp.getInstance().wasAlerted()) {
                    // Marking the prompt as pending lets the next back press offer the rate
                    // dialog. An exception from the app object also marks it pending.
                    rateDialogPending = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                rateDialogPending = true;
            }

            // Ads are paused whenever listening stops, whatever consent was given earlier.
            ConsentManager.getInstance().setAdsPaused(true);

            // Send stop action to the service
            serviceIntent.setAction("com.findphone.findmyphone.whistlefindphone.action.stoplistening");
            // The flag is cleared before stopService, matching the order in startListening.
            AppUtil.isListening = false;
            stopService(serviceIntent);

            // Re-enable volume slider
            binding.volumeSeekBar.setEnabled(true);

            // Update UI back to “inactive” state
            binding.pulseView.setVisibility(View.GONE);
            binding.pulseView.clearAnimation();
            binding.cimActiv.setImageResource(R.color.trans_white);
            binding.activeText.setTextColor(getResources().getColor(R.color.text_warn));
            binding.activeText.setText(R.string.active);
            binding.pulseView.setVisibility(View.GONE);
            binding.pulseView.clearAnimation();
        }
    }


    // ================================
    //   TONE PICKER DIALOG LOGIC
    // ================================

    public final void showToneDialog() {
        // Builds a fresh dialog on every call. Its radio buttons mirror the "ala_tone" preference.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_tones, null);

        RadioGroup group = dialogView.findViewById(R.id.rg_tones);
        toneSelectButton = dialogView.findViewById(R.id.rb_alarm_tone_select);

        // Pre-select whichever tone or custom file was last chosen
        if (PrefsHelper.getInt(this, "ala_tone", 1) == 10000) {
            // The value 10000 marks a user-picked file rather than one of the five bundled tones,
            // and the hidden extra button shows that file's name.
            toneSelectButton.setVisibility(View.VISIBLE);
            toneSelectButton.setText(PrefsHelper.getString(HomeCont.this, "key_tone_name", null));
            toneSelectButton.setChecked(true);
        } else {
            // The checked-change listener is attached only after this, so pre-selecting does not
            // play a sample.
            group.check(getToneRadioId(PrefsHelper.getInt(this, "ala_tone", 1)));
        }

        // When the user selects a different radio button, play a sample tone:
        group.setOnCheckedChangeListener((RadioGroup rGroup, int checkedId) -> onToneSelected(rGroup, checkedId));

        // Opens the system audio picker; the result returns through onActivityResult with code
        // 1001.
        dialogView.findViewById(R.id.tv_select_tone).setOnClickListener(view -> pickToneFile(view));

        builder.setView(dialogView);
        // Dismissing clears toneSelectButton and stops any preview.
        builder.setOnDismissListener((DialogInterface dialog) -> onToneDialogDismissed(dialog));
        builder.show();
    }

    /**
     * Maps preference integer → RadioButton ID.
     */
    public final int getToneRadioId(int toneValue) {
        // Any value other than 2 to 5, including 10000, maps to the first tone's button.
        switch (toneValue) {
            case 2:
                return R.id.rb_alarm_tone_2;
            case 3:
                return R.id.rb_alarm_tone_3;
            case 4:
                return R.id.rb_alarm_tone_4;
            case 5:
                return R.id.rb_alarm_tone_5;
            case 1:
            default:
                return R.id.rb_alarm_tone_1;
        }
    }

    /**
     * Maps preference integer → raw resource.
     */
    public final int getToneResId(int toneValue) {
        // As with the radio mapping, unknown values fall back to the first bundled tone.
        switch (toneValue) {
            case 2:
                return R.raw.a_tone_2;
            case 3:
                return R.raw.a_tone_3;
            case 4:
                return R.raw.a_tone_4;
            case 5:
                return R.raw.a_tone_5;
            case 1:
            default:
                return R.raw.a_tone_1;
        }
    }

    /**
     * Returns human-readable name for tone values.
     */
    public final String getToneName(int toneValue) {
        // Unknown values show the first tone's name, so callers handle 10000 themselves using
        // "key_tone_name".
        switch (toneValue) {
            case 2:
                return getString(R.string.tone_2);
            case 3:
                return getString(R.string.tone_3);
            case 4:
                return getString(R.string.tone_4);
            case 5:
                return getString(R.string.tone_5);
            case 1:
            default:
                return getString(R.string.tone_1);
        }
    }

    /**
     * Retrieves the current alarm volume from preferences.
     */
    public final int getAlarmVolume() {
        // Default of 80 is the same default used when onResume restores the slider.
        return PrefsHelper.getInt(this, "set_volume", 80);
    }

    /**
     * Checks whether 48 hours have passed since a fixed timestamp.
     */
    public final boolean isTrialOver() {
        // A fixed epoch-millisecond constant, compared against the device clock, so the outcome
        // depends on the phone's time setting.
        long buildTime = 1747191890818L;
        // 48 * 60 * 60 * 1000 = 172,800,000 ms. Before that much time has passed, there are no
        // ads, banner, upgrade menu item or automatic upgrade screen.
        return (System.currentTimeMillis() - buildTime) > (48 * 60 * 60 * 1000L);
    }

    public final void showPinDialogAfterConsent(boolean userAccepted) {
        // The consent answer is ignored; the PIN dialog opens either way.
        showPinSetDialog();
    }

    public final void showToneDialogAfterConsent(boolean userAccepted) {
        // The consent answer is ignored; the tone dialog opens either way.
        showToneDialog();
    }

    // ================================
    //   TONE DIALOG CALLBACKS
    // ================================

    public final void onToneSelected(RadioGroup group, int checkedId) {
        // The extra button stands for the picked file, so 10000 is stored and the saved path is
        // played instead of a raw resource.
        if (checkedId == R.id.rb_alarm_tone_select) {
            PrefsHelper.putInt(HomeCont.this, "ala_tone", 10000);
            playToneFile(PrefsHelper.getString(HomeCont.this, "key_tone_path", null));
            binding.toneName.setText(PrefsHelper.getString(HomeCont.this, "key_tone_name", null));
        } else {
            int toneValue;
            switch (checkedId) {
                case R.id.rb_alarm_tone_2:
                    toneValue = 2;
                    break;
                case R.id.rb_alarm_tone_3:
                    toneValue = 3;
                    break;
                case R.id.rb_alarm_tone_4:
                    toneValue = 4;
                    break;
                case R.id.rb_alarm_tone_5:
                    toneValue = 5;
                    break;
                case R.id.rb_alarm_tone_1:
                default:
                    toneValue = 1;
                    break;
            }
            // Each tap stores the tone at once, so the choice sticks even when the dialog is
            // dismissed without confirming.
            PrefsHelper.putInt(HomeCont.this, "ala_tone", toneValue);
            playToneRes(toneValue);
            binding.toneName.setText(getToneName(toneValue));
        }
    }

    // ================================
    //   PICK CUSTOM AUDIO FILE
    // ================================

    public final void pickToneFile(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/*");
            // Request code 1001 must match the check in onActivityResult.
            startActivityForResult(intent, 1001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onToneDialogDismissed(DialogInterface dialog) {
        // Clearing the reference tells applyPickedTone that there is no open dialog left to
        // update.
        toneSelectButton = null;
        stopTonePlayer();
    }

    // ================================
    //   INTERSTITIAL AD LOGIC
    // ================================

    public void showAd() {
        // An interstitial is shown only after the trial and only to non-pro users; InterstitialAds
        // decides whether one is ready.
        if (isTrialOver()) {
            if (!AppUtil.isPro(this)) {
                InterstitialAds.getInstance().show(this);
            }
        }
    }

    /**
     * Play the chosen tone.
     */
    public final void playToneRes(int toneValue) {
        stopTonePlayer();
        setAlarmVolume();
        // MediaPlayer.create returns an already prepared player, so start can follow at once.
        player = MediaPlayer.create(HomeCont.this, getToneResId(toneValue));
        player.start();
    }

    public final void playToneFile(String path) {
        stopTonePlayer();
        setAlarmVolume();
        try {
            // A file source is prepared asynchronously, and playback starts in the prepared
            // callback instead of right away.
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(path);
            player.setOnPreparedListener(mp -> player.start());
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void requestAudioPermission() {
        // Request code 1 is handled in onRequestPermissionsResult, which then goes on to the
        // notification check.
        ActivityCompat.requestPermissions(HomeCont.this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
    }

    public final void requestNotificationPermission(int requestId) {
        // onClick and the audio-permission result both pass 2, which onRequestPermissionsResult
        // treats as the notification answer.
        ActivityCompat.requestPermissions(HomeCont.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestId);
    }

    public final void startPulseAnimation() {
        binding.pulseView.setVisibility(View.VISIBLE);
        // Grows the view from 1.0 to 1.8 times its size around its centre while the alpha below
        // fades it from 0.8 to 0.
        Animation scaleAnim = new ScaleAnimation(1.0f, 1.8f, 1.0f, 1.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation alphaAnim = new AlphaAnimation(0.8f, 0.0f);
        scaleAnim.setRepeatCount(Animation.INFINITE);
        alphaAnim.setRepeatCount(Animation.INFINITE);
        scaleAnim.setRepeatMode(Animation.RESTART);
        alphaAnim.setRepeatMode(Animation.RESTART);
        // true makes both animations share one interpolator. The set's 600 ms duration and 200 ms
        // offset apply to both children, and each child restarts forever.
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(scaleAnim);
        animSet.addAnimation(alphaAnim);
        animSet.setStartOffset(200);
        animSet.setDuration(600);
        binding.pulseView.startAnimation(animSet);
    }

    public final void applyPickedTone(Uri resultUri) {
        // The content URI is turned into a file path, and its last segment becomes the display
        // name stored with it.
        String path = UriPathUtil.getPath(this, resultUri);
        String fileName = new File(path).getName();

        PrefsHelper.putString(this, "key_tone_path", path);
        PrefsHelper.putString(this, "key_tone_name", fileName);

        // The prefs are written first because checking the button, when it was not already
        // checked, fires the group listener, which stores 10000 and plays "key_tone_path".
        if (toneSelectButton != null) {
            toneSelectButton.setVisibility(View.VISIBLE);
            toneSelectButton.setChecked(true);
            toneSelectButton.setText(fileName);
            binding.toneName.setText(fileName);
        }
    }

    // ================================
    //   ACTIVITY RESULTS (AUDIO PICKER)
    // ================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the picker is handled; a cancelled pick leaves the tone
        // unchanged.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            try {
                applyPickedTone(uri);
                // The path is resolved again for playback. Any failure here or in applyPickedTone
                // shows a toast instead of crashing.
                playToneFile(UriPathUtil.getPath(HomeCont.this, uri));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(FindApp.getInstance(), R.string.tone_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onAppADClick(View v) {
        AppUtil.openApp(
                this,
                "com.whistle.flashlight.whistleflashlight.whistle"
        );
    }

    // ================================
    //   LIFECYCLE & BASIC CLICK HANDLERS
    // ================================

    @Override
    public void onBackPressed() {
        // While listening, back press only hides the task so the screen and its state stay alive.
        if (AppUtil.isListening) {
            // If currently “listening,” just move the task to back instead of finishing
            moveTaskToBack(true);
            return;
        }

        // Above 2, the counter is lowered by one, and above 3 it is set to 10000. The next launch
        // then raises it to 10001, which is over the 10000 limit that onResume uses to hide the
        // rate entry.
        if (ConsentManager.getInstance().getCount() > 2) {
            // Decrement the rate counter
            int rateTimes = PrefsHelper.getInt(this, "new_rate_times", 0);
            PrefsHelper.putInt(this, "new_rate_times", rateTimes - 1);

            if (ConsentManager.getInstance().getCount() > 3) {
                // Force no more rate prompts
                PrefsHelper.putInt(this, "new_rate_times", 10000);
            }
            super.onBackPressed();
            return;
        }

        // Otherwise, show the rate dialog if needed:
        if (showRateDialogIfNeeded()) {
            // The dialog has taken this back press; the screen only closes on a later press or
            // through the dialog's close button.
            return;
        }

        // If no dialog was shown, just exit normally
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The activate button is the only view wired to this listener.
        if (v.getId() == R.id.cim_activ) {
            // User taps the big “Activate” button
            if (AppUtil.isListening) {
                // Already listening → check PIN if set
                String savedPin = PrefsHelper.getString(HomeCont.this, "ala_pin", null);
                // With a valid PIN set, stopping requires passing showPinVerifyDialog; otherwise
                // listening stops immediately.
                if (!TextUtils.isEmpty(savedPin) && savedPin.length() == 4) {
                    showPinVerifyDialog();
                } else {
                    stopListening();
                }
            } else {
                // Not listening → check microphone permission & notification permission
                if (!hasAudioPermission()) {
                    // Each missing permission is requested in turn, and onRequestPermissionsResult
                    // continues the chain.
                    requestAudioPermission();
                } else {
                    if (!hasNotificationPermission()) {
                        requestNotificationPermission(2);
                    } else {
                        startListening();
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored so onResume can change item visibility later.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.toolbar_home, menu);
        try {
            // Show/hide specific menu items based on premium status and trial status
            if (BillingDataSource.getInstance(getApplication()).isBillingReady() && !AppUtil.isPro(this) && isTrialOver()) {
                // The upgrade item is shown only when billing is ready, the user is not pro and
                // the trial is over; any failure leaves the menu's default visibility.
                menu.findItem(R.id.menu_pro).setVisible(true);
            }
            // The support item appears only for pro users after the trial.
            if (AppUtil.isPro(this) && isTrialOver()) {
                menu.findItem(R.id.menu_support).setVisible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases any preview player so it does not outlive the activity.
        stopTonePlayer();
        // The app object's cleanup runs every time this screen is destroyed.
        FindApp.getInstance().cleanup();
    }

    public void onHowUseClick(View v) {
        startActivity(new Intent(this, HowCont.class));
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Menu clicks come through BaseCont's onMenuItemClick. Unmatched items go back to the
        // superclass.
        if (item.getItemId() == R.id.menu_pro) {
            // “Go Pro” menu item clicked: open VipCont
            startActivity(new Intent(this, VipCont.class));
            return true;
        } else if (item.getItemId() == R.id.menu_support) {
            // “Email Support” menu item clicked: open email intent
            try {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                // Sends a prefilled complaint email; a missing mail app is caught and only logged.
                emailIntent.setData(Uri.parse("mailto:support@mail.example"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Whistle Finder");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Complaint: ");
                startActivity(emailIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onMenuItemClick(item);
    }

    public void onPinClick(View v) {
        // Non-pro users go through the consent check first, and the PIN dialog opens whatever the
        // answer.
        if (!AppUtil.isPro(this)) {
            // If not premium → show consent → then ask PIN dialog
            ConsentManager.getInstance().checkConsent(HomeCont.this, consentGiven -> showPinDialogAfterConsent(consentGiven));
        } else {
            // Premium user → show PIN dialog directly
            showPinSetDialog();
        }
    }

    public void onPrivacyClick(View v) {
        try {
            // A missing browser is caught and only logged.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/privacy-policy.html")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRateClick(View v) {
        // When user taps “Rate” in this activity, show a mini rate dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_rate, null);
        builder.setView(dialogView);
        Dialog rateDlg = builder.create();
        rateDlg.show();

        // “Complain” button
        dialogView.findViewById(R.id.btn_comp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // Both the complain and rate buttons set the counter to 88, which never matches
                // the 1 or 3 that showRateDialogIfNeeded waits for.
                PrefsHelper.putInt(HomeCont.this, "new_rate_times", 88);
                rateDlg.dismiss();

                try {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:feedback@mail.example"));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Whistle Finder");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Complaint: ");
                    startActivity(emailIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // “Rate” button
        dialogView.findViewById(R.id.btn_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                PrefsHelper.putInt(HomeCont.this, "new_rate_times", 88);
                rateDlg.dismiss();
                AppUtil.rateApp(HomeCont.this);
            }
        });

        // “Close” button
        dialogView.findViewById(R.id.im_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // Closing this manual dialog leaves the counter unchanged.
                rateDlg.dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 continues only if the microphone was granted and listening has not started yet.
        if (requestCode == 1) {
            // User returned from audio‐permission dialog
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // If audio granted, then check notification permission
                if (!AppUtil.isListening) {
                    if (!hasNotificationPermission()) {
                        requestNotificationPermission(2);
                    } else {
                        startListening();
                    }
                }
            }
        } else if (requestCode == 2) {
            // User returned from notification‐permission dialog
            if (!AppUtil.isListening) {
                // Any answer to the notification request goes on to start listening, unless
                // listening is already running.
                startListening();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Refresh menu items in case premium status changed
            if (optionsMenu != null) {
                // The upgrade item may be made visible in onCreateOptionsMenu but is only ever
                // hidden here, once the user is pro or still within the trial.
                if (AppUtil.isPro(this) || !isTrialOver()) {
                    optionsMenu.findItem(R.id.menu_pro).setVisible(false);
                }
                if (AppUtil.isPro(this) && isTrialOver()) {
                    optionsMenu.findItem(R.id.menu_support).setVisible(true);
                }
            }
            // If the rate counter is big enough, hide the rate entry
            if (ConsentManager.getInstance().getCount() > 2
                    || PrefsHelper.getInt(this, "new_rate_times", 0) > 10000) {
                // The rate entry hides when the consent count is above 2 or after onBackPressed
                // has pushed the counter past 10000.
                binding.rateEntry.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Make this activity use “music” volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Update UI text/color based on whether we’re currently “listening”
        refreshListeningState();

        // Restore saved volume level into the SeekBar
        int savedVolume = PrefsHelper.getInt(this, "set_volume", 80);
        // setProgress also triggers the slider listener, which writes the same value back to
        // "set_volume".
        binding.volumeText.setText(String.valueOf(savedVolume));
        binding.volumeSeekBar.setProgress(savedVolume);

        // Restore saved tone selection
        int savedTone = PrefsHelper.getInt(this, "ala_tone", 1);
        // The value 10000 means a picked file, whose stored name is shown instead of a bundled
        // tone name.
        if (savedTone == 10000) {
            binding.toneName.setText(PrefsHelper.getString(HomeCont.this, "key_tone_name", null));
        } else {
            binding.toneName.setText(getToneName(savedTone));
        }

        // Restore saved PIN status
        String savedPin = PrefsHelper.getString(HomeCont.this, "ala_pin", null);
        if (!TextUtils.isEmpty(savedPin) && savedPin.length() == 4) {
            // These setChecked calls reach the switch listener. Checking with a valid PIN does
            // nothing there, and unchecking removes "ala_pin", which is already invalid.
            binding.pinSwitch.setChecked(true);
            binding.pinTip.setText(R.string.pin_setted);
        } else {
            binding.pinSwitch.setChecked(false);
            binding.pinTip.setText(R.string.pin_tip);
        }
    }

    public void onToneClick(View v) {
        if (!AppUtil.isPro(this)) {
            // If not premium → show consent → then show tone dialog
            ConsentManager.getInstance().checkConsent(HomeCont.this, consentGiven -> showToneDialogAfterConsent(consentGiven));
        } else {
            showToneDialog();
        }
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        // Only records the reward; nothing else happens in this callback.
        rewardEarned = true;
    }

    /**
     * Sets the music‐stream volume to whatever the user chose in preferences.
     */
    public final void setAlarmVolume() {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        int maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int desired = getAlarmVolume();
        // The saved percentage is scaled to the stream's range using integer division. For
        // example, 80 with a maximum of 15 gives 1200 / 100 = 12.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, (desired * maxVol) / 100, AudioManager.FLAG_PLAY_SOUND);
    }

    // ================================
    //   PIN DIALOGS
    // ================================

    public final void showPinVerifyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_pin_set, null);

        final EditText pinInput = dialogView.findViewById(R.id.edit_pin);
        final TextView tvSure = dialogView.findViewById(R.id.tv_sure);

        builder.setView(dialogView);
        Dialog verifyDialog = builder.create();
        verifyDialog.show();

        // The dialog stays open on a wrong PIN; listening stops only when the entry equals the
        // stored 4-character PIN.
        tvSure.setOnClickListener((View v) -> {
            String enteredPin = pinInput.getText().toString();

            if (!TextUtils.isEmpty(enteredPin) && enteredPin.length() == 4
                    && TextUtils.equals(enteredPin, PrefsHelper.getString(HomeCont.this, "ala_pin", null))) {
                stopListening();
                verifyDialog.dismiss();
            } else {
                pinInput.setError(getString(R.string.pin_error));
            }
        });
    }

    public final void showPinSetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_pin_set, null);

        final EditText pinInput = dialogView.findViewById(R.id.edit_pin);
        final TextView tvSure = dialogView.findViewById(R.id.tv_sure);

        builder.setView(dialogView);
        builder.setOnDismissListener((DialogInterface dialog) -> {
            // On any dismissal, including after a successful save, the switch is unchecked unless
            // a valid PIN is now stored.
            String savedPin = PrefsHelper.getString(HomeCont.this, "ala_pin", null);
            if (TextUtils.isEmpty(savedPin) || savedPin.length() != 4) {
                // User canceled or didn’t enter a PIN, so uncheck the switch
                binding.pinSwitch.setChecked(false);
            }
        });

        Dialog pinDialog = builder.create();
        pinDialog.show();

        tvSure.setOnClickListener((View v) -> {
            String inputPin = pinInput.getText().toString();
            // Only the length is checked, so any 4 characters the field accepts become the PIN.
            if (!TextUtils.isEmpty(inputPin) && inputPin.length() == 4) {
                // Save PIN, update UI, and close
                PrefsHelper.putString(HomeCont.this, "ala_pin", inputPin);
                binding.pinTip.setText(R.string.pin_setted);
                // Checking the switch again reaches its listener, which finds the new valid PIN
                // and does nothing.
                binding.pinSwitch.setChecked(true);
                pinDialog.dismiss();
            } else {
                Toast.makeText(FindApp.getInstance(), R.string.enter_pin_tip, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ================================
    //   RATE DIALOG LOGIC
    // ================================

    /**
     * Show “Rate Whistle Finder?” if conditions are met.
     *
     * @return true if a dialog was shown, false otherwise.
     */
    public final boolean showRateDialogIfNeeded() {
        try {
            int rateTimes = PrefsHelper.getInt(HomeCont.this, "new_rate_times", 0);

            // The dialog opens only when a pending alert meets a counter of 1 or 3. In every other
            // case the counter drops by one, which cancels out the increment in onInit.
            if (rateDialogPending && (rateTimes == 1 || rateTimes == 3)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_rate, null);
                builder.setView(dialogView);
                Dialog rateDlg = builder.create();
                rateDlg.show();
                rateDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clear pending flag once dialog closes
                        rateDialogPending = false;
                        // Dismissing adds 2. For example, 1 becomes 3, so the prompt can come back
                        // once more, and 3 becomes 5, which never matches again.
                        PrefsHelper.putInt(HomeCont.this, "new_rate_times", PrefsHelper.getInt(HomeCont.this, "new_rate_times", 0) + 2);
                    }
                });

                // “Complain” button
                dialogView.findViewById(R.id.btn_comp).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 88 stops future prompts, since the counter then only moves between 88
                        // and 89.
                        PrefsHelper.putInt(HomeCont.this, "new_rate_times", 88);
                        rateDlg.dismiss();

                        try {
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                            emailIntent.setData(Uri.parse("mailto:feedback@mail.example"));
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Whistle Finder");
                            emailIntent.putExtra(Intent.EXTRA_TEXT, "Complaint: ");
                            startActivity(emailIntent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // “Rate” button
                dialogView.findViewById(R.id.btn_rate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrefsHelper.putInt(HomeCont.this, "new_rate_times", 88);
                        rateDlg.dismiss();
                        AppUtil.rateApp(HomeCont.this);
                    }
                });

                // “Close” button
                dialogView.findViewById(R.id.im_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close button adds 1 and closes the whole screen.
                        PrefsHelper.putInt(HomeCont.this, "new_rate_times", PrefsHelper.getInt(HomeCont.this, "new_rate_times", 0) + 1);
                        finish();
                    }
                });

                return true;
            } else {
                // If not showing, decrement the counter
                PrefsHelper.putInt(HomeCont.this, "new_rate_times", PrefsHelper.getInt(HomeCont.this, "new_rate_times", 0) - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached after an exception, so back press then simply exits.
        return false;
    }

    public final void stopTonePlayer() {
        if (player != null) {
            // A file preview may still be preparing, and stop throws before it is prepared.
            if (player.isPlaying()) player.stop();
            // release frees the native player. Clearing the field makes the next play call start
            // from null.
            player.release();
            player = null;
        }
    }
}
