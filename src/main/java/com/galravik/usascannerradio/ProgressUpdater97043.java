/*
 * Refreshes a Radio97043 screen's progress bar or time text from its audio service's position, and
 * posts the activity's progressUpdater again 1000 ms later while playback continues. All state
 * lives in the activity, and the run does nothing while audioService is null.
 */
package com.galravik.usascannerradio;

final class ProgressUpdater97043 implements Runnable {
	
	final Radio97043 radio;
	
	ProgressUpdater97043(Radio97043 radioInput) {
		radio = radioInput;
	}

	@Override
	public void run() {
		if (radio.audioService != null) { 
			// Normal playback UI
			if (radio.progressBar != null) {
				int position = radio.audioService.getPosition();
				// A position of -1 is still given to the progress bar, but the time text shows
				// 0:00.
				if (position != -1) {
					radio.progressBar.setProgress(position);
					radio.setCurrentTime(TimeFormatter.format(position));
				} else {
					radio.progressBar.setProgress(position);
					radio.setCurrentTime("0:00");
				}						
				if (radio.audioService.isPlaying()) {
					// Reposting only while playing makes the loop end by itself after a pause or
					// stop.
					radio.progressBar.postDelayed(radio.progressUpdater, 1000);
				}						
			} else {
				// Streaming UI
				Radio97043.showsTime();
				int position = radio.audioService.getPosition();
				if (position != -1) {
					radio.setCurrentTime(TimeFormatter.format(position));
				} else {
					radio.setCurrentTime("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
				}
			}
		}					
	}
	
}
