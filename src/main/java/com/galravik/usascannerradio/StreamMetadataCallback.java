/*
 * Receives stream metadata for one audio item, closes dialog 3, clears the pending task and fills
 * the radio's track-info text fields, then shows dialog 2. The title gains the song title when one
 * is reported, and a block of stream details is built from the metadata. A null or empty result
 * leaves only the item title and empty stream text.
 */
package com.galravik.usascannerradio;

final class StreamMetadataCallback implements StreamInfoListener {
    private final Radio97042 radio;
    private final AudioItem item;

    StreamMetadataCallback(Radio97042 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onStreamInfo(StreamInfo info) {
        radio.removeDialog(3);
        Radio97042.clearInfoTask(radio);

        // The comparison with StreamInfo.empty() is by reference, so only that exact instance
        // counts as empty.
        if (info == null || info == StreamInfo.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String newline = System.getProperty("line.separator");
            // Example: item title Jazz and song title Blue give Jazz, two line separators, then
            // Blue; an empty song title leaves just Jazz.
            if (info.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Builds five lines from string resources: status (any nonzero status reads online),
            // current and unique listeners, peak listeners, max listeners and bitrate.
            radio.trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())}))
                    .append(newline)
                    .append(radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(info.getPeakListeners())}))
                    .append(newline)
                    .append(radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.getMaxListeners())}))
                    .append(newline)
                    .append(radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(info.getBitrate())}))
                    .toString();
        }

        // StreamInfo supplies no artist, album or year, so these fields are always blanked on this
        // path.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        Radio97042.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio97042.clearTrackInfoItem(radio);
        // showDialog(2) comes last, after every field and the showingTrackInfo flag are set.
        radio.showDialog(2);
    }
}
