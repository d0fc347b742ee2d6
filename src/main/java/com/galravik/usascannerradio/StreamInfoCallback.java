/*
 * Turns stream metadata fetched for an AudioItem into track-info fields, removing dialog 3 and
 * showing dialog 2. With usable metadata, the song title joins the item title and status, listener
 * counts and bitrate form the shoutcast text; otherwise only the item title is used.
 */
package com.galravik.usascannerradio;

final class StreamInfoCallback implements StreamInfoListener {
    final AudioItem item;
    final Radio97030 radio;

    StreamInfoCallback(Radio97030 r, AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        radio.removeDialog(3);
        Radio97030.clearInfoTask(radio);
        // StreamInfo.empty() is compared by identity, so only that exact instance is treated like
        // null.
        if (info != null && info != StreamInfo.empty()) {
            String lineSep = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                // Item title "Station" and song "Tune" give Station, a blank line, then Tune,
                // since the separator appears twice.
                radio.trackInfoTitle = item.getTitle() + lineSep + lineSep + info.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Any nonzero getStatus() value counts as online.
            String status = info.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
            // Five lines joined by the platform separator: status, current and unique listeners,
            // peak, max, then bitrate, each from a formatted string resource.
            radio.trackInfoShoutcast = status + lineSep +
                radio.getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())) + lineSep +
                radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())) + lineSep +
                radio.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())) + lineSep +
                radio.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate()));
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        Radio97030.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio97030.clearTrackInfoItem(radio);
        radio.showDialog(2);
    }
}
