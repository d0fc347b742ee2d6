/*
 * When the dialog is cancelled while Radio97034 still holds a pendingLoadTask, that task is
 * cancelled with interruption, the screen's track-info item and info task are cleared, and dialog
 * 3 is removed.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnCancelListener {
    final Radio97034 radio;

    DismissListener(Radio97034 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.pendingLoadTask != null) {
            radio.pendingLoadTask.cancel(true);
            Radio97034.clearTrackInfoItem(radio);
            Radio97034.clearInfoTask(radio);
            radio.removeDialog(3);
        }
    }
}
