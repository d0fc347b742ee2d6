/*
 * When the dialog it is attached to is cancelled, this listener resets the radio's
 * showingTrackInfo flag to false.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class CancelDismissListener
    implements android.content.DialogInterface.OnCancelListener
{
     Radio97031 radio;
     CancelDismissListener(Radio97031 radio)
    {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}
