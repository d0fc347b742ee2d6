/*
 * Blinks Radio97041's current-time view: resumeFlag true shows it (visibility 0), false hides it
 * (4).
 */
package com.galravik.usascannerradio;

final class BlinkRunnable97041 implements Runnable {
    final Radio97041 radio;

    BlinkRunnable97041(Radio97041 radio) {
        this.radio = radio;
    }

    public final void run() {
        boolean z = false;
        if (this.radio.timeCurrentView != null) {
            if (this.radio.resumeFlag) {
                this.radio.timeCurrentView.setVisibility(0);
            } else {
                this.radio.timeCurrentView.setVisibility(4);
            }
            Radio97041 radio = this.radio;
            // z becomes the opposite of resumeFlag, so the flag flips and successive runs
            // alternate; nothing happens while the view is null.
            if (!this.radio.resumeFlag) {
                z = true;
            }
            radio.resumeFlag = z;
        }
    }
}
