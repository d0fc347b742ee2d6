/*
 * Blinks Radio97031's current-time view: each run() shows it when flagH is true and hides it when
 * false.
 */
package com.galravik.usascannerradio;

import android.view.View;

final class BlinkRunnable97031
    implements Runnable
{
     Radio97031 radio;
     BlinkRunnable97031(Radio97031 radio)
    {
		this.radio = radio;
	}

    public final void run()
    {
        if(radio.timeCurrentView != null)
        {
            if(radio.flagH == true){
                radio.timeCurrentView.setVisibility(View.VISIBLE);
			}
            if(radio.flagH == false){
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
            // Flipping after each change makes successive runs alternate; nothing toggles while
            // the view is null.
            radio.flagH = !radio.flagH;
        }
    }
}
