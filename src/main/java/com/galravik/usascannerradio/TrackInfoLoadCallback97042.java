/*
 * Receives a file's TrackInfo for a Radio97042 screen. Dialog 3 and the info task go first; then
 * the title and description come from the item and the artist, album and year from the result,
 * before dialog 2 opens.
 */
package com.galravik.usascannerradio;

final class TrackInfoLoadCallback97042 implements TrackInfoListener {
    private final Radio97042 radio;
    private final AudioItem item;

    TrackInfoLoadCallback97042(Radio97042 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        Radio97042.clearInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        // Null means the file could not be read, so the three tag fields are blanked.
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
        Radio97042.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio97042.clearTrackInfoItem(radio);
        radio.showDialog(2);
    }
}
