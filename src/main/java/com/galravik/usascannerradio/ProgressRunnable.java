/*
 * Drives the Radio97034 position display through static helpers on the activity. The seek bar is
 * updated when one exists; otherwise only the time text changes.
 */
package com.galravik.usascannerradio;

/**
 * Shows the current position and schedules progressRunnable one second later while playing. Once
 * playback stops, no further run is scheduled here.
 */
final class ProgressRunnable implements Runnable {
    final Radio97034 radio;

    ProgressRunnable(Radio97034 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 is shown as "0:00", while the bar still receives the raw value.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    Radio97034.setTimeText(this.radio, Radio97034.formatTime(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    Radio97034.setTimeText(this.radio, "0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // Reposts the activity's progressRunnable field, which need not be this
                    // instance, through the seek bar's handler.
                    this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000L);
                }
            } else {
                // Without a seek bar, the repost goes through currentTimeView, so that view must
                // be non-null while playing.
                Radio97034.showsTime();
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    Radio97034.setTimeText(this.radio, Radio97034.formatTime(position));
                } else {
                    Radio97034.setTimeText(this.radio, "0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.currentTimeView.postDelayed(this.radio.progressRunnable, 1000L);
                }
            }
        }
    }
}
