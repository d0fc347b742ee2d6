/*
 * Receives a file's TrackInfo for a Radio97030 screen. It drops dialog 3 and the info task, copies
 * artist, album and year into the screen's fields, then sets the showing flag and opens dialog 2.
 */
package com.galravik.usascannerradio;

final class TrackInfoCallback97030 implements TrackInfoListener {
    final Radio97030 radio;
    final AudioItem item;

    TrackInfoCallback97030(Radio97030 r, AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        Radio97030.clearInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result means the file could not be read; the dialog still opens with only the
        // title and description.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio97030.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio97030.clearTrackInfoItem(radio);
        radio.showDialog(2);
    }
}
