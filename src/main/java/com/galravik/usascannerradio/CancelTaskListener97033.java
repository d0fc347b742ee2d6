/*
 * When the loading dialog is cancelled, this cancels the running infoTask with interruption and
 * clears the pending track-info item and task references. It then removes dialog 3. It does
 * nothing when no task is set.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class CancelTaskListener97033 implements DialogInterface.OnCancelListener {
    final Radio97033 radio;

    CancelTaskListener97033(Radio97033 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            Radio97033.clearTrackInfoItem(radio);
            Radio97033.clearInfoTask(radio);
            radio.removeDialog(3);
        }
    }
}
