/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message, leaving the
 * task and item references untouched.
 */
package com.galravik.usascannerradio;

import android.widget.Toast;

final class UnableToGetInfoRunnable
    implements Runnable
{
	 Radio97031 radio;
     UnableToGetInfoRunnable(Radio97031 radio)
    {
		this.radio = radio;
	}	
	public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
