/*
 * Dialog cancel handler that clears the radio's showingTrackInfo flag, covering a dialog that
 * closes by cancel rather than by a button click.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements DialogInterface.OnCancelListener {
    final Radio97040 radio;

    DismissFlagCancelListener(Radio97040 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
