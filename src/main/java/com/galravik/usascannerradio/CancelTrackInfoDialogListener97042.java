/*
 * On dialog cancel with a loadTask pending, cancels it with interruption, clears the track-info
 * item and task through Radio97042's static helpers, and removes dialog 3; with no task nothing
 * happens.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class CancelTrackInfoDialogListener97042 implements DialogInterface.OnCancelListener {
    private final Radio97042 radio;

    CancelTrackInfoDialogListener97042(Radio97042 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.loadTask != null) {
            radio.loadTask.cancel(true);
            Radio97042.clearTrackInfoItem(radio);
            Radio97042.clearInfoTask(radio);
            radio.removeDialog(3);
        }
    }
}
