/*
 * Receives track info for an item, then closes dialog 3 and clears the info task. Title and
 * description come from the item; artist, album and year come from the result. The callback then
 * resets the scroll position, marks the dialog as showing and opens dialog 2.
 */
package com.galravik.usascannerradio;

final class TrackInfoCallback97032 implements TrackInfoListener {
    final Radio97032 radio;
    final AudioItem item;

    TrackInfoCallback97032(Radio97032 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        Radio97032.clearInfoTask(this.radio);
        radio.trackTitle = item.getTitle();
        // A null result blanks artist, album and year, so values from an earlier item never carry
        // over.
        if (trackInfo != null) {
            radio.trackArtist = trackInfo.getArtist();
            radio.trackAlbum = trackInfo.getAlbum();
            radio.trackYear = trackInfo.getYear();
        } else {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
        }
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();
        Radio97032.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio97032.clearTrackInfoItem(radio);
        radio.showDialog(2);
    }
}
