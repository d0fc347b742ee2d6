/*
 * Dialog button listener that clears showingTrackInfo for any button, since which is ignored,
 * marking the track-info dialog as closed.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class ClickFlagListener97033 implements DialogInterface.OnClickListener {
    final Radio97033 radio;

    ClickFlagListener97033(Radio97033 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
