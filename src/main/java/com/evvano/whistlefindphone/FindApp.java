/*
 * Holds one process-wide alert flag that the listening service raises when its alarm starts and
 * the main screen reads. Every writer goes through setAlerted, so both setAlarmPlaying(false) and
 * cleanup clear it.
 */
package com.evvano.whistlefindphone;

import android.app.Application;

/**
 * The application. It holds the alert state: WListener reports the alarm it plays, and HomeCont
 * reads it when listening stops.
 */
public class FindApp extends Application {

    private static FindApp instance;

    /**
     * Written on the detection thread and read on the main thread, so it is volatile.
     */
    private volatile boolean alerted = false;

    public static FindApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The platform creates the application before any screen or service, so getInstance is set
        // by the time they run and is null only before this line.
        instance = this;
    }

    public void setAlerted(boolean alerted) {
        this.alerted = alerted;
    }

    public boolean wasAlerted() {
        return alerted;
    }

    /**
     * An alarm that started playing is the alert that wasAlerted reports.
     */
    public void setAlarmPlaying(boolean playing) {
        setAlerted(playing);
    }

    /**
     * Lets the alert state go when the main screen is destroyed.
     */
    public void cleanup() {
        setAlerted(false);
    }
}
