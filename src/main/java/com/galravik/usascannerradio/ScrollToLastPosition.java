/*
 * Scrolls the given ScrollView to x 0 and trackInfoScrollY, read at run time rather than when the
 * task is built.
 */
package com.galravik.usascannerradio;

import android.widget.ScrollView;

final class ScrollToLastPosition implements Runnable {
    final Radio97030 radio;
    final ScrollView scrollView;

    ScrollToLastPosition(Radio97030 r, ScrollView sv) {
        radio = r;
        scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
