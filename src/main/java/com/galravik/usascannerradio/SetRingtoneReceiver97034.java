/*
 * Receiver for a Radio97034 activity that tests each intent's action against SetRingtoneService's
 * RINGTONE_SET action and, when that fails, against its ERROR action.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver97034 extends BroadcastReceiver
{

    public SetRingtoneReceiver97034(Radio97034 radio97034Activity)
    {
        super();
        activity = radio97034Activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET".equals(action))
            "com.galravik.usascannerradio.SetRingtoneService.ERROR".equals(action);
    }

    /**
     * Declared after the methods, but as a final field it is still assigned exactly once, in the
     * constructor.
     */
    final Radio97034 activity;
}
