package com.galravik.usascannerradio;

final class ApplyTrackInfoTask2 implements Runnable {
    private final Radio97041 radio;
    private final AudioItem item;

    ApplyTrackInfoTask2(Radio97041 radio, AudioItem item) {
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
        Radio97041.clearTrackInfo(radio);
        Radio97041.updateTrackInfoText(radio);

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoArtUrl = item.getArtUrl();
        Radio97041.applyTrackInfoLayout(radio);

        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
