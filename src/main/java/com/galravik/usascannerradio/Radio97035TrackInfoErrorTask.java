package com.galravik.usascannerradio;

import android.widget.Toast;

/**
 * Task to run on the UI thread that shows an error toast when track info cannot be obtained.
 */
final class Radio97035TrackInfoErrorTask implements Runnable
{
    final Radio97035 radio;

    Radio97035TrackInfoErrorTask(Radio97035 radio97035)
    {
        radio = radio97035;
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
