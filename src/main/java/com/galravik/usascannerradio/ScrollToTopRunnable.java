/*
 * Scrolls the given ScrollView to x 0 and the Radio97044's trackInfoScrollY, read at run time, not
 * at construction.
 */
package com.galravik.usascannerradio;

import android.widget.ScrollView;

final class ScrollToTopRunnable implements Runnable {
	
	final Radio97044 radio;
	final ScrollView scrollView;
	
	ScrollToTopRunnable(Radio97044 radioInput, ScrollView scrollViewInput) {
		radio = radioInput;
		scrollView = scrollViewInput;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
	
}
