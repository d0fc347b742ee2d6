/*
 * Blinks Radio97044's current-time view: each run() shows it when forceReload is true and hides it
 * when false.
 */
package com.galravik.usascannerradio;

import android.view.View;

final class BlinkRunnable97044 implements Runnable {
	
	final Radio97044 radio;

	BlinkRunnable97044(Radio97044 radioInput) {
		radio = radioInput;
	}

	@Override
	public void run() {
		// While the view is null, forceReload is not flipped, so the blink phase stays put.
		if (radio.timeCurrentView != null) {
			// Toggle bar visibility
			if (radio.forceReload) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);						
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// Toggle pending show/hide for display indicator
			radio.forceReload = !radio.forceReload;
		}
	}
	
}
