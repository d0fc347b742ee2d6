/*
 * Scrolls the given ScrollView vertically to radio.trackInfoScrollY, which is read at run time
 * rather than at construction, with the horizontal position held at 0.
 */
package com.galravik.usascannerradio;

import android.widget.ScrollView;

final class ScrollToLineRunnable97033 implements Runnable {
    final Radio97033 radio;
    final ScrollView scrollView;

    ScrollToLineRunnable97033(Radio97033 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
