/*
 * When its dialog is cancelled, stops the Radio97038 screen's pending task with interruption
 * allowed, clears its track-info item and info task, and removes dialog 3. With no pending task it
 * does nothing.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio97038 radio;

    TaskCancelListener(Radio97038 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.pendingTask != null) {
            this.radio.pendingTask.cancel(true);
            Radio97038.clearTrackInfoItem(this.radio);
            Radio97038.clearInfoTask(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
