package com.galravik.usascannerradio;

import android.content.DialogInterface;

/**
 * Clears the showing info flag when the info dialog is cancelled.
 * 
 * <p>Called when the info dialog is cancelled (e.g., back button).
 * Resets the showing info flag.
 * 
 */
final class TrackInfoCancelListener97027 implements DialogInterface.OnCancelListener {
    
    /** Reference to the parent activity. */
    final Radio97027 activity;
    
    /**
     * Constructs the cancellation handler.
     * 
     * @param activity The parent activity
     */
    TrackInfoCancelListener97027(Radio97027 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        // A cancel, such as the back key, does not run the button listener, so the flag is cleared
        // here too.
        this.activity.showingTrackInfo = false;
    }
    
}
