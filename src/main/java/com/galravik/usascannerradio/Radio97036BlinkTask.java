package com.galravik.usascannerradio;

import android.view.View;

/**
 * Task that causes the time view to "blink" on and off.
 */
final class Radio97036BlinkTask implements Runnable
{
    final Radio97036 radio;

    Radio97036BlinkTask(Radio97036 radio97036)
    {
        radio = radio97036;
    }

    public final void run()
    {
        if(radio.timeView != null)
        {
            // Here suppressErrors acts as the blink flag: the view shows its value, then it flips.
            if(radio.suppressErrors)
                radio.timeView.setVisibility(View.VISIBLE);
            else
                radio.timeView.setVisibility(View.INVISIBLE);
            radio.suppressErrors = !radio.suppressErrors;
        }
    }
}
