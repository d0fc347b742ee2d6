package com.galravik.usascannerradio;

/**
 * Handles track information callback for playlist items.
 * 
 * <p>Called when track information is retrieved for a specific playlist item.
 * Updates the track info dialog with the new information, applies the data
 * to the UI and displays the dialog.
 * 
 */
final class TrackInfoCallback implements TrackInfoListener {
    
    /** Reference to the parent activity. */
    final Radio97028 activity;
    
    /** Audio item for which track info was requested. */
    final AudioItem item;
    
    /**
     * Constructs the track info callback.
     * 
     * @param activity The parent activity
     * @param item Audio item for which track info was requested
     */
    TrackInfoCallback(Radio97028 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed and pending info cleared before any field is filled.
        this.activity.removeDialog(3);
        Radio97028.clearInfoTask(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null info still opens the dialog, showing title and description only.
        if (info != null) {
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // Cleared so stream metadata from an earlier dialog is not shown beside track tags.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // Views are applied and the flag set before showDialog(2).
        Radio97028.clearTrackInfoScrollY(this.activity);
        this.activity.showingTrackInfo = true;
        Radio97028.clearTrackInfoItem(this.activity);
        this.activity.showDialog(2);
    }
    
}
