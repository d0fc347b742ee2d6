package com.galravik.usascannerradio;

import android.content.DialogInterface;

/**
 * Cancelling the dialog clears showingTrackInfo; TrackInfoOkListener2 does the same for buttons.
 */
final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {
	
	final Radio97044 radio;
	
	TrackInfoCancelListener2(Radio97044 radioInput) {
		radio = radioInput;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
	
}
