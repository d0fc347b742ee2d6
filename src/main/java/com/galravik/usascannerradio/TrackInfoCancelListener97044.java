package com.galravik.usascannerradio;

import android.content.DialogInterface;

/**
 * Cancelling the dialog clears showingTrackInfo; TrackInfoOkListener97044 does the same for buttons.
 */
final class TrackInfoCancelListener97044 implements DialogInterface.OnCancelListener {
	
	final Radio97044 radio;
	
	TrackInfoCancelListener97044(Radio97044 radioInput) {
		radio = radioInput;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
	
}
