/*
 * On Radio97044, ends a failed track-info lookup: dialog 3 is removed and a long
 * unable_to_get_track_info toast is shown.
 */
package com.galravik.usascannerradio;

import android.widget.Toast;

final class NoItemRunnable97044 implements Runnable {
	
	final Radio97044 radio;
	
	NoItemRunnable97044(Radio97044 radioInput) {
		radio = radioInput;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
}
