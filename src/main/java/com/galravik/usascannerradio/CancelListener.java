/*
 * When its dialog is cancelled, resets showingTrackInfo on the Radio97034 screen to false.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final Radio97034 radio;

    CancelListener(Radio97034 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
