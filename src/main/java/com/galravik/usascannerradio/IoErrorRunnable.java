/*
 * Replaces loading dialog 3 with dialog 2, after clearing the pending task, and shows only the
 * item's title and description.
 */
package com.galravik.usascannerradio;

final class IoErrorRunnable implements Runnable {
    final Radio97039 radio;
    final AudioItem item;

    IoErrorRunnable(Radio97039 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and URL, with every tag field blank.
     */
    public final void run() {
        this.radio.removeDialog(3);
        Radio97039.clearInfoTask(this.radio);
        // clearTrackInfoItem runs before the fields are filled, and every tag field is blanked so
        // nothing from an earlier item shows.
        Radio97039.clearTrackInfoItem(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio97039.clearTrackInfoScrollY(this.radio);
        // The flag is set before showDialog(2), so it is already true when the dialog is built.
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
