/*
 * Receiver holding a Radio97033 activity; onReceive compares each intent's action with
 * SetRingtoneService's RINGTONE_SET action, then with its ERROR action.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver97033 extends BroadcastReceiver {

    final Radio97033 radio;

    public SetRingtoneReceiver97033(Radio97033 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Calling equals on the literal makes a null action fall through both branches without an
        // exception.
        if ("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET".equals(action)) { //$NON-NLS-1$
        }
        else if ("com.galravik.usascannerradio.SetRingtoneService.ERROR".equals(action)) { //$NON-NLS-1$
        }
    }
}
