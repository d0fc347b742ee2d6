/*
 * Blinks Radio97040's current-time view: when autoScrollPending is true the view is made visible
 * (0), when false invisible (4).
 */
package com.galravik.usascannerradio;

final class BlinkRunnable97040 implements Runnable {
    final Radio97040 radio;

    BlinkRunnable97040(Radio97040 radio) {
        this.radio = radio;
    }

    public final void run() {
        boolean z = false;
        if (this.radio.currentTimeView != null) {
            if (this.radio.autoScrollPending) {
                this.radio.currentTimeView.setVisibility(0);
            } else {
                this.radio.currentTimeView.setVisibility(4);
            }
            Radio97040 radio = this.radio;
            // z holds the negation of autoScrollPending, so the flag flips each run and the next
            // run does the opposite.
            if (!this.radio.autoScrollPending) {
                z = true;
            }
            radio.autoScrollPending = z;
        }
    }
}
