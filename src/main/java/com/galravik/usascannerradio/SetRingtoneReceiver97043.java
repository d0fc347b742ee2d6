/*
 * Holds the Radio97043 screen it was built for and sorts incoming intents by action against the
 * ringtone service's two result actions.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives state change callbacks from the ringtone service.
 */
public class SetRingtoneReceiver97043 extends BroadcastReceiver {

    final Radio97043 activity;

    public SetRingtoneReceiver97043(Radio97043 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null action is safe here because equals is called on the literal, and it matches
        // neither branch.
        if ("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.galravik.usascannerradio.SetRingtoneService.ERROR".equals(action)) {
        }
    }

}
