package com.galravik.usascannerradio;

import android.view.View;

/**
 * Handles the blinking animation for current time display.
 * 
 * <p>Toggles visibility of the current time view on each invocation
 * to create a blinking effect.
 * 
 */
final class BlinkRunnable97029 implements Runnable {
    
    /** Reference to the parent activity. */
    final Radio97029 activity;
    
    /**
     * Constructs the blink animation task.
     * 
     * @param activity The parent activity
     */
    BlinkRunnable97029(Radio97029 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            // Shows the view when alternateFlag is true and hides it otherwise, then flips the
            // flag, so each run alternates. INVISIBLE keeps layout space; this task does not
            // repost itself.
            if (this.activity.alternateFlag) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.alternateFlag = 
                    !this.activity.alternateFlag ? true : false;
        }
    }
    
}
