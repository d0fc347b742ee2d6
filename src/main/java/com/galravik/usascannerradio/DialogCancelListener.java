/*
 * When the dialog is cancelled, resets the radio's showingTrackInfo flag so track info is no
 * longer marked shown.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	
	final Radio97043 radio;
	
	DialogCancelListener(Radio97043 radioInput) {
		radio = radioInput;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
	
}
