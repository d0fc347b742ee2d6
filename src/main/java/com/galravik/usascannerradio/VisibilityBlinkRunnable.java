/*
 * Each run toggles Radio97038's timeView between VISIBLE (0) and INVISIBLE (4) and flips
 * headerVisible, so repeated runs make the time blink.
 */
package com.galravik.usascannerradio;

final class VisibilityBlinkRunnable implements Runnable {
    final Radio97038 radio;

    VisibilityBlinkRunnable(Radio97038 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Without a time view, the flag is not flipped, and the blink phase resumes where it was.
        if (this.radio.timeView != null) {
            if (this.radio.headerVisible) {
                this.radio.timeView.setVisibility(0);
            } else {
                this.radio.timeView.setVisibility(4);
            }
            // headerVisible set to true means the view is shown on this run and hidden on the
            // next.
            this.radio.headerVisible = !this.radio.headerVisible;
        }
    }
}
