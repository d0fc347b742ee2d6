package com.galravik.usascannerradio;

/**
 * Opens dialog 2 for an item without any lookup. Only the title and description are filled, and the other
 * fields are blanked to empty strings.
 */
final class ShowTrackInfoRunnable97032 implements Runnable {
    final Radio97032 radio;
    final AudioItem item;

    ShowTrackInfoRunnable97032(Radio97032 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Radio97032.clearInfoTask(radio);
        Radio97032.clearTrackInfoItem(radio);
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();
        Radio97032.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
