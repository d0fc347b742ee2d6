/*
 * Follows the same flow as the other TrackInfoListener callbacks, for a Radio97038 screen. The
 * loaded TrackInfo fills the artist, album and year fields, or they are blanked when it is null,
 * and then dialog 2 opens.
 */
package com.galravik.usascannerradio;

final class TrackInfoCallback97038 implements TrackInfoListener {
    final AudioItem item;
    final Radio97038 radio;

    TrackInfoCallback97038(Radio97038 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        TrackInfo info = trackInfo;
        this.radio.removeDialog(3);
        Radio97038.clearInfoTask(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // Null comes when the file could not be read; a non-null TrackInfo has already turned
        // missing tags into "".
        if (info != null) {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // A file has no stream status.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio97038.clearTrackInfoScrollY(this.radio);
        this.radio.showingTrackInfo = true;
        Radio97038.clearTrackInfoItem(this.radio);
        this.radio.showDialog(2);
    }
}
