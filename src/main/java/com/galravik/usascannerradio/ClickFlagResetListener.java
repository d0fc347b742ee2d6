/*
 * Dialog click listener that clears the radio activity's showingTrackInfo flag for any button,
 * because the which argument is ignored.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class ClickFlagResetListener implements DialogInterface.OnClickListener {
    private final Radio97041 radio;

    ClickFlagResetListener(Radio97041 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
