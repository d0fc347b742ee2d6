/*
 * Toggles the current-time view between visible and invisible on each run, using
 * radio.resumeOnStart as the phase flag, so repeated runs make the time blink.
 */
package com.galravik.usascannerradio;

import android.view.View;

final class BlinkRunnable97033 implements Runnable {
    final Radio97033 radio;

    BlinkRunnable97033(Radio97033 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (this.radio.timeCurrentView != null) {
            if (this.radio.resumeOnStart) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flipping the shared flag makes the next run show the opposite state.
            this.radio.resumeOnStart = (!this.radio.resumeOnStart);
        }
    }
}
