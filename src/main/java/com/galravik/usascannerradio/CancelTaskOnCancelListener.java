package com.galravik.usascannerradio;

import android.content.DialogInterface;

/**
 * Handles dialog cancellation to stop ongoing track info loading.
 * 
 * <p>Called when the track info loading dialog is cancelled. Cancels the
 * active track info task if running, resets the pending track info state
 * and closes the loading dialog.
 * 
 */
final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    
    /** Reference to the parent activity. */
    final Radio97027 activity;
    
    /**
     * Constructs the cancel listener.
     * 
     * @param activity The parent activity
     */
    CancelTaskOnCancelListener(Radio97027 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no current task nothing is done, not even removing dialog 3.
        if (this.activity.currentTask != null) {
            // Passing true lets the task's thread be interrupted if it is already running;
            // currentTask itself is not cleared here.
            this.activity.currentTask.cancel(true);
            Radio97027.clearTrackInfoItem(this.activity);
            Radio97027.clearInfoTask(this.activity);
            this.activity.removeDialog(3);
        }
    }
    
}
