/*
 * Reads the audio service's position, shows it on the seek bar when one exists and as time text,
 * and reposts positionUpdater after 1000 ms while the service reports playing.
 */
package com.galravik.usascannerradio;

final class PlaybackProgressTask implements Runnable {
    final Radio97030 radio;

    PlaybackProgressTask(Radio97030 r) {
        radio = r;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int pos = radio.audioService.getPosition();
                // A position of -1 shows as 0:00 instead of being formatted.
                if (pos != -1) {
                    radio.seekBar.setProgress(pos);
                    radio.setTimeText(TimeFormatter.format(pos));
                } else {
                    radio.seekBar.setProgress(pos);
                    radio.setTimeText("0:00");
                }
                // Rescheduling happens only while playing, so the one-second loop ends when
                // playback stops.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                // With no seek bar, only the time text changes and the repost goes through
                // timeCurrentView, which must then be non-null.
                Radio97030.showsTime();
                int pos = radio.audioService.getPosition();
                if (pos != -1) {
                    radio.setTimeText(TimeFormatter.format(pos));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
