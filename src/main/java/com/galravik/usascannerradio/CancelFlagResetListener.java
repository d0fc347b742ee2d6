/*
 * Dialog cancel listener that clears the radio activity's showingTrackInfo flag, so a cancelled
 * track-info dialog is no longer marked as shown.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class CancelFlagResetListener implements DialogInterface.OnCancelListener {
    private final Radio97041 radio;

    CancelFlagResetListener(Radio97041 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
