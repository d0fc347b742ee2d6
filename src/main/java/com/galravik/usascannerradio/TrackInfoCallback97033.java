/*
 * Receives track info for an item, then closes dialog 3 and clears the info task. Title and
 * description come from the item; artist, album and year come from the result. The callback then
 * resets the scroll position, marks the dialog as showing and opens dialog 2.
 */
package com.galravik.usascannerradio;

final class TrackInfoCallback97033 implements TrackInfoListener {
    final Radio97033 radio;
    final AudioItem item;

    TrackInfoCallback97033(Radio97033 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        Radio97033.clearInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year, so values from an earlier item never carry
        // over.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio97033.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio97033.clearTrackInfoItem(radio);
        radio.showDialog(2);
    }
}
