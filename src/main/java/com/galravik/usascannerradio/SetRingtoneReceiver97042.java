/*
 * Matches the action of each SetRingtoneService result broadcast against the RINGTONE_SET and
 * ERROR names for the Radio97042 screen; neither match changes the owner or any other state.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by Radio97042.onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, and
 * unregistered in onStop.
 */
public class SetRingtoneReceiver97042 extends BroadcastReceiver {
    final Radio97042 owner;

    public SetRingtoneReceiver97042(Radio97042 radio97042) {
        owner = radio97042;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null action matches neither name, because equals is called on the constant string.
        if (!"com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.galravik.usascannerradio.SetRingtoneService.ERROR".equals(action);
        }
    }
}
