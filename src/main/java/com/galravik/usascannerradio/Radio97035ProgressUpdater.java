/*
 * Reads the playback position from the service and shows it on the seek bar, when there is one,
 * and as time text, using 0:00 when the position is -1. While the service reports playing it
 * reposts radio.timeUpdater one second later, so the display keeps updating until playback stops
 * or the service is gone.
 */
package com.galravik.usascannerradio;

/**
 * Task that queries the service for the current playback progress and updates the UI with that
 * information.
 */
final class Radio97035ProgressUpdater implements Runnable
{
    final Radio97035 radio;

    Radio97035ProgressUpdater(Radio97035 radio97035)
    {
        radio = radio97035;
    }

    public final void run()
    {
        if(radio.audioService != null)
        {
            if(radio.seekBar != null)
            {
                int i = radio.audioService.getPosition();
                if(i != -1)
                {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText(TimeFormatter.format(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText("0:00");
                }
                // Reposting only while playing ends the loop on pause or stop; a later start has
                // to post timeUpdater again.
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
            } else
            {
                // Without a seek bar only the time text is updated, and the next run is posted
                // through timeView.
                Radio97035.showsTime();
                int j = radio.audioService.getPosition();
                if(j != -1)
                    radio.setTimeText(TimeFormatter.format(j));
                else
                    radio.setTimeText("0:00");
                if(radio.audioService.isPlaying())
                    radio.timeView.postDelayed(radio.timeUpdater, 1000L);
            }
        }
    }
}
