/*
 * Clears the Radio97039 screen's showingTrackInfo flag when its dialog is cancelled, for example
 * by the back key.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class TrackInfoCancelListener97039 implements DialogInterface.OnCancelListener {
    final Radio97039 radio;

    TrackInfoCancelListener97039(Radio97039 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
