/*
 * Scrolls the given ScrollView to x 0 and trackInfoScrollY, read at run time rather than when the
 * task is built.
 */
package com.galravik.usascannerradio;

import android.widget.ScrollView;

final class LegacyScrollToLastPosition implements Runnable {
    final Radio97029 radio;
    final ScrollView scrollView;

    LegacyScrollToLastPosition(Radio97029 r, ScrollView sv) {
        radio = r;
        scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
