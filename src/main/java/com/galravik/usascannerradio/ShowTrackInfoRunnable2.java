package com.galravik.usascannerradio;

/**
 * Shows dialog 2 with only the item title and artwork, every other field blank.
 */
final class  ShowTrackInfoRunnable2
    implements Runnable
{
     Radio97031 radio;
     AudioItem item;
     ShowTrackInfoRunnable2(Radio97031 radio, AudioItem audioitem)
    {
        this.radio = radio;
		this.item = audioitem;
    }

    public final void run()
    {
        radio.removeDialog(3);
        Radio97031.clearTrackInfo(radio);
        Radio97031.updateTrackInfoViews(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoArt = item.getArtwork();
        Radio97031.resetTrackInfoFields(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
