package com.galravik.usascannerradio;

import android.content.DialogInterface;

/**
 * Cancels infoTask, allowing an interrupt of its thread, and closes dialog 3.
 */
final class ProgressCancelListener97044 implements DialogInterface.OnCancelListener {
	
	final Radio97044 radio;
	
	ProgressCancelListener97044(Radio97044 radioInput) {
		radio = radioInput;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancel and clear the loading task and the status
		if (radio.infoTask != null) {
			radio.infoTask.cancel(true);
			Radio97044.clearTrackInfoItem(radio);
			Radio97044.clearInfoTask(radio);
			radio.removeDialog(3);
		}
	}
	
}
