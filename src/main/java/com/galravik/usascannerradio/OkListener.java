/*
 * Clears showingTrackInfo on the Radio97034 screen whenever any button of the dialog it is
 * attached to is pressed.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class OkListener implements DialogInterface.OnClickListener {
    final Radio97034 radio;

    OkListener(Radio97034 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
