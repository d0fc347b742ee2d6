package com.galravik.usascannerradio;

/**
 * Fills the track-info fields from a lookup result for one item, closes dialog 3 and opens dialog
 * 2.
 */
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
        Radio97032.resetTrackInfo(this.radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog. Artist, album and year become empty strings rather
        // than null.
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
        radio.trackInfoLink = item.getLink();
        Radio97032.updateTrackInfoFields(radio);
        radio.showingTrackInfo = true;
        Radio97032.resetTrackInfoFlags(radio);
        radio.showDialog(2);
    }
}
