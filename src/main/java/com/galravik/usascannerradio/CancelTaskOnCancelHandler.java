package com.galravik.usascannerradio;

import android.content.DialogInterface;

/**
 * Handles cancellation of track information requests.
 * 
 * <p>Cancels the current async task when the loading dialog is cancelled,
 * resets the pending track info state and removes the loading dialog.
 * 
 */
final class CancelTaskOnCancelHandler implements DialogInterface.OnCancelListener {
    
    /** Reference to the parent activity. */
    final Radio97028 activity;
    
    /**
     * Constructs the cancellation handler.
     * 
     * @param activity The parent activity
     */
    CancelTaskOnCancelHandler(Radio97028 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Nothing happens without a current task, not even removing dialog 3.
        if (this.activity.currentTask != null) {
            // Passing true allows interrupting the task's thread if it is running; currentTask
            // itself is not cleared here.
            this.activity.currentTask.cancel(true);
            Radio97028.clearTrackInfoItem(this.activity);
            Radio97028.clearInfoTask(this.activity);
            this.activity.removeDialog(3);
        }
    }
    
}
