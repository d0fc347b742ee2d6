/*
 * Receives the loaded track info for one AudioItem and turns it into the Radio97034 track-info
 * dialog: it removes dialog 3, clears the pending task, fills the screen's track-info fields, then
 * shows dialog 2.
 */
package com.galravik.usascannerradio;

final class TrackListener implements TrackInfoListener {
    final Radio97034 radio;
    final AudioItem item;

    TrackListener(Radio97034 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        Radio97034.clearInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year left empty.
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
        Radio97034.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio97034.clearTrackInfoItem(radio);
        radio.showDialog(2);
    }
}
