/*
 * Any button click on the dialog clears Radio97036's showingTrackInfo flag; the button id is
 * ignored.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class DismissFlagClickListener implements DialogInterface.OnClickListener {
    final Radio97036 radio;

    DismissFlagClickListener(Radio97036 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        this.radio.showingTrackInfo = false;
    }
}
