/*
 * Runnable that scrolls the given ScrollView to the radio's trackInfoScrollY, always keeping the
 * horizontal offset at 0.
 */
package com.galravik.usascannerradio;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
    private final Radio97041 radio;
    private final ScrollView view;

    ScrollToPositionTask(Radio97041 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
