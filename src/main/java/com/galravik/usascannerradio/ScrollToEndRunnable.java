/*
 * Scrolls the given ScrollView to x 0 and the Radio97038's trackInfoScrollY, read each time it
 * runs, not when constructed.
 */
package com.galravik.usascannerradio;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable {
    final ScrollView view;
    final Radio97038 radio;

    ScrollToEndRunnable(Radio97038 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
