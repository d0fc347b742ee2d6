/*
 * Blinks Radio97032's timeCurrent view: each run() sets visibility from flag, then inverts flag.
 */
package com.galravik.usascannerradio;

final class BlinkRunnable97032
    implements Runnable
{
    final Radio97032 radio;

    BlinkRunnable97032(Radio97032 radio97032)
    {
        super();
        radio = radio97032;
    }

    public final void run()
    {
        if(radio.timeCurrent != null)
        {
            if(radio.flag)
                radio.timeCurrent.setVisibility(0);
            else
                radio.timeCurrent.setVisibility(4);
            // Inverting makes the next run do the opposite; a null view skips both steps.
            radio.flag = !radio.flag;
        }
    }
}
