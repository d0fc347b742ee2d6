/*
 * Cancelling the dialog while a track-info task is held interrupts that task, clears the screen's
 * item and task references, and removes dialog 3 so it is built anew next time; otherwise nothing
 * happens.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class CancelTaskListener97040 implements DialogInterface.OnCancelListener {
    final Radio97040 radio;

    CancelTaskListener97040(Radio97040 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            Radio97040.clearTrackInfoItem(this.radio);
            Radio97040.clearInfoTask(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
