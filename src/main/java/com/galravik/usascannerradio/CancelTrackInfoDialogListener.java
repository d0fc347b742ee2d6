/*
 * Cancel listener for the track-info dialog: if a lookup task is still pending, it cancels that
 * task, calls the radio's clearTrackInfoItem and clearInfoTask helpers and removes dialog 3.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class CancelTrackInfoDialogListener implements DialogInterface.OnCancelListener {
    private final Radio97041 radio;

    CancelTrackInfoDialogListener(Radio97041 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A null task means no lookup is pending, so cancelling then changes nothing.
        if (radio.trackInfoTask != null) {
            // Passing true lets the task be interrupted if it is already running.
            radio.trackInfoTask.cancel(true);
            Radio97041.clearTrackInfoItem(radio);
            Radio97041.clearInfoTask(radio);
            radio.removeDialog(3);
        }
    }
}
