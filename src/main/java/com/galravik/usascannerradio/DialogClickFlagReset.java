/*
 * Clears showingTrackInfo whenever this click listener fires, whatever the which value, matching
 * the cancel path in DialogCancelFlagReset.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class DialogClickFlagReset implements DialogInterface.OnClickListener {
    final Radio97030 radio;

    DialogClickFlagReset(Radio97030 r) {
        radio = r;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        radio.showingTrackInfo = false;
    }
}
