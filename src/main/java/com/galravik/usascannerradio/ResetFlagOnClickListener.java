package com.galravik.usascannerradio;

import android.content.DialogInterface;

/**
 * Handles dialog button click to reset the showing track info flag.
 * 
 * <p>Called when the user clicks a button in the track info dialog.
 * Resets the flag tracking if the dialog is being shown.
 * 
 */
final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
    
    /** Reference to the parent activity. */
    final Radio97027 activity;
    
    /**
     * Constructs the dialog click handler.
     * 
     * @param activity The parent activity
     */
    ResetFlagOnClickListener(Radio97027 activity) {
        this.activity = activity;
    }
    
    /**
     * Runs for every button whatever "which" is; clearing showingTrackInfo stops the activity
     * treating the closed dialog as still showing.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
    
}
