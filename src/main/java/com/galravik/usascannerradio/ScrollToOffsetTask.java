package com.galravik.usascannerradio;

import android.widget.ScrollView;

/**
 * Restores saved scroll position in track information view.
 * 
 * <p>Scrolls the track information view vertically to the offset saved
 * in the activity.
 * 
 */
final class ScrollToOffsetTask implements Runnable {
    
    /** Reference to the parent activity. */
    final Radio97028 activity;
    
    /** ScrollView to restore scroll position for. */
    final ScrollView view;
    
    /**
     * Constructs the scroll position restoration task.
     * 
     * @param activity The parent activity
     * @param view ScrollView to restore position for
     */
    ScrollToOffsetTask(Radio97028 activity, ScrollView view) {
        this.activity = activity;
        this.view = view;
    }
    
    @Override
    public final void run() {
        // Only the vertical offset is restored; ScrollView clamps trackInfoScrollY to its content,
        // so a saved value beyond the content ends at the bottom.
        this.view.scrollTo(0, this.activity.trackInfoScrollY);
    }
    
}
