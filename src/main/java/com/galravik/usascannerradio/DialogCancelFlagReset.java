/*
 * Clears showingTrackInfo when the dialog it listens to is cancelled; ApplyTrackInfoTask sets that
 * flag before showing dialog 2.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class DialogCancelFlagReset implements DialogInterface.OnCancelListener {
    final Radio97030 radio;

    DialogCancelFlagReset(Radio97030 r) {
        radio = r;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        radio.showingTrackInfo = false;
    }
}
