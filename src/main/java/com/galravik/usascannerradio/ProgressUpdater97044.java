/*
 * Writes a Radio97044 audio service's position into its seek bar and time text, then reposts the
 * activity's positionUpdater after 1000 ms while playback continues. Text goes through the
 * activity's static setTimeText and formatTime helpers, and a null audioService makes the run a
 * no-op.
 */
package com.galravik.usascannerradio;

final class ProgressUpdater97044 implements Runnable {
	
	final Radio97044 radio;
	
	ProgressUpdater97044(Radio97044 radioInput) {
		radio = radioInput;
	}

	@Override
	public void run() {
		if (radio.audioService != null) { 
			// Normal playback UI
			if (radio.seekBar != null) {
				int position = radio.audioService.getPosition();
				// A position of -1 is still applied to the seek bar, but the text reads 0:00.
				if (position != -1) {
					radio.seekBar.setProgress(position);
					Radio97044.setTimeText(radio, Radio97044.formatTime(position));
				} else {
					radio.seekBar.setProgress(position);
					Radio97044.setTimeText(radio, "0:00");
				}						
				if (radio.audioService.isPlaying()) {
					// No post is made once playback stops, so the one-second loop ends on its own.
					radio.seekBar.postDelayed(radio.positionUpdater, 1000);
				}						
			} else {
				// Streaming UI
				Radio97044.showsTime();
				int position = radio.audioService.getPosition();
				if (position != -1) {
					Radio97044.setTimeText(radio, Radio97044.formatTime(position));
				} else {
					Radio97044.setTimeText(radio, "0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
				}
			}
		}					
	}
	
}
