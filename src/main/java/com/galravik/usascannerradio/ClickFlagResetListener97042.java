/*
 * Dialog button handler that clears showingTrackInfo on the Radio97042 screen passed to it,
 * whatever button index arrives.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class ClickFlagResetListener97042 implements DialogInterface.OnClickListener {
    private final Radio97042 radio;

    ClickFlagResetListener97042(Radio97042 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
