/*
 * Closes dialog 3 and shows a long toast saying the track info could not be obtained, with the
 * activity as context.
 */
package com.galravik.usascannerradio;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable97033 implements Runnable {
    final Radio97033 radio;

    ShowTrackInfoErrorRunnable97033(Radio97033 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
