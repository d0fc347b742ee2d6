/*
 * Does the same as StreamListener, but for a Radio97027 screen and built with StringBuilders. The
 * StreamLoadTask result becomes the title and status text of the track info, and then dialog 2 is
 * shown. In every case the item supplies the description.
 */
package com.galravik.usascannerradio;

final class StreamLoadListener implements StreamInfoListener {
    
    final Radio97027 activity;
    
    final AudioItem item;
    
    StreamLoadListener(Radio97027 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onStreamInfo(StreamInfo info) {
        // Dialog 3 and the info task are dropped first on either outcome, before any field is
        // written.
        this.activity.removeDialog(3);
        Radio97027.clearInfoTask(this.activity);
        // Reference comparison: only the object returned by empty() counts as no metadata;
        // getSongTitle() must then be non-null.
        if ((info != null) && (info != StreamInfo.empty())) {
            String sep = System.getProperty("line.separator");
            // With a song title the dialog title reads the item title, a blank line, then the song
            // name.
            if (info.getSongTitle().length() > 0) {
                StringBuilder buf = new StringBuilder();
                buf.append(this.item.getTitle());
                buf.append(sep);
                buf.append(sep);
                buf.append(info.getSongTitle());
                this.activity.trackInfoTitle = buf.toString();
            } else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }
            // A nonzero status means online and 0 means offline.
            int online = info.getStatus();
            String status = (online != 0) ? 
                    this.activity.getString(R.string.metadata_status_online) : 
                    this.activity.getString(R.string.metadata_status_offline);
            // Each resource string is formatted with its counts; for example, 5 current and 3
            // unique listeners fill the two slots of metadata_current_listeners.
            String listeners = this.activity.getString(R.string.metadata_current_listeners, 
                    Integer.valueOf(info.getCurrentListeners()), 
                    Integer.valueOf(info.getUniqueListeners()));
            String peak = this.activity.getString(R.string.metadata_peak_listeners, 
                    Integer.valueOf(info.getPeakListeners()));
            String maximum = this.activity.getString(R.string.metadata_max_listeners, 
                    Integer.valueOf(info.getMaxListeners()));
            String bitRate = this.activity.getString(R.string.metadata_bitrate, 
                    Integer.valueOf(info.getBitrate()));
            // The status block is five lines joined by the separator (status, listeners, peak,
            // maximum and bitrate), with no separator after the last.
            StringBuilder buf = new StringBuilder();
            buf.append(status);
            buf.append(sep);
            buf.append(listeners);
            buf.append(sep);
            buf.append(peak);
            buf.append(sep);
            buf.append(maximum);
            buf.append(sep);
            buf.append(bitRate);
            this.activity.trackInfoShoutcast = buf.toString();
        } else {
            // With no metadata the plain item title is used, and the status block is set to "" so
            // figures from an earlier result do not remain.
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        }
        // Stream status carries no artist, album or year, so these are reset on both paths.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // Fields must be set before clearTrackInfoScrollY, and the flag before showDialog(2).
        Radio97027.clearTrackInfoScrollY(this.activity);
        this.activity.showingTrackInfo = true;
        Radio97027.clearTrackInfoItem(this.activity);
        this.activity.showDialog(2);
    }
    
}
