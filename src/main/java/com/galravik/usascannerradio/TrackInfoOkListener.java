/*
 * Clears the owning screen's showingTrackInfo flag when a button of the track-info dialog is
 * clicked, whichever button index arrives.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio97039 radio;

    TrackInfoOkListener(Radio97039 radio) {
        this.radio = radio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
