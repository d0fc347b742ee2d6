/*
 * Broadcast receiver holding a Radio97029 activity; for each intent it tests the action against
 * SetRingtoneService's RINGTONE_SET action and, only when that fails, against its ERROR action.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver97029 extends BroadcastReceiver {

    final Radio97029 activity;

    public SetRingtoneReceiver97029(Radio97029 radio97029) {

        super();

        activity = radio97029;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (!"com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET".equals(action)) {

            "com.galravik.usascannerradio.SetRingtoneService.ERROR".equals(action);

        }

    }

}
