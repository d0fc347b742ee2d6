/*
 * Runnable for a Radio97037 screen that removes dialog 3 and shows a long toast saying the track
 * info could not be had.
 */
package com.galravik.usascannerradio;

import android.widget.Toast;

final class TrackInfoErrorRunnable97037 implements Runnable {
    final Radio97037 radio;

    TrackInfoErrorRunnable97037(Radio97037 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
