package com.galravik.usascannerradio;

/**
 * Updates playback progress display at regular intervals.
 * 
 * <p>Updates the progress display with the current playback position.
 * Updates both SeekBar (if present) and text, and reschedules itself
 * every second while playback continues.
 * 
 */
final class ProgressUpdateRunnable implements Runnable {
    
    /** Reference to the parent activity. */
    final Radio97028 activity;
    
    /**
     * Constructs the progress update task.
     * 
     * @param activity The parent activity
     */
    ProgressUpdateRunnable(Radio97028 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int progress = this.activity.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (progress != -1) {
                    this.activity.seekBar.setProgress(progress);
                    this.activity.setTimeText(
                            TimeFormatter.format(progress));
                } else {
                    this.activity.seekBar.setProgress(progress);
                    this.activity.setTimeText("0:00");
                }
                // Reposts every 1000 ms only while playing; once stopped or paused the updates end
                // until posted again.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.timeUpdater, 1000L);
                }
            } else {
                // Without a SeekBar the playback state is refreshed each tick, and
                // timeCurrentView, which must then be non-null, carries the repost.
                Radio97028.showsTime();
                int position = this.activity.audioService.getPosition();
                if (position != -1) {
                    this.activity.setTimeText(
                            TimeFormatter.format(position));
                } else {
                    this.activity.setTimeText("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.timeCurrentView.postDelayed(this.activity.timeUpdater, 1000L);
                }
            }
        }
    }
    
}
