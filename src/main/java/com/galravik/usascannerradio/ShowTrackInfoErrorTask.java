/*
 * Runnable that removes dialog 3, then shows a long toast with the unable_to_get_track_info string
 * in the radio activity's context.
 */
package com.galravik.usascannerradio;

import android.widget.Toast;

final class ShowTrackInfoErrorTask implements Runnable {
    private final Radio97041 radio;

    ShowTrackInfoErrorTask(Radio97041 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
