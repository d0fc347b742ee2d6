/*
 * Copies the bound audio service's playback position into a Radio97037 screen and reschedules
 * itself once a second while playback continues. The runnable keeps no state of its own. It reads
 * the service, the seek bar, the time views and the runnable to repost from the activity's fields.
 * It does nothing while audioService is null, and the chain ends as soon as isPlaying returns
 * false.
 */
package com.galravik.usascannerradio;

final class ProgressUpdateRunnable97037 implements Runnable {
    final Radio97037 radio;

    ProgressUpdateRunnable97037(Radio97037 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 still goes to the seek bar as -1, but the text shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // Posting progressUpdater with a 1000 ms delay gives one refresh per second;
                    // when playback has stopped, no post is made and the cycle ends.
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000);
                    return;
                }
                return;
            }
            Radio97037.showsTime();
            int position2 = this.radio.audioService.getPosition();
            if (position2 != -1) {
                this.radio.setTimeText(TimeFormatter.format(position2));
            } else {
                this.radio.setTimeText("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                // Without a seek bar, the repost goes through timeCurrentView, so that view must
                // exist whenever the service is playing.
                this.radio.timeCurrentView.postDelayed(this.radio.progressUpdater, 1000);
            }
        }
    }
}
