/*
 * Clears the radio's showingTrackInfo flag when any button of the dialog it is set on is clicked;
 * the button index is not used.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class Radio97035ClickListener implements DialogInterface.OnClickListener
{
    final Radio97035 radio;

    Radio97035ClickListener(Radio97035 radio97035)
    {
        radio = radio97035;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}
