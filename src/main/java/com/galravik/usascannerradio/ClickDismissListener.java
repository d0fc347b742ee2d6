/*
 * A click on any dialog button resets the radio's showingTrackInfo flag to false, whatever button
 * index i it carries.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class ClickDismissListener
    implements android.content.DialogInterface.OnClickListener
{
	Radio97031 radio;
     ClickDismissListener(Radio97031 radio)
    {
		this.radio = radio;
	}

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}
