/*
 * Blinks Radio97042's current-time view: each run() shows it while pendingRefresh is true and
 * hides it while false.
 */
package com.galravik.usascannerradio;

import android.view.View;

final class BlinkVisibilityTask97042 implements Runnable {
    private final Radio97042 radio;

    BlinkVisibilityTask97042(Radio97042 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.currentTimeView != null) {
            if (radio.pendingRefresh) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flip makes the next run do the opposite; a null view skips everything.
            radio.pendingRefresh = !radio.pendingRefresh;
        }
    }
}
