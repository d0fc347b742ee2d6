/*
 * Clears showingTrackInfo on the Radio97029 instance when its dialog is cancelled;
 * LegacyApplyTrackInfoTask sets that flag before dialog 2 appears.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class LegacyDialogCancelFlagReset implements DialogInterface.OnCancelListener {
    final Radio97029 radio;

    LegacyDialogCancelFlagReset(Radio97029 r) {
        radio = r;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        radio.showingTrackInfo = false;
    }
}
