/*
 * Each run flips the current-time view between visible and invisible, using trackChangePending as
 * the toggle; it does nothing while that view is null.
 */
package com.galravik.usascannerradio;

import android.view.View;

final class BlinkVisibilityTask implements Runnable {
    final Radio97030 radio;

    BlinkVisibilityTask(Radio97030 r) {
        radio = r;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            // A true flag shows the view, false hides it.
            if (radio.trackChangePending) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.trackChangePending = !radio.trackChangePending;
        }
    }
}
