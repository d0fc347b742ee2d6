package com.galravik.usascannerradio;

/**
 * Displays track information dialog with basic item data.
 * 
 * <p>Removes the loading dialog, fills the dialog fields with the item's
 * title and description only, sets the showing info flag and displays
 * the dialog.
 * 
 */
final class LoadErrorRunnable implements Runnable {
    
    /** Reference to the parent activity. */
    final Radio97027 activity;
    
    /** Audio item with track information. */
    final AudioItem item;
    
    /**
     * Constructs the track info display task.
     * 
     * @param activity The parent activity
     * @param item Audio item with track information
     */
    LoadErrorRunnable(Radio97027 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Radio97027.clearInfoTask(this.activity);
        // Here clearTrackInfoItem runs before the fields are set, whereas the metadata and
        // track info callbacks call it after clearTrackInfoScrollY.
        Radio97027.clearTrackInfoItem(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        // All tag and stream fields are blanked so nothing from a previous item remains.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Radio97027.clearTrackInfoScrollY(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
    
}
