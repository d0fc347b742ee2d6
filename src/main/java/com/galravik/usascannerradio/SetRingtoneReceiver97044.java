/*
 * Receives result broadcasts from the ringtone service for a Radio97044 screen, which is held in a
 * final field set by the constructor.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver97044 extends BroadcastReceiver {
    final Radio97044 activity;

    public SetRingtoneReceiver97044(final Radio97044 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The literal-first equals keeps a null action from throwing; null is treated as an action
        // other than RINGTONE_SET.
        if (!"com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.galravik.usascannerradio.SetRingtoneService.ERROR".equals(action);
        }
    }
}
