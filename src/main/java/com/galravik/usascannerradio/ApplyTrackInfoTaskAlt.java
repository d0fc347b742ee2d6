package com.galravik.usascannerradio;

final class ApplyTrackInfoTaskAlt implements Runnable {
    private final Radio97042 radio;
    private final AudioItem item;

    ApplyTrackInfoTaskAlt(Radio97042 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and art URL; artist, album, year and shoutcast
     * text stay empty.
     */
    @Override
    public void run() {
        radio.removeDialog(3);
        Radio97042.clearTrackInfo(radio);
        Radio97042.updateTrackInfoText(radio);

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoArtUrl = item.getArtUrl();
        Radio97042.applyTrackInfoLayout(radio);

        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
