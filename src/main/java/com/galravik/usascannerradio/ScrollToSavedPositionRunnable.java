/*
 * Scrolls the given ScrollView vertically to Radio97037's trackInfoScrollY, keeping the horizontal
 * offset at 0.
 */
package com.galravik.usascannerradio;

import android.widget.ScrollView;

final class ScrollToSavedPositionRunnable implements Runnable {
    final ScrollView view;
    final Radio97037 radio;

    ScrollToSavedPositionRunnable(Radio97037 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        // The field is read at run time, so a value changed after posting is the one applied.
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
