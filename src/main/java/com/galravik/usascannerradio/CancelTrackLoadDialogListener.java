/*
 * Cancelling the dialog stops Radio97037's loadTask, clears its track-info item and info-task
 * reference, and removes dialog 3.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class CancelTrackLoadDialogListener implements DialogInterface.OnCancelListener {
    final Radio97037 radio;

    CancelTrackLoadDialogListener(Radio97037 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // If loadTask is null, nothing is cleared and dialog 3 is not removed.
        if (this.radio.loadTask != null) {
            this.radio.loadTask.cancel(true);
            Radio97037.clearTrackInfoItem(this.radio);
            Radio97037.clearInfoTask(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
