package com.galravik.usascannerradio;

/**
 * Task to run on the UI thread that runs the track info screen when no data is available.
 */
final class Radio97035ShowTrackInfoTask implements Runnable
{
    final Radio97035 radio;

    final AudioItem item;

    Radio97035ShowTrackInfoTask(Radio97035 radio97035, AudioItem audioitem)
    {
        radio = radio97035;
        item = audioitem;
    }

    /**
     * Gives the same result as a null track-info callback: dialog 3 closes and dialog 2 opens with
     * only title and URL.
     */
    public final void run()
    {
        radio.removeDialog(3);
        Radio97035.clearInfoTask(radio);
        Radio97035.clearTrackInfoItem(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio97035.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
