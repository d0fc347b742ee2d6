/*
 * Matches the action of each SetRingtoneService result broadcast against the RINGTONE_SET and
 * ERROR names for the Radio97041 screen; neither match changes the owner or any other state.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by Radio97041.onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, and
 * unregistered in onStop.
 */
public class SetRingtoneReceiver97041 extends BroadcastReceiver {
    final Radio97041 owner;

    public SetRingtoneReceiver97041(Radio97041 radio97041) {
        owner = radio97041;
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
