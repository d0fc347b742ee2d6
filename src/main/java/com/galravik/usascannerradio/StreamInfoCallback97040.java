/*
 * Fills the Radio97040 screen's track-info fields from a stream status result and opens dialog 2,
 * after removing dialog 3 and calling clearInfoTask. A null or shared empty result keeps only the
 * item's title and clears the status text. Otherwise the song title is appended and a five-line
 * status summary is built. Artist, album and year are cleared, and the description comes from the
 * item.
 */
package com.galravik.usascannerradio;

final class StreamInfoCallback97040 implements StreamInfoListener {
    final Radio97040 radio;
    final AudioItem item;

    StreamInfoCallback97040(Radio97040 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        this.radio.removeDialog(3);
        Radio97040.clearInfoTask(this.radio);
        // empty() is tested by reference, so only that exact instance counts as no status.
        if (info == null || info == StreamInfo.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            String sep = System.getProperty("line.separator");
            // The song title must be non-null; an empty one leaves just the item's title.
            if (info.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + sep + sep + info.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // Example: status 0, listeners 3 and 2, peak 7, max 50, bitrate 64 gives the offline
            // text followed by four lines formatted with 3/2, 7, 50 and 64, joined by the platform
            // separator.
            this.radio.trackInfoShoutcast = (info.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)) + sep + this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())}) + sep + this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(info.getPeakListeners())}) + sep + this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.getMaxListeners())}) + sep + this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(info.getBitrate())});
        }
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio97040.clearTrackInfoScrollY(this.radio);
        this.radio.showingTrackInfo = true;
        Radio97040.clearTrackInfoItem(this.radio);
        this.radio.showDialog(2);
    }
}
