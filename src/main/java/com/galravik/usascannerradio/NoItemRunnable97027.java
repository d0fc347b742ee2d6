package com.galravik.usascannerradio;

import android.widget.Toast;

/**
 * Handles track info loading failure and displays error notification.
 * 
 * <p>Called when track information cannot be retrieved for the selected item.
 * Removes the loading dialog and shows a toast notification informing
 * the user that track info is unavailable.
 * 
 */
final class NoItemRunnable97027 implements Runnable {
    
    /** Reference to the parent activity. */
    final Radio97027 activity;
    
    /**
     * Constructs the error handling task.
     * 
     * @param activity The parent activity
     */
    NoItemRunnable97027(Radio97027 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        // Only dialog 3 is removed; pending info and showingTrackInfo are left as they are, and no
        // info dialog opens.
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 
                Toast.LENGTH_LONG).show();
    }
    
}
