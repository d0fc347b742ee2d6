/*
 * Handles a stream metadata result for one audio item on behalf of Radio97029. It removes dialog
 * 3, clears the info task, and fills the activity's track info fields: a title that may include
 * the current song, and a status block built from the metadata's listener, peak, maximum and
 * bitrate figures. Artist, album and year are blanked, and the description is taken from the item.
 * Dialog 2 is shown last, after every field is set.
 */
package com.galravik.usascannerradio;

final class MetadataLoadedHandler implements StreamInfoListener {
    
    final Radio97029 activity;
    
    final AudioItem item;
    
    /**
     * Constructs the metadata handler.
     * 
     * @param activity The parent activity
     * @param item Audio item for which metadata was requested
     */
    MetadataLoadedHandler(Radio97029 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onStreamInfo(StreamInfo info) {
        this.activity.removeDialog(3);
        Radio97029.clearInfoTask(this.activity);
        // Only the exact object returned by empty() counts as no metadata, and for any other
        // object getSongTitle() must not return null.
        if ((info != null) && (info != StreamInfo.empty())) {
            String linefeed = System.getProperty("line.separator");
            // A non-empty song title gives, for example, the item title, a blank line, then the
            // song title.
            if (info.getSongTitle().length() > 0) {
                StringBuilder buf = new StringBuilder();
                buf.append(this.item.getTitle());
                buf.append(linefeed);
                buf.append(linefeed);
                buf.append(info.getSongTitle());
                this.activity.trackInfoTitle = buf.toString();
            } else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }
            int online = info.getStatus();
            // Any non-zero status selects the online string, and 0 selects offline.
            String status = (online != 0) ? 
                    this.activity.getString(R.string.metadata_status_online) : 
                    this.activity.getString(R.string.metadata_status_offline);
            String listeners = this.activity.getString(R.string.metadata_current_listeners, 
                    Integer.valueOf(info.getCurrentListeners()), 
                    Integer.valueOf(info.getUniqueListeners()));
            String peak = this.activity.getString(R.string.metadata_peak_listeners, 
                    Integer.valueOf(info.getPeakListeners()));
            String maximum = this.activity.getString(R.string.metadata_max_listeners, 
                    Integer.valueOf(info.getMaxListeners()));
            String bitRate = this.activity.getString(R.string.metadata_bitrate, 
                    Integer.valueOf(info.getBitrate()));
            // The status block is five localized lines separated by the platform line separator,
            // with no trailing separator.
            StringBuilder buf = new StringBuilder();
            buf.append(status);
            buf.append(linefeed);
            buf.append(listeners);
            buf.append(linefeed);
            buf.append(peak);
            buf.append(linefeed);
            buf.append(maximum);
            buf.append(linefeed);
            buf.append(bitRate);
            this.activity.trackInfoShoutcast = buf.toString();
        } else {
            // When there is no usable metadata, the dialog gets the bare item title and an empty
            // status block.
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        }
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // The scroll position and the pending item are reset, and the flag is set, before
        // showDialog(2) asks for the dialog.
        Radio97029.clearTrackInfoScrollY(this.activity);
        this.activity.showingTrackInfo = true;
        Radio97029.clearTrackInfoItem(this.activity);
        this.activity.showDialog(2);
    }
    
}
