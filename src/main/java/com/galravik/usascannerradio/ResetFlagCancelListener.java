/*
 * Cancelling a dialog on Radio97037 clears showingTrackInfo, the flag the track-info handlers set
 * to true before showDialog(2).
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class ResetFlagCancelListener implements DialogInterface.OnCancelListener {
    final Radio97037 radio;

    ResetFlagCancelListener(Radio97037 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
