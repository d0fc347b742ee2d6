/*
 * Scrolls the given ScrollView vertically to radio.scrollOffset, which is read at run time rather
 * than at construction, with the horizontal position held at 0.
 */
package com.galravik.usascannerradio;

import android.widget.ScrollView;

final class ScrollToLineRunnable97032 implements Runnable {
    final Radio97032 radio;
    final ScrollView scrollView;

    ScrollToLineRunnable97032(Radio97032 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.scrollOffset);
    }
}
