/*
 * Scrolls the given ScrollView to the saved vertical offset trackInfoScrollY, read when the task
 * runs rather than when it is created, keeping the horizontal offset at 0.
 */
package com.galravik.usascannerradio;

import android.widget.ScrollView;

/**
 * Task to scroll the track info screen.
 */
final class Radio97035ScrollTask implements Runnable
{
    final Radio97035 radio;

    final ScrollView scrollView;

    Radio97035ScrollTask(Radio97035 radio97035, ScrollView scrollview)
    {
        radio = radio97035;
        scrollView = scrollview;
    }

    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
