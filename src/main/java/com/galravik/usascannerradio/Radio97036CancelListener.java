/*
 * Clears the radio's showingTrackInfo flag when the dialog it is set on is cancelled, so the
 * screen stops treating track info as shown.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class Radio97036CancelListener implements DialogInterface.OnCancelListener
{
    final Radio97036 radio;

    Radio97036CancelListener(Radio97036 radio97036)
    {
        radio = radio97036;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}
