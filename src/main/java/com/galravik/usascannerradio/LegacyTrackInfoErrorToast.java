/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, leaving
 * track-info fields unchanged.
 */
package com.galravik.usascannerradio;

import android.widget.Toast;

final class LegacyTrackInfoErrorToast implements Runnable {
    final Radio97029 radio;

    LegacyTrackInfoErrorToast(Radio97029 r) {
        radio = r;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
