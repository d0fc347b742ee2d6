/*
 * Runnable that scrolls the given ScrollView to the radio's saved trackInfoScrollY. The value is
 * read when run, not when built, and the horizontal offset stays 0.
 */
package com.galravik.usascannerradio;

import android.widget.ScrollView;

final class ScrollPositionRunnable implements Runnable {
    final Radio97040 radio;
    final ScrollView scrollView;

    ScrollPositionRunnable(Radio97040 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
