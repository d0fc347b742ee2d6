/*
 * Dialog cancel listener that clears the activity's showingTrackInfo flag, so a cancelled
 * track-info dialog no longer counts as showing.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class CancelFlagListener97032 implements DialogInterface.OnCancelListener {
    final Radio97032 radio;

    CancelFlagListener97032(Radio97032 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
