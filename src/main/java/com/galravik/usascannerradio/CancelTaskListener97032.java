/*
 * When the loading dialog is cancelled, this cancels the running playbackTask with interruption
 * and clears the pending track-info item and task references. It then removes dialog 3. It does
 * nothing when no task is set.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class CancelTaskListener97032 implements DialogInterface.OnCancelListener {
    final Radio97032 radio;

    CancelTaskListener97032(Radio97032 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.playbackTask != null) {
            radio.playbackTask.cancel(true);
            Radio97032.clearTrackInfoItem(radio);
            Radio97032.clearInfoTask(radio);
            radio.removeDialog(3);
        }
    }
}
