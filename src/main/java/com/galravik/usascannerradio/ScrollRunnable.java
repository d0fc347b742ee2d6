/*
 * Scrolls the given ScrollView to x 0 and the Radio97034's trackInfoScrollY, read each time it
 * runs rather than at construction.
 */
package com.galravik.usascannerradio;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Radio97034 radio;
    final ScrollView scrollView;

    ScrollRunnable(Radio97034 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
