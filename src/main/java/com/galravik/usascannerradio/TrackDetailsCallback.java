/*
 * Takes the lookup result for one AudioItem and fills the radio's track-info fields from it and
 * from the item. It then swaps dialog 3 for dialog 2.
 */
package com.galravik.usascannerradio;

final class  TrackDetailsCallback
    implements TrackInfoListener
{
     Radio97031 radio;
     AudioItem item;
     TrackDetailsCallback(Radio97031 radio, AudioItem audioitem)
    {
		this.radio = radio;
        this.item = audioitem;
	}

    public final void onTrackInfo(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        Radio97031.clearInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result still shows dialog 2, with an empty artist, album and year, while the
        // title and description come from the item either way.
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
        Radio97031.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        // The pending item is cleared only after its title and description have been copied.
        Radio97031.clearTrackInfoItem(radio);
        radio.showDialog(2);
    }
}
