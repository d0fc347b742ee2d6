/*
 * Blinks Radio97037's current-time view, using expandPending as the phase: true shows the view,
 * false hides it.
 */
package com.galravik.usascannerradio;

final class BlinkRunnable97037 implements Runnable {
    final Radio97037 radio;

    BlinkRunnable97037(Radio97037 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.timeCurrentView != null) {
            if (this.radio.expandPending) {
                this.radio.timeCurrentView.setVisibility(0);
            } else {
                this.radio.timeCurrentView.setVisibility(4);
            }
            // Flipped each run, so successive runs alternate; nothing happens while the view is
            // null.
            this.radio.expandPending = !this.radio.expandPending;
        }
    }
}
