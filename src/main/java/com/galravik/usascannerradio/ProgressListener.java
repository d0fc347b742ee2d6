package com.galravik.usascannerradio;

import android.view.View;

/**
 * Blinking animation for the current track time indicator.
 * 
 * <p>Toggles visibility of the current time display on each invocation,
 * creating a blinking effect.
 * 
 */
final class ProgressListener implements Runnable {
    
    /** Reference to the parent activity. */
    final Radio97027 activity;
    
    /**
     * Constructs the blink animation handler.
     * 
     * @param activity The parent activity
     */
    ProgressListener(Radio97027 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            // Visibility follows cacheEnabled, then the flag flips, so successive runs alternate
            // shown and hidden. INVISIBLE keeps the view's space; this task never reposts itself.
            if (this.activity.headerFlag) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.headerFlag = 
                    !this.activity.headerFlag ? true : false;
        }
    }
    
}
