/*
 * Updates the Radio97031 current-time text, and the seek bar when present, from the audio service
 * position. While playing, it reposts the activity's positionRunnable every second through the
 * seek bar, or through timeCurrentView when there is no bar. A position of -1 shows "0:00". The
 * chain stops once playback does.
 */
package com.galravik.usascannerradio;

final class  ProgressUpdateRunnable97031
    implements Runnable
{
	 Radio97031 radio;
     ProgressUpdateRunnable97031(Radio97031 radio)
    {
		this.radio = radio;
	}
	
    public final void run()
    {
		if(radio.audioService != null){
			if(radio.seekBar != null){
				int position = radio.audioService.getPosition();
				if(position != -1){
					radio.seekBar.setProgress(position);
					radio.setCurrentTime(TimeFormatter.format(position));
				} else{
					radio.seekBar.setProgress(position);
					radio.setCurrentTime("0:00");
				}
				if(radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.positionRunnable, 1000L);
			} else{	
				// Text-only path; timeCurrentView must exist here because it carries the repost.
				Radio97031.showsTime();
                int currentoffset = radio.audioService.getPosition();
                if(currentoffset != -1)
                    radio.setCurrentTime(TimeFormatter.format(currentoffset));
                else
                    radio.setCurrentTime("0:00");
                if(radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.positionRunnable, 1000L);
            }
        }
    }
}
