package com.galravik.usascannerradio;

import android.widget.Toast;

/**
 * Task to run on the UI thread that shows an error toast when track info cannot be obtained.
 */
final class Radio97036TrackInfoErrorTask implements Runnable
{
    final Radio97036 radio;

    Radio97036TrackInfoErrorTask(Radio97036 radio97036)
    {
        radio = radio97036;
    }

    /**
     * Closes dialog 3 and reports the failure. The info dialog is not opened.
     */
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
