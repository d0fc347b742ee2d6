/*
 * Keeps a Radio97041 screen's seek bar and current-time text in step with its audio service,
 * rerunning every 1000 ms through the activity's positionUpdater while playback continues. All
 * inputs come from the activity's fields, so a null audioService makes the run a no-op. The chain
 * stops once isPlaying is false.
 */
package com.galravik.usascannerradio;

final class ProgressUpdater97041 implements Runnable {
    final Radio97041 radio;

    ProgressUpdater97041(Radio97041 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (this.radio.audioService != null) {
            int position;
            if (this.radio.seekBar != null) {
                position = this.radio.audioService.getPosition();
                // A position of -1 is passed to the seek bar as it is, while the text falls back
                // to 0:00.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTime("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // This delayed post is the only thing that continues the once-a-second cycle;
                    // returning without it ends the cycle.
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
                    return;
                }
                return;
            }
            Radio97041.showsTime();
            position = this.radio.audioService.getPosition();
            if (position != -1) {
                this.radio.setCurrentTime(TimeFormatter.format(position));
            } else {
                this.radio.setCurrentTime("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                // The text-only path reposts through timeCurrentView instead of the seek bar.
                this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000);
            }
        }
    }
}
