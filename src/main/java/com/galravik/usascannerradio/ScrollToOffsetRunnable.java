package com.galravik.usascannerradio;

import android.widget.ScrollView;

/**
 * Scrolls track info view to saved scroll position.
 * 
 * <p>Scrolls the track info ScrollView vertically to the position
 * saved in the activity.
 * 
 */
final class ScrollToOffsetRunnable implements Runnable {
    
    /** Reference to the parent activity. */
    final Radio97027 activity;
    
    /** ScrollView to restore scroll position. */
    final ScrollView view;
    
    /**
     * Constructs the scroll restoration task.
     * 
     * @param activity The parent activity
     * @param view ScrollView to restore position
     */
    ScrollToOffsetRunnable(Radio97027 activity, ScrollView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        // Horizontal offset is always 0; ScrollView.scrollTo clamps trackInfoScrollY to the
        // scrollable range, so a value past the content end lands at the bottom.
        this.view.scrollTo(0, this.activity.trackInfoScrollY);
    }
    
}
