/*
 * Refreshes the playback position display on each run. While the service is playing, it reposts
 * radio.timeTicker one second later, so the display updates every second until playback stops.
 * With a seek bar it sets both the bar and the time text; without one it updates only the time
 * text.
 */
package com.galravik.usascannerradio;

final class ProgressUpdateRunnable97033 implements Runnable {
    final Radio97033 radio;

    ProgressUpdateRunnable97033(Radio97033 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 means no position, so the time shows 0:00 while the bar is
                // still given -1.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.timeTicker, 1000L);
                }
            } else {
                Radio97033.showsTime();
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.timeCurrentView.postDelayed(this.radio.timeTicker, 1000L);
                }
            }
        }
    }
}
