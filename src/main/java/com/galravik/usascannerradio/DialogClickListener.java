/*
 * Resets the radio's showingTrackInfo flag on a dialog click, whichever button was pressed, since
 * which is ignored.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
	
	final Radio97043 radio;
	
	DialogClickListener(Radio97043 radioInput) {
		radio = radioInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;					
	}
	
}
