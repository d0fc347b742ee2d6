/*
 * Swaps dialog 3 for dialog 2 for an item without lookup results. The info task and stored item
 * are cleared first. The track-info fields then take the item's plain title and description, with
 * no song title appended, and the tag and stream fields are emptied. The showing flag is set just
 * before the dialog opens.
 */
package com.galravik.usascannerradio;

final class ShowTrackInfoRunnable97040 implements Runnable {
    final Radio97040 radio;
    final AudioItem item;

    ShowTrackInfoRunnable97040(Radio97040 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and URL, with every tag field blank.
     */
    public final void run() {
        this.radio.removeDialog(3);
        Radio97040.clearInfoTask(this.radio);
        Radio97040.clearTrackInfoItem(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio97040.clearTrackInfoScrollY(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
