/*
 * Clears showingTrackInfo on the Radio97029 instance whenever this click listener fires, whatever
 * the which value.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class LegacyDialogClickFlagReset implements DialogInterface.OnClickListener {
    final Radio97029 radio;

    LegacyDialogClickFlagReset(Radio97029 r) {
        radio = r;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        radio.showingTrackInfo = false;
    }
}
