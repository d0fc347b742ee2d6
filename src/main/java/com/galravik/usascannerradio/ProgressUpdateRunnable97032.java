/*
 * Refreshes the Radio97032 position display from the audio service and, while playing, reposts the
 * activity's positionUpdater after 1000 ms. That gives roughly one update per second until
 * isPlaying turns false. A seek bar, when present, is updated and carries the repost; otherwise
 * only the time text changes and timeCurrent reposts.
 */
package com.galravik.usascannerradio;

final class ProgressUpdateRunnable97032
    implements Runnable
{
    final Radio97032 radio;

    ProgressUpdateRunnable97032(Radio97032 radio97032)
    {
        super();
        radio = radio97032;
    }

    public final void run()
    {
        if(radio.audioService != null)
        {
            if(radio.seekBar != null)
            {
                int i = radio.audioService.getPosition();
                // -1 means the service has no position, so "0:00" is shown and the bar still gets
                // -1.
                if(i != -1)
                {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText( TimeFormatter.format(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText( "0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            } else
            {
                // Without a seek bar, timeCurrent must be non-null while playing, since it carries
                // the repost.
                Radio97032.showsTime();
                int j = radio.audioService.getPosition();
                if(j != -1)
                    radio.setTimeText( TimeFormatter.format(j));
                else
                    radio.setTimeText( "0:00");
                if(radio.audioService.isPlaying())
                    radio.timeCurrent.postDelayed(radio.positionUpdater, 1000L);
            }
        }
    }
}
