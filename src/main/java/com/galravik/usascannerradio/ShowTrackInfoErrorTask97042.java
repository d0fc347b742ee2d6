/*
 * Runnable that removes dialog 3 from the Radio97042 screen, then shows a long toast saying track
 * info could not be retrieved.
 */
package com.galravik.usascannerradio;

import android.widget.Toast;

final class ShowTrackInfoErrorTask97042 implements Runnable {
    private final Radio97042 radio;

    ShowTrackInfoErrorTask97042(Radio97042 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
