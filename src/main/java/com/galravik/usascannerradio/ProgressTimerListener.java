/*
 * Each run flips timeCurrentView between VISIBLE (0) and INVISIBLE (4) based on autoStartFlag,
 * then inverts the flag. Repeated calls therefore blink the time display, and the flag stays
 * unchanged while no view exists.
 */
package com.galravik.usascannerradio;

final class ProgressTimerListener implements Runnable {
    final Radio97039 radio;

    ProgressTimerListener(Radio97039 radio) {
        this.radio = radio;
    }

    public final void run() {
        boolean z = false;
        if (this.radio.timeCurrentView != null) {
            if (this.radio.autoStartFlag) {
                this.radio.timeCurrentView.setVisibility(0);
            } else {
                this.radio.timeCurrentView.setVisibility(4);
            }
            Radio97039 radio = this.radio;
            if (!this.radio.autoStartFlag) {
                z = true;
            }
            radio.autoStartFlag = z;
        }
    }
}
