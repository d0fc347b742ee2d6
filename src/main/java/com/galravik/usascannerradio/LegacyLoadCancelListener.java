/*
 * When its dialog is cancelled, cancels the pending fetchTask, clears the stored item and task,
 * and removes dialog 3; with no pending fetch it does nothing.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class LegacyLoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio97029 radio;

    LegacyLoadCancelListener(Radio97029 r) {
        radio = r;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.fetchTask != null) {
            radio.fetchTask.cancel(true);
            Radio97029.clearTrackInfoItem(radio);
            Radio97029.clearInfoTask(radio);
            radio.removeDialog(3);
        }
    }
}
