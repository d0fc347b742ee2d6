package com.galravik.usascannerradio;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Runnable on the main thread about twice a second, from start() until stop().
 */
public class ProgressTimer {

    static final long INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            task.run();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public ProgressTimer(Runnable task) {
        this.task = task;
    }

    /** Runs the task now and then every half second; a running timer starts over. */
    public void start() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
