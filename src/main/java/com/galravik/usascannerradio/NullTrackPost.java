/*
 * When no track info can be had on Radio97034, removes dialog 3 and shows a long
 * unable_to_get_track_info toast.
 */
package com.galravik.usascannerradio;

import android.widget.Toast;

final class NullTrackPost implements Runnable {
    final Radio97034 radio;

    NullTrackPost(Radio97034 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
