/*
 * Responds to a dialog being cancelled by stopping the radio's item load task and clearing its
 * pending track-info item and info task.
 */
package com.galravik.usascannerradio;

import android.content.DialogInterface;

final class CacheTaskCancelListener implements DialogInterface.OnCancelListener {
	
	final Radio97043 radio;
	
	CacheTaskCancelListener(Radio97043 radioInput) {
		radio = radioInput;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancel and clear the loading task and the status
		if (radio.itemLoadTask != null) {
			// Runs only when a load task exists, so cancelling with none pending does nothing, not
			// even removing dialog 3.
			radio.itemLoadTask.cancel(true);
			Radio97043.clearTrackInfoItem(radio);
			Radio97043.clearInfoTask(radio);
			radio.removeDialog(3);
		}
	}
	
}
