/*
 * Refreshes the playback time from the audio service and, while playback continues, posts
 * radio.updateTimeTask again after 1000 ms. With a seek bar it updates both the bar progress and
 * the time text and posts on the bar. Without one it updates only the time text and posts on
 * currentTimeView.
 */
package com.galravik.usascannerradio;

final class ProgressUpdateTask implements Runnable {
    private final Radio97042 radio;

    ProgressUpdateTask(Radio97042 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // With no audio service there is nothing to read, so the task ends without posting again.
        if (radio.audioService == null) {
            return;
        }

        if (radio.seekBar != null) {
            int position = radio.audioService.getPosition();
            // A position of -1 is treated as unknown, and the text falls back to 0:00.
            if (position != -1) {
                radio.seekBar.setProgress(position);
                radio.setCurrentTimeText(TimeFormatter.format(position));
            } else {
                radio.seekBar.setProgress(position);
                radio.setCurrentTimeText("0:00");
            }
            // Posting only while playing means the refresh stops once playback pauses or stops.
            if (radio.audioService.isPlaying()) {
                radio.seekBar.postDelayed(radio.updateTimeTask, 1000L);
            }
        } else {
            Radio97042.showsTime();
            int position = radio.audioService.getPosition();
            if (position != -1) {
                radio.setCurrentTimeText(TimeFormatter.format(position));
            } else {
                radio.setCurrentTimeText("0:00");
            }
            if (radio.audioService.isPlaying()) {
                radio.currentTimeView.postDelayed(radio.updateTimeTask, 1000L);
            }
        }
    }
}
