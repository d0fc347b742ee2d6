package com.galravik.usascannerradio;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible, using playbackActive as the
 * toggle state.
 */
final class TickerCallback implements Runnable {
    final Radio97034 radio;

    TickerCallback(Radio97034 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // With no view, nothing changes, not even the toggle.
        if (this.radio.currentTimeView != null) {
            if (this.radio.playbackActive) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.radio.playbackActive = (!this.radio.playbackActive);
        }
    }
}
