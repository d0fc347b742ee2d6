/*
 * Dialog button listener that clears showingTrackInfo for any button, since which is ignored,
 * marking the track-info dialog as closed.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class ClickFlagListener97032 implements DialogInterface.OnClickListener {
    final Radio97032 radio;

    ClickFlagListener97032(Radio97032 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
