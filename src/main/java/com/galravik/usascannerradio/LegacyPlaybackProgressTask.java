/*
 * Reads the audio service's position, shows it on the seek bar when one exists and as current-time
 * text, and reposts progressRunnable after 1000 ms while the service reports playing.
 */
package com.galravik.usascannerradio;

final class LegacyPlaybackProgressTask implements Runnable {
    final Radio97029 radio;

    LegacyPlaybackProgressTask(Radio97029 r) {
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
                    radio.setCurrentTimeText(TimeFormatter.format(pos));
                } else {
                    radio.seekBar.setProgress(pos);
                    radio.setCurrentTimeText("0:00");
                }
                // Rescheduling happens only while playing, so the one-second loop ends when
                // playback stops.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
                }
            } else {
                // With no seek bar, only the time text changes and the repost goes through
                // currentTimeView, which must then be non-null.
                Radio97029.showsTime();
                int pos = radio.audioService.getPosition();
                if (pos != -1) {
                    radio.setCurrentTimeText(TimeFormatter.format(pos));
                } else {
                    radio.setCurrentTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.progressRunnable, 1000L);
                }
            }
        }
    }
}
