/*
 * Fills a Radio97040 screen's track-info fields from a loaded TrackInfo and the item, after
 * dropping dialog 3 and the info task. It then sets the showing flag and shows dialog 2.
 */
package com.galravik.usascannerradio;

final class TrackInfoCallback97040 implements TrackInfoListener {
    final Radio97040 radio;
    final AudioItem item;

    TrackInfoCallback97040(Radio97040 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.radio.removeDialog(3);
        Radio97040.clearInfoTask(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result, from an unreadable file, gives empty artist, album and year instead of
        // keeping an earlier item's values.
        if (info != null) {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio97040.clearTrackInfoScrollY(this.radio);
        this.radio.showingTrackInfo = true;
        Radio97040.clearTrackInfoItem(this.radio);
        this.radio.showDialog(2);
    }
}
