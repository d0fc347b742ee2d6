/*
 * Shows Radio97037's track info from the item alone. It closes dialog 3, drops the info task and
 * item, and sets the title and description from the item with artist, album, year and stream
 * details blank. It then opens dialog 2.
 */
package com.galravik.usascannerradio;

final class ResetMetadataRunnable implements Runnable {
    final AudioItem item;
    final Radio97037 radio;

    ResetMetadataRunnable(Radio97037 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio97037.clearInfoTask(this.radio);
        Radio97037.clearTrackInfoItem(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // Clearing the saved offset keeps ScrollToSavedPositionRunnable from reusing a previous
        // item's scroll position.
        Radio97037.clearTrackInfoScrollY(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
