/*
 * Fills the Radio97030 instance's track-info fields from an AudioItem alone, blanking artist,
 * album, year and stream stats, then swaps dialog 3 for dialog 2.
 */
package com.galravik.usascannerradio;

final class ApplyTrackInfoTask implements Runnable {
    final AudioItem item;
    final Radio97030 radio;

    ApplyTrackInfoTask(Radio97030 r, AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio97030.clearInfoTask(radio);
        Radio97030.clearTrackInfoItem(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Resets the saved offset that ScrollToLastPosition restores, so new content doesn't open
        // at an old position.
        Radio97030.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
