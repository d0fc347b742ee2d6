/*
 * Handles a StreamLoadTask result for a Radio97034 screen. It drops dialog 3 and the info task,
 * fills the screen's trackInfo fields from the item and the StreamInfo, then sets the showing flag
 * and opens dialog 2. A null or StreamInfo.empty() result leaves only the item title and an empty
 * status block.
 */
package com.galravik.usascannerradio;

final class StreamListener implements StreamInfoListener {
    final Radio97034 radio;
    final AudioItem item;

    StreamListener(Radio97034 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onStreamInfo(StreamInfo streamInfo) {
        radio.removeDialog(3);
        Radio97034.clearInfoTask(radio);
        // Identity test against the shared empty() instance; any other StreamInfo counts as read,
        // so its getSongTitle() must not be null.
        if ((streamInfo != null) && (streamInfo != StreamInfo.empty())) {
            String separator = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                // For an item "A" and a song "B" the title reads "A", a blank line, then "B".
                radio.trackInfoTitle = (item.getTitle() + separator + separator + streamInfo.getSongTitle());
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Any nonzero status counts as online: 1 picks metadata_status_online, while 0 keeps
            // the offline text.
            int statusId = R.string.metadata_status_offline;
            if (streamInfo.getStatus() != 0) {
                statusId = R.string.metadata_status_online;
            }
            radio.trackInfoShoutcast = (radio.getString(statusId) + separator + radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())}) + separator + radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamInfo.getPeakListeners())}) + separator + radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamInfo.getMaxListeners())}) + separator + radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamInfo.getBitrate())}));
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // StreamInfo has no artist, album or year, so these are blanked in both branches.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        Radio97034.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio97034.clearTrackInfoItem(radio);
        radio.showDialog(2);
    }
}
