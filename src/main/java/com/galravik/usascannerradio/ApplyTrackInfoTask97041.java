/*
 * Runnable that moves a Radio97041 screen from dialog 3 to the track info dialog 2, writing one
 * AudioItem's labels into the screen's shared trackInfo fields and resetting its scroll before the
 * dialog is shown.
 */
package com.galravik.usascannerradio;

final class ApplyTrackInfoTask97041 implements Runnable {
    private final Radio97041 radio;
    private final AudioItem item;

    ApplyTrackInfoTask97041(Radio97041 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and description; artist, album, year and shoutcast
     * text stay empty.
     */
    @Override
    public void run() {
        // Dialog 3 is dismissed and the screen's pending info task and item are cleared before any
        // field is written.
        radio.removeDialog(3);
        Radio97041.clearInfoTask(radio);
        Radio97041.clearTrackInfoItem(radio);

        radio.trackInfoTitle = item.getTitle();
        // Fields not taken from the item are overwritten with empty strings, so values left by an
        // earlier lookup don't show.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio97041.clearTrackInfoScrollY(radio);

        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
