package com.galravik.usascannerradio;

/**
 * Task to run on the UI thread that runs the track info screen when no data is available.
 */
final class Radio97036ShowTrackInfoTask implements Runnable
{
    final Radio97036 radio;

    final AudioItem item;

    Radio97036ShowTrackInfoTask(Radio97036 radio97036, AudioItem audioitem)
    {
        radio = radio97036;
        item = audioitem;
    }

    /**
     * Gives the same result as a null track-info callback: dialog 3 closes and dialog 2 opens with
     * only title and URL.
     */
    public final void run()
    {
        radio.removeDialog(3);
        Radio97036.clearInfoTask(radio);
        Radio97036.clearTrackInfoItem(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio97036.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
