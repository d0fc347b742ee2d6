/*
 * When its dialog is cancelled, cancels the pending trackInfoTask, clears the stored item and
 * task, and removes dialog 3; with no pending task it does nothing.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio97030 radio;

    LoadCancelListener(Radio97030 r) {
        radio = r;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            Radio97030.clearTrackInfoItem(radio);
            Radio97030.clearInfoTask(radio);
            radio.removeDialog(3);
        }
    }
}
