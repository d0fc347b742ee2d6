/*
 * Scrolls the given ScrollView to x 0 and the Radio97042's trackInfoScrollY, read each time it
 * runs, not at construction.
 */
package com.galravik.usascannerradio;

import android.widget.ScrollView;

final class ScrollToPositionTask97042 implements Runnable {
    private final Radio97042 radio;
    private final ScrollView view;

    ScrollToPositionTask97042(Radio97042 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
