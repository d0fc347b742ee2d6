package com.galravik.usascannerradio;

import android.view.View;

/**
 * Blinking animation for the current track time indicator.
 * 
 * <p>Toggles visibility of the current time display on each invocation,
 * creating a blinking effect.
 * 
 */
final class BlinkRunnable implements Runnable {
    
    /** Reference to the parent activity. */
    final Radio97028 activity;
    
    /**
     * Constructs the blink animation handler.
     * 
     * @param activity The parent activity
     */
    BlinkRunnable(Radio97028 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        if (this.activity.timeCurrentView != null) {
            // Visibility follows cacheEnabled, then the flag flips, so successive runs alternate
            // shown and hidden. INVISIBLE keeps the view's space; this task never reposts itself.
            if (this.activity.pendingBind) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.activity.pendingBind = 
                    !this.activity.pendingBind ? true : false;
        }
    }
    
}
