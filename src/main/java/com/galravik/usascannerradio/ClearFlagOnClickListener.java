package com.galravik.usascannerradio;

import android.content.DialogInterface;

/**
 * Clears the showing info flag when an info dialog button is clicked.
 * 
 * <p>Resets the showing info flag when a button of the info dialog
 * is clicked.
 * 
 */
final class ClearFlagOnClickListener implements DialogInterface.OnClickListener {
    
    /** Reference to the parent activity. */
    final Radio97028 activity;
    
    /**
     * Constructs the button click handler.
     * 
     * @param activity The parent activity
     */
    ClearFlagOnClickListener(Radio97028 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag regardless of "which"; cancels do not come here and need
        // their own listener.
        this.activity.showingTrackInfo = false;
    }
    
}
