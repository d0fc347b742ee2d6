/*
 * Resets the screen's showingTrackInfo flag to false whenever the dialog this listener is attached
 * to is cancelled.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class CancelFlagResetListener97042 implements DialogInterface.OnCancelListener {
    private final Radio97042 radio;

    CancelFlagResetListener97042(Radio97042 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
