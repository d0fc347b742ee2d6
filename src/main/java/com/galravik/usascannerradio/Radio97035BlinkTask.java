/*
 * Each run flips the radio's time view between visible and invisible, using the shared
 * blinkVisible flag as its only state, so repeated runs make the time blink; a null timeView skips
 * the run.
 */
package com.galravik.usascannerradio;

import android.view.View;

/**
 * Task that causes the time view to "blink" on and off.
 */
final class Radio97035BlinkTask implements Runnable
{
    final Radio97035 radio;

    Radio97035BlinkTask(Radio97035 radio97035)
    {
        radio = radio97035;
    }

    public final void run()
    {
        if(radio.timeView != null)
        {
            if(radio.blinkVisible)
                radio.timeView.setVisibility(View.VISIBLE);
            else
                radio.timeView.setVisibility(View.INVISIBLE);
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
