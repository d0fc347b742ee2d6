/*
 * Button handler for a Radio97038 dialog: any press clears the screen's showingTrackInfo flag; the
 * button index is ignored.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
    final Radio97038 radio;

    OkClickListener(Radio97038 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        this.radio.showingTrackInfo = false;
    }
}
