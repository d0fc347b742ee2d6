package com.galravik.usascannerradio;

/**
 * Updates the position display and reposts itself every 1000 ms while playing. The loop stops once
 * playback stops or pauses.
 */
final class ProgressUpdaterA implements Runnable {
	
	final Radio97043 radio;
	
	ProgressUpdaterA(Radio97043 radioInput) {
		radio = radioInput;
	}

	@Override
	public void run() {
		if (radio.audioService != null) { 
			// Normal playback UI
			if (radio.progressBar != null) {
				int position = radio.audioService.getPosition();
				// -1 means no position. The bar still receives -1, while the text shows 0:00.
				if (position != -1) {
					radio.progressBar.setProgress(position);
					Radio97043.setCurrentTime(radio, Radio97043.formatTime(position));
				} else {
					radio.progressBar.setProgress(position);
					Radio97043.setCurrentTime(radio, "0:00");
				}						
				if (radio.audioService.isPlaying()) {
					radio.progressBar.postDelayed(radio.progressUpdater, 1000);
				}						
			} else {
				// Streaming UI
				Radio97043.refreshState();
				int position = radio.audioService.getPosition();
				if (position != -1) {
					Radio97043.setCurrentTime(radio, Radio97043.formatTime(position));
				} else {
					Radio97043.setCurrentTime(radio, "0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
				}
			}
		}					
	}
	
}
