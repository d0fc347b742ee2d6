/*
 * Clears the Radio97044 screen's showingTrackInfo flag when a button of its track-info dialog is
 * clicked, for any button index.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class TrackInfoOkListener97044 implements DialogInterface.OnClickListener {
	
	final Radio97044 radio;
	
	TrackInfoOkListener97044(Radio97044 radioInput) {
		radio = radioInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;					
	}
	
}
