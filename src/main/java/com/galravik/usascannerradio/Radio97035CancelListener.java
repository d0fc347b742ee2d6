/*
 * Clears the radio's showingTrackInfo flag when the dialog it is set on is cancelled, so the
 * screen stops treating track info as shown.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class Radio97035CancelListener implements DialogInterface.OnCancelListener
{
    final Radio97035 radio;

    Radio97035CancelListener(Radio97035 radio97035)
    {
        radio = radio97035;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}
