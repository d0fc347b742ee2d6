/*
 * Receives fetched TrackInfo for an AudioItem and fills the track-info fields: title and
 * description from the item, artist, album and year from the result, shoutcast text blank; then
 * removes dialog 3 and shows dialog 2.
 */
package com.galravik.usascannerradio;

final class LegacyTrackInfoCallback implements TrackInfoListener {
    final AudioItem item;
    final Radio97029 radio;

    LegacyTrackInfoCallback(Radio97029 r, AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        Radio97029.clearInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year as empty strings.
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
        Radio97029.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio97029.clearTrackInfoItem(radio);
        radio.showDialog(2);
    }
}
