/*
 * On dialog cancel, this listener stops any pending track-info task, clears the radio's item and
 * task references, and removes dialog 3.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class CancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{
	 Radio97031 radio;
     CancelTaskListener(Radio97031 radio)
    {
		this.radio = radio;
	}

    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no pending task, this listener does nothing, and dialog 3 is not removed.
        if(radio.infoTask != null)
        {
            radio.infoTask.cancel(true);
            Radio97031.clearTrackInfoItem(radio);
            Radio97031.clearInfoTask(radio);
            radio.removeDialog(3);
        }
    }
}
