/*
 * Receives stream metadata for one item on Radio97037 and turns it into the text fields shown by
 * dialog 2. It first closes dialog 3 and drops the info task, so both are cleared whatever the
 * result. It then builds the title and a five-line stream summary, blanks the tag fields, resets
 * the scroll offset and shows the dialog.
 */
package com.galravik.usascannerradio;

final class MetadataLoadCallback implements StreamInfoListener {
    final AudioItem item;
    final Radio97037 radio;

    MetadataLoadCallback(Radio97037 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        StreamInfo radioInfo = streamInfo;
        this.radio.removeDialog(3);
        Radio97037.clearInfoTask(this.radio);
        // Null, or the exact StreamInfo.empty() instance (a reference comparison), falls back to
        // the item's title with no stream summary.
        if (radioInfo == null || radioInfo == StreamInfo.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            String newLine = System.getProperty("line.separator");
            // With song "Song A" on item "Station X", the title becomes "Station X", two line
            // breaks, then "Song A". An empty song title leaves just the item title.
            if (radioInfo.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + newLine + newLine + radioInfo.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // Any nonzero status counts as online. For status 1 with 12 current and 10 unique
            // listeners, a peak of 40, a maximum of 100 and a bitrate of 128, the summary gets
            // five lines: online, the current and unique line filled with 12 and 10, then the 40,
            // 100 and 128 lines.
            String status = radioInfo.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline);
            String currentListeners = this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(radioInfo.getCurrentListeners()), Integer.valueOf(radioInfo.getUniqueListeners())});
            this.radio.trackInfoShoutcast = status + newLine + currentListeners + newLine + this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(radioInfo.getPeakListeners())}) + newLine + this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(radioInfo.getMaxListeners())}) + newLine + this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(radioInfo.getBitrate())});
        }
        // Stream metadata has no artist, album or year, so these fields are blanked instead of
        // keeping an earlier item's tags.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // The saved scroll offset is reset so the new text is not shown at the previous item's
        // offset.
        Radio97037.clearTrackInfoScrollY(this.radio);
        this.radio.showingTrackInfo = true;
        Radio97037.clearTrackInfoItem(this.radio);
        this.radio.showDialog(2);
    }
}
