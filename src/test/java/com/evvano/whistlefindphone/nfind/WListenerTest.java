/*
 * Tests the listening service and its detector with a scripted microphone whose reads return
 * prepared 2048-byte blocks of tone or silence. Some tests run the service's own threads and poll
 * for the alert; whistlesIn instead runs one detector on the test thread and counts how often its
 * listener fires, which pins down the three-block rule and the loudness gate.
 */
package com.evvano.whistlefindphone.nfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.evvano.whistlefindphone.AppTestBase;
import com.findphone.findmyphone.whistlefindphone.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import util.AppUtil;
import util.PrefsHelper;

public class WListenerTest extends AppTestBase {

    /**
     * The action the main screen puts on the service intent.
     */
    private static final String START = "com.findphone.findmyphone.whistlefindphone.action.startlistening";
    /**
     * Loud and high enough to count as a whistle; HUM is as loud but low, and QUIET is all zero
     * samples.
     */
    private static final byte[] WHISTLE = tone(2000, 3000);
    private static final byte[] HUM = tone(200, 3000);
    private static final byte[] QUIET = new byte[2048];

    /**
     * Every service started here, destroyed after the test so none keeps recording into the next.
     */
    private final List<ServiceController<WListener>> services = new ArrayList<>();

    /** One 2048-byte microphone block: a 16-bit mono sine at 44.1 kHz. */
    private static byte[] tone(int hertz, int amplitude) {
        // 1024 samples of 16 bits fill the 2048 bytes; at 2000 Hz one period is 44100 / 2000 =
        // 22.05 samples, about 46 periods per block.
        byte[] block = new byte[2048];
        for (int i = 0; i < 1024; i++) {
            short sample = (short) (amplitude * Math.sin(2 * Math.PI * hertz * i / 44100.0));
            // Little-endian: the low byte first, then the high byte from the arithmetic shift.
            block[2 * i] = (byte) sample;
            block[2 * i + 1] = (byte) (sample >> 8);
        }
        return block;
    }

    /** The microphone hears these blocks in turn, then the last one on end, and tells the detector to stop. */
    private static void microphone(WListener.DetectThread detector, List<byte[]> blocks, byte[] last) {
        Iterator<byte[]> heard = blocks.iterator();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // Checked before copying, so the read that finds the script spent still returns
                // last; with a null detector nothing is stopped and every later read hears last.
                if (!heard.hasNext() && detector != null) {
                    detector.stopDetecting();
                }
                // size must not exceed the 2048-byte block, or arraycopy throws.
                System.arraycopy(heard.hasNext() ? heard.next() : last, 0, buffer, offset, size);
                return size;
            }
        });
    }

    private static List<byte[]> times(int count, byte[] block) {
        return Collections.nCopies(count, block);
    }

    private WListener start(Intent intent) {
        ServiceController<WListener> service = Robolectric.buildService(WListener.class, intent).create().startCommand(0, 1);
        services.add(service);
        return service.get();
    }

    @After
    public void stopServices() {
        for (ServiceController<WListener> service : services) {
            service.destroy();
        }
        // The source is static in the shadow, so clearing it keeps one test's script from reaching
        // the next.
        ShadowAudioRecord.clearSource();
    }

    /** How often the service's detector fires over these blocks, run on this thread. */
    private int whistlesIn(List<byte[]> blocks) {
        WListener service = Robolectric.buildService(WListener.class).create().get();
        // DetectThread and RecordThread are inner classes, so they are built through a service
        // instance.
        WListener.DetectThread detector = service.new DetectThread(service.new RecordThread());
        int[] fired = {0};
        detector.setListener(() -> fired[0]++);
        microphone(detector, blocks, QUIET);
        // The thread field names the test thread and run is called directly, so the count is final
        // when run returns.
        detector.thread = Thread.currentThread();
        detector.run();
        return fired[0];
    }

    @Test
    public void activateAsksMicrophoneThenNotificationsThenListensInForeground() {
        // Endless silence with no detector to stop: the service started later never fires.
        microphone(null, Collections.emptyList(), QUIET);
        HomeCont home = launch();
        home.binding.cimActiv.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric does not answer permission requests, so each result is delivered by hand.
        home.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        request = shadowOf(home).getLastRequestedPermission();
        // Notifications are asked for only after the microphone is granted, with code 2.
        assertEquals(2, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        home.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WListener.class.getName(), started.getComponent().getClassName());
        assertEquals(START, started.getAction());
        assertEquals(home.getString(R.string.deactivate), home.binding.activeText.getText().toString());
        assertEquals(View.VISIBLE, home.binding.pulseView.getVisibility());

        // Starting the recorded intent runs onStartCommand, which puts the service in the
        // foreground under notification id 101.
        WListener service = start(started);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("2", notification.getChannelId());
        assertNotNull(((NotificationManager) app.getSystemService(NotificationManager.class)).getNotificationChannel("2"));
        assertEquals(home.getString(R.string.whistle_activated), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(home.getString(R.string.tap_to_stop), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(HomeCont.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void whistleSetsVolumeRingsChosenToneAndAppReportsAlert() throws Exception {
        microphone(null, Collections.emptyList(), WHISTLE);
        WListener service = start(new Intent(app, WListener.class).setAction(START));
        // Polls up to 100 times 50 ms, five seconds in all, because detection runs on the
        // service's own thread.
        for (int wait = 0; wait < 100 && !app.wasAlerted(); wait++) {
            Thread.sleep(50);
        }
        assertTrue(app.wasAlerted());
        assertTrue(service.player.isPlaying());
        // 80 % of the music stream's 15 steps
        assertEquals(12, ((AudioManager) app.getSystemService(AudioManager.class)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void detectionNeedsThreeWhistlesInTheWindowAndStartsOverAfterFiring() {
        // Two whistle blocks are not enough; a third fires the listener.
        assertEquals(0, whistlesIn(times(2, WHISTLE)));
        assertEquals(1, whistlesIn(times(3, WHISTLE)));
        // After firing the count starts over, so blocks 4 and 5 make only two.
        assertEquals(1, whistlesIn(times(5, WHISTLE)));
        assertEquals(2, whistlesIn(times(6, WHISTLE)));
        // a quiet block pushes a miss into the window
        assertEquals(0, whistlesIn(Arrays.asList(WHISTLE, WHISTLE, QUIET, WHISTLE, WHISTLE, QUIET, WHISTLE, WHISTLE)));
        // the loudness gate passes a mean absolute sample of 120: amplitude 200 gives 127, 150 gives 95
        assertEquals(1, whistlesIn(times(3, tone(2000, 200))));
        // A sine's mean absolute value is 2 / π of its amplitude: 2 × 150 / π ≈ 95.5, under the
        // gate.
        assertEquals(0, whistlesIn(times(3, tone(2000, 150))));
        // HUM's mean of about 1910 passes the gate, yet at 200 Hz it never fires, even over twelve
        // blocks.
        assertEquals(0, whistlesIn(times(12, HUM)));
        assertEquals(0, whistlesIn(times(12, QUIET)));
    }

    @Test
    public void serviceRingsBuiltInToneByNumberOrThePickedFile() {
        PrefsHelper.putInt(app, "ala_tone", 5);
        // onCreate loads the raw tone matching ala_tone, here a_tone_5.
        assertEquals(R.raw.a_tone_5, shadowOf(Robolectric.buildService(WListener.class).create().get().player).getSourceResId());

        // 10000 together with a saved path makes the alarm play that file.
        PrefsHelper.putInt(app, "ala_tone", 10000);
        PrefsHelper.putString(app, "key_tone_path", "/sdcard/Music/whistle.mp3");
        WListener service = Robolectric.buildService(WListener.class).create().get();
        // onCreate's player is never prepared, and a phone refuses to stop it
        shadowOf(service.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        service.onWhistleDetected();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource("/sdcard/Music/whistle.mp3"), shadowOf(service.player).getDataSource());
        assertTrue(service.player.isPlaying());
        assertTrue(app.wasAlerted());
    }

    @Test
    public void deactivateNeedsTheSavedPinThenStopsServiceAndPendsRate() {
        microphone(null, Collections.emptyList(), QUIET);
        PrefsHelper.putString(app, "ala_pin", "1234");
        // Both permissions are granted up front, so the first tap starts the service without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        HomeCont home = launch();
        home.binding.cimActiv.performClick();
        ServiceController<WListener> service = Robolectric.buildService(WListener.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        service.get().onWhistleDetected();

        // A second tap while listening asks for the saved PIN instead of stopping.
        home.binding.cimActiv.performClick();
        Dialog verify = ShadowDialog.getLatestDialog();
        EditText pin = verify.findViewById(R.id.edit_pin);
        pin.setText("4321");
        verify.findViewById(R.id.tv_sure).performClick();
        // A wrong PIN marks the field and leaves the service running.
        assertEquals(home.getString(R.string.pin_error), pin.getError().toString());
        assertTrue(AppUtil.isListening);
        assertNull(shadowOf(app).getNextStoppedService());

        pin.setText("1234");
        verify.findViewById(R.id.tv_sure).performClick();
        assertFalse(AppUtil.isListening);
        assertEquals(WListener.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(home.rateDialogPending);
        assertEquals(home.getString(R.string.active), home.binding.activeText.getText().toString());

        // Destroying the service nulls its player, detector and recorder.
        service.destroy();
        assertNull(service.get().player);
        assertNull(service.get().detector);
        assertNull(service.get().recorder);
    }
}
