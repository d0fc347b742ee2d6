/*
 * Runnable for a Radio97034 screen that shows an item's track info without metadata. It drops
 * dialog 3 and the info task, takes the title and description from the item, blanks the other
 * fields, then opens dialog 2.
 */
package com.galravik.usascannerradio;

final class TrackErrorPost implements Runnable {
    final Radio97034 radio;
    final AudioItem item;

    TrackErrorPost(Radio97034 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Radio97034.clearInfoTask(radio);
        // Unlike the listeners, this clears the item before the fields are written rather than
        // after.
        Radio97034.clearTrackInfoItem(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio97034.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
