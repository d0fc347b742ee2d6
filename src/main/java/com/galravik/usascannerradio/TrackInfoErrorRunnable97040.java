/*
 * Runnable for a Radio97040 screen that removes dialog 3 and shows a long toast saying the track
 * info could not be had.
 */
package com.galravik.usascannerradio;

import android.widget.Toast;

final class TrackInfoErrorRunnable97040 implements Runnable {
    final Radio97040 radio;

    TrackInfoErrorRunnable97040(Radio97040 radio) {
        this.radio = radio;
    }

    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
