/*
 * Receives the fetched track info, removes dialog 3 and clears the info task, fills the radio's
 * track info fields from the item and the result, resets the saved scroll offset, clears the
 * pending item and shows dialog 2 with showingTrackInfo set.
 */
package com.galravik.usascannerradio;

/**
 * TrackInfoListener callback.
 */
final class Radio97035TrackInfoCallback implements TrackInfoListener
{
    final Radio97035 radio;

    final AudioItem item;

    Radio97035TrackInfoCallback(Radio97035 radio97035, AudioItem audioitem)
    {
        radio = radio97035;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        Radio97035.clearInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the screen, with empty artist, album and year and the item's
        // own title and description.
        if(trackinfo != null)
        {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio97035.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio97035.clearTrackInfoItem(radio);
        radio.showDialog(2);
    }
}
