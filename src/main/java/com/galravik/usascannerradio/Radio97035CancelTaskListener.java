/*
 * Cancelling the dialog it is set on stops a running track info task, with interruption, clears
 * the pending item and task references, and removes dialog 3.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

/**
 * DialogInterface.OnCancelListener to interrupt track info retrieval if the progress screen is
 * canceled.
 */
final class Radio97035CancelTaskListener implements DialogInterface.OnCancelListener
{
    final Radio97035 radio;

    Radio97035CancelTaskListener(Radio97035 radio97035)
    {
        radio = radio97035;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no task running the cancel is ignored and nothing is cleared or removed.
        if(radio.infoTask != null)
        {
            radio.infoTask.cancel(true);
            Radio97035.clearTrackInfoItem(radio);
            Radio97035.clearInfoTask(radio);
            radio.removeDialog(3);
        }
    }
}
