/*
 * Replaces dialog 3 with dialog 2 for an item that has no lookup data, filling the shared
 * track-info fields from the item's title and description and blanking artist, album, year and
 * stream text.
 */
package com.galravik.usascannerradio;

/**
 * Shows dialog 2 with only the item title and artwork, every other field blank.
 */
final class  ShowTrackInfoRunnable97031
    implements Runnable
{
     Radio97031 radio;
     AudioItem item;
     ShowTrackInfoRunnable97031(Radio97031 radio, AudioItem audioitem)
    {
        this.radio = radio;
		this.item = audioitem;
    }

    public final void run()
    {
        radio.removeDialog(3);
        Radio97031.clearInfoTask(radio);
        Radio97031.clearTrackInfoItem(radio);
        radio.trackInfoTitle = item.getTitle();
        // Empty strings, not leftovers from an earlier item, fill the fields this item cannot
        // supply.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio97031.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
