/*
 * Scrolls the given ScrollView vertically to the radio's trackInfoScrollY, which is read when
 * run() executes rather than when the object is built.
 */
package com.galravik.usascannerradio;

import android.widget.ScrollView;

final class ScrollToRunnable
    implements Runnable
{
     Radio97031 radio;
     ScrollView view;
     ScrollToRunnable(Radio97031 radio, ScrollView view)
    {
        this.radio = radio;
		this.view = view;
    }

    public final void run()
    {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
