/*
 * Blinks Radio97043's current-time view: each run() shows it when pendingAction is true and hides
 * it when false.
 */
package com.galravik.usascannerradio;

import android.view.View;

final class BlinkRunnable97043 implements Runnable {
	
	final Radio97043 radio;

	BlinkRunnable97043(Radio97043 radioInput) {
		radio = radioInput;
	}

	@Override
	public void run() {
		// A null view skips both the visibility change and the flag flip, so the phase is kept.
		if (radio.timeCurrentView != null) {
			// Toggle bar visibility
			if (radio.pendingAction) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);						
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// Toggle pending show/hide for display indicator
			radio.pendingAction = !radio.pendingAction;
		}
	}
	
}
