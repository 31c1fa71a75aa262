/*
 * Runs whistle detection as a foreground service and sounds an alarm on a match. A start intent
 * swaps in a fresh RecordThread, which captures microphone audio, and a DetectThread, which drops
 * quiet blocks, asks WhistleApi about the rest and keeps a window of recent results. A full window
 * of hits makes the detection thread call onWhistleDetected, which raises the music volume and
 * plays the user's file or a bundled tone. The player field is built in onCreate, may be replaced
 * from the detection thread, and is released in onDestroy. The stop intent and onDestroy both tear
 * the threads down.
 */
package com.evvano.whistlefindphone.nfind;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.findphone.findmyphone.whistlefindphone.R;
import com.evvano.whistlefindphone.FindApp;

import com.musicg.api.WhistleApi;
import com.musicg.wave.WaveHeader;

import java.io.IOException;
import java.util.LinkedList;

import util.PrefsHelper;

import callback.WhistleListener;

/*
Service that listens for whistle and then either plays a ringtone or plays the selected alarm via media player class
 */

public class WListener extends Service implements WhistleListener
{

    /**
     * Set together on each start intent and cleared on stop or destroy; the detector reads audio
     * from the recorder it was built with.
     */
    public DetectThread detector;
    public RecordThread recorder;
    /**
     * Written on the main thread in onCreate and onDestroy, and on the detection thread when a
     * custom file is replayed.
     */
    public MediaPlayer player;

    /**
     * Bundled alarm tones, picked by the stored ala_tone value minus one, so 1 selects the first
     * entry and 5 the last.
     */
    public int toneIds[]={R.raw.a_tone_1,R.raw.a_tone_2,R.raw.a_tone_3,R.raw.a_tone_4,R.raw.a_tone_5};

    /**
     * Called on the detection thread, not the main thread. It sets the music volume first, then
     * plays the alarm. The outer catch prints any error, and detection goes on.
     */
    @Override
    public void onWhistleDetected()
    {
        // Volume is applied on every detection, so a changed set_volume takes effect from the next
        // whistle.
        applyVolume();

        try
        {
            // 10000 selects the file stored under key_tone_path; any other value reuses the player
            // built in onCreate.
            if (PrefsHelper.getInt(this,"ala_tone",1)==10000)    //on detection start the selected ringtone
            {
                try
                {
                    if (player!=null)       //checks if there is any music and stops if so
                    {
                        // onCreate's player is never prepared, and stop throws on an unprepared one
                        if (player.isPlaying()) player.stop();
                        player.release();
                        player=null;
                    }
                    // A fresh player is built on every detection, so the file is reopened each
                    // time after the previous player is released.
                    player=new MediaPlayer();       //media player object to be created for playing the alarm sound
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // An IOException from opening this path is printed by the catch below, and
                    // nothing plays for this detection.
                    player.setDataSource(PrefsHelper.getString(this,"key_tone_path",null));
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                    {
                        @Override
                        public void onPrepared(MediaPlayer mp)
                        {
                            try
                            {
                                // Runs once preparation finishes, after onWhistleDetected has
                                // returned, so the playing flag is set only when playback actually
                                // starts.
                                player.start();
                                FindApp.getInstance().setAlarmPlaying(true);
                            }
                            catch(Exception e){e.printStackTrace();}
                        }
                    });

                    // The detection thread does not wait here and goes back to listening while the
                    // file loads.
                    player.prepareAsync();      //prepares the player in the background; the prepared listener then plays the alarm

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            else
            {
                if (player!=null)       //checks whether existing alarm sound exists then plays it on detection
                {
                    // A player from MediaPlayer.create is already prepared, so start plays at
                    // once; if the tone is still playing, the call leaves it playing.
                    player.start();
                    try
                    {
                        FindApp.getInstance().setAlarmPlaying(true);
                    }
                    catch(Exception e){e.printStackTrace();}
                }
            }

        }catch(Exception e){e.printStackTrace();}
    }

    public final void applyVolume()
    {
        AudioManager amanager=(AudioManager)getSystemService(AUDIO_SERVICE);    // access the audio manager and setting this particular volume

        try
        {
            // Scales the stream maximum by the stored percentage, default 80, in integer math: a
            // maximum of 15 at 80 gives 15*80/100 = 12. Flag 0 changes the level without showing
            // the volume panel, and any failure leaves the level as it was.
            amanager.setStreamVolume(AudioManager.STREAM_MUSIC,(amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * PrefsHelper.getInt(this, "set_volume", 80)) / 100, 0);
        }catch(Exception e){}
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Same switch as in onWhistleDetected: 10000 loads the stored file path, and any other
        // value loads a bundled tone.
        if (PrefsHelper.getInt(this,"ala_tone",1)==10000)
        {
                player=new MediaPlayer();       //media player to play media music..
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try
                {
                    player.setDataSource(PrefsHelper.getString(this,"key_tone_path",null));

                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                    {
                        @Override
                        public void onPrepared(MediaPlayer mp)
                        {
                                player.start();
                                try
                                {
                                    FindApp.getInstance().setAlarmPlaying(true);
                                }
                                catch(Exception e){e.printStackTrace();}

                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }



        }
        else        //plays one of the built-in alarm tones
        {
            // ala_tone is expected to be 1 to 5 here; the default 1 gives index 0, and a value
            // outside that range makes the array lookup throw from onCreate.
            player=MediaPlayer.create(this,toneIds[PrefsHelper.getInt(this,"ala_tone",1)-1]);
        }

    }


    /**
     * The listener is cleared along with the stop, before the player is released, so the detection
     * thread has no service left to call back into.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        try
        {
            if(detector != null) {
                detector.stopDetecting();
                detector.setListener(null);
                detector = null;
            }

            if(recorder != null) {
                recorder.stopRecording();
                recorder = null;
            }

            stopForeground(true);
            stopSelf();
        }
        catch (Exception e){}


        // Player cleanup sits outside the first try, so a failure while stopping the threads still
        // lets the player be released.
        if (player!=null)
        {
            try
            {
                if (player.isPlaying()) player.stop();
                player.release();
                player=null;
            }
            catch(Exception e){e.printStackTrace();}
        }
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        try
        {
            // A null intent, which a sticky restart delivers, makes getAction throw; the outer
            // catch prints it and nothing is started.
            if ("com.findphone.findmyphone.whistlefindphone.action.startlistening".equals(intent.getAction()))
            {
                try
                {

                    // Any earlier pair is stopped first, so repeated start intents do not leave
                    // two detectors reading the microphone.
                    if(detector != null)
                    {
                        detector.stopDetecting();

                        detector.setListener(null);
                        detector = null;
                    }

                    if(recorder != null) {
                        recorder.stopRecording();
                        recorder = null;
                    }

                    // The recorder is started before the detector exists, so the detector's first
                    // read finds capture already running.
                    recorder = new RecordThread();

                    recorder.startRecording();

                    // The detector copies this recorder's format into its WaveHeader, so it must
                    // be built from the new recorder.
                    detector = new DetectThread(recorder);


                    detector.setListener(this);
                    // DetectThread.start runs the loop on an inner thread it creates, not on the
                    // detector object's own thread.
                    detector.start();

                        Notification notification;

                        Intent notificationIntent = new Intent(this, HomeCont.class);
                        PendingIntent pendingIntent;
                        // From API level S a PendingIntent must declare its mutability, so
                        // FLAG_IMMUTABLE is passed there; older levels take 0.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) pendingIntent=PendingIntent.getActivity(this, 0,
                                notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                        else  pendingIntent=PendingIntent.getActivity(this, 0,
                                notificationIntent, 0);


                        // Channel id "2" must match the channel created below on API level O and
                        // later.
                        notification=new NotificationCompat.Builder(this, "2")
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(getString(R.string.whistle_activated))
                                .setContentText(getString(R.string.tap_to_stop))
                                .setContentIntent(pendingIntent)
                                .build();


                    // Channels exist only from API level O. Creating one with an existing id
                    // updates it, so repeating this on every start does no harm.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        String name = "2";

                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                        NotificationChannel mChannel = new NotificationChannel(name, getString(R.string.whistle_activated), importance);
                        mChannel.setDescription(getString(R.string.dont_touch_tip));

                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                        notificationManager.createNotificationChannel(mChannel);
                    }

                        // From API level Q the microphone service type is passed along with the
                        // notification. Id 101 is reused, so a second start replaces the same
                        // notification.
                        if(Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.Q)
                            startForeground(101, notification);
                        else
                        {
                                startForeground(101, notification,ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
                        }


                }catch(Exception e){e.printStackTrace();}


            } else if ("com.findphone.findmyphone.whistlefindphone.action.stoplistening".equals(intent.getAction())) {



                // Same teardown as in the start branch; the detector is stopped before the
                // recorder it reads from is released.
                try
                {
                    if (detector != null)
                    {
                        detector.stopDetecting();
                        detector.setListener(null);
                        detector = null;
                    }

                    if (recorder != null) {
                        recorder.stopRecording();
                        recorder = null;
                    }

                }catch(Exception e){}
                // stopSelf leads to onDestroy, which repeats the teardown on the now-null fields
                // and releases the player.
                stopForeground(true);

                stopSelf();

            }
        }
        catch(Exception e){e.printStackTrace();}


        // START_STICKY asks the system to recreate the service after it is killed, and the system
        // then calls onStartCommand with a null intent.
        return START_STICKY;

    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    public class RecordThread extends Thread {

        public AudioRecord audioRecord;

        /**
         * Reused for every read, so the array that readSample returns is overwritten by the next
         * call.
         */
        public byte buffer[];

        public RecordThread() {
            // 2048 bytes hold 1024 16-bit samples, about 23 ms of audio at 44100 Hz.
            buffer = new byte[2048];

            // The internal buffer is the platform minimum for 44100 Hz mono 16-bit PCM; readSample
            // pulls 2048 bytes from it at a time.
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    44100,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    AudioRecord.getMinBufferSize(44100,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT));
        }

        public AudioRecord getAudioRecord() {
            return audioRecord;
        }

        public byte[] readSample() {
            audioRecord.read(buffer, 0, buffer.length);

            int sum = 0;
            // Samples are little-endian: the high byte shifted left is ORed with the unsigned low
            // byte, and the short cast restores the sign before Math.abs. The sum fits in an int,
            // since 1024 magnitudes of at most 32768 stay under 34 million.
            for(int i = 0; i < buffer.length; i += 2)
                sum += Math.abs((short) ((buffer[i + 1] << 8) | (buffer[i] & 0xFF)));


            // Integer division gives sum/4096, a quarter of the mean magnitude over 1024 samples.
            // If every sample has magnitude 100, the sum is 102400 and the level is 25, below 30,
            // so null is returned. At 120 the level is 30 and the buffer is returned.
            if(sum / buffer.length / 2 < 30.0f)     //too quiet to be a whistle
                return null;

            return buffer;
        }

        public void startRecording() {

            try
            {
                audioRecord.startRecording();
            }
            catch(Exception e){e.printStackTrace();}
        }

        public void stopRecording() {
            try
            {
                // stop can throw if recording never started, and release still runs afterwards. A
                // released AudioRecord cannot be used again, so each start intent needs a new
                // RecordThread.
                audioRecord.stop();
            }
            catch(Exception e){e.printStackTrace();}
            audioRecord.release();
        }

        @Override
        public void run() {
            startRecording();
        }

    }

    public class DetectThread extends Thread {

        public RecordThread recorder;
        public WaveHeader audioConfig;
        public WhistleApi whistleDetector;

        /**
         * Sliding window of the last windowSize block results, oldest first; hitCount counts the
         * true entries in it.
         */
        public LinkedList<Boolean> history = new LinkedList<>();
        public int hitCount;
        public int windowSize = 3;
        /**
         * With threshold equal to windowSize, a whistle is reported only after three checked
         * blocks in a row are hits; a quiet block pushes a false into the window.
         */
        public int threshold = 3;

        public Thread thread;
        public WhistleListener listener;

        public DetectThread(RecordThread recorder) {
            this.recorder = recorder;

            AudioRecord audioRecorder = recorder.getAudioRecord();

            // channels is 1 only when the recorder reports CHANNEL_IN_MONO, otherwise 0. Bits per
            // sample are 16 or 8 by encoding, else 0.
            int channels = audioRecorder.getChannelConfiguration() == AudioFormat.CHANNEL_IN_MONO ? 1 : 0;
            audioConfig = new WaveHeader();
            audioConfig.setChannels(channels);
            audioConfig.setBitsPerSample(audioRecorder.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT ? 16 :
                    (audioRecorder.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 8 : 0));
            audioConfig.setSampleRate(audioRecorder.getSampleRate());

            // WhistleApi judges each block using this header, so the header has to match the
            // recorder's real format.
            whistleDetector = new WhistleApi(audioConfig);
        }

        /**
         * Refills the window with windowSize falses and zero hits. It runs at loop start and after
         * every report, so the blocks that caused one report cannot cause another.
         */
        public final void reset() {
            hitCount = 0;
            history.clear();
            for(int i = 0; i < windowSize; ++i)
                history.add(false);
        }

        public void setListener(WhistleListener listener) {
            this.listener = listener;
        }

        public void stopDetecting() {
            // Clearing thread ends the loop, which checks the field on each pass; a read that is
            // already blocked finishes first.
            thread = null;
        }

        @Override
        public void run() {

            try
            {
                reset();

                Thread thisThread = Thread.currentThread();
                // run executes on the inner thread made in start, so this compares against that
                // thread; once stopDetecting nulls the field, the loop exits.
                while(this.thread == thisThread)
                {

                    byte[] sample = recorder.readSample();
                    if(sample == null) //null when the sample is too quiet
                    {
                        // A quiet block still advances the window: the oldest entry leaves, taking
                        // its hit with it, and a false joins.
                        if(history.getFirst())
                            --hitCount;
                        history.removeFirst();
                        history.add(false);
                        continue;
                    }

                    try
                    {
                        // The whistle check looks at the same block that passed the loudness
                        // check. Any exception here leaves the window unchanged.
                        boolean hit = whistleDetector.isWhistle(sample);

                        // Worked case: with window [false, true, true] and a hit, the false drops,
                        // the true joins, and hitCount goes from 2 to 3, meeting the threshold.
                        if(history.getFirst())
                            --hitCount;
                        history.removeFirst();
                        history.add(hit);

                        if(hit)
                            ++hitCount;
                        if(hitCount >= threshold)
                        {
                            // Reset runs before the callback, so the next report needs three fresh
                            // hits. The callback runs on this thread, so listening pauses until it
                            // returns.
                            reset();
                            if( listener != null)
                                listener.onWhistleDetected();
                        }
                    }
                    catch(Exception e){}

                }
            }
            catch(Exception e){e.printStackTrace();}

        }

        @Override
        public void start() {
            // Wraps this Runnable in a new Thread, and stopDetecting works by clearing this field.
            // This method does not start the DetectThread object's own thread.
            this.thread = new Thread(this);
            this.thread.start();
        }
    }
}
