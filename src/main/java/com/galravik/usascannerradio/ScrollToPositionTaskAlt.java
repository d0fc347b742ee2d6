package com.galravik.usascannerradio;

import android.widget.ScrollView;

final class ScrollToPositionTaskAlt implements Runnable {
    private final Radio97042 radio;
    private final ScrollView view;

    ScrollToPositionTaskAlt(Radio97042 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    /**
     * Scrolls back to the saved vertical offset, keeping x at 0.
     */
    @Override
    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
