/*
 * When the progress dialog is cancelled, cancels trackLoadTask with interruption allowed, clears
 * the activity's track info and task, and removes dialog 3. This happens only while a task exists.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio97039 radio;

    ProgressCancelListener(Radio97039 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackLoadTask != null) {
            this.radio.trackLoadTask.cancel(true);
            Radio97039.clearTrackInfoItem(this.radio);
            Radio97039.clearInfoTask(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
