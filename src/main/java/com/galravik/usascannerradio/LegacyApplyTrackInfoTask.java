/*
 * Fills the Radio97029 instance's track-info fields from an AudioItem alone, blanking artist,
 * album, year and stream stats, then swaps dialog 3 for dialog 2.
 */
package com.galravik.usascannerradio;

final class LegacyApplyTrackInfoTask implements Runnable {
    final AudioItem item;
    final Radio97029 radio;

    LegacyApplyTrackInfoTask(Radio97029 r, AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio97029.clearInfoTask(radio);
        Radio97029.clearTrackInfoItem(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Resets the saved offset that LegacyScrollToLastPosition restores, so new content doesn't
        // open at an old position.
        Radio97029.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
