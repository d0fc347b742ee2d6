/*
 * Scrolls the given ScrollView to x 0 and the Radio97043's trackInfoScrollY, read each time it
 * runs, not at construction.
 */
package com.galravik.usascannerradio;

import android.widget.ScrollView;

final class ScrollToPositionRunnable97043 implements Runnable {
	
	final Radio97043 radio;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable97043(Radio97043 radioInput, ScrollView scrollViewInput) {
		radio = radioInput;
		scrollView = scrollViewInput;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
	
}
