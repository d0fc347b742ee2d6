/*
 * Cancel handler for a dialog: cancelling it clears showingTrackInfo on the Radio97038 screen, so
 * the info dialog is no longer marked as shown.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class InfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio97038 radio;

    InfoCancelListener(Radio97038 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
