/*
 * Receives the ringtone service's result broadcasts on behalf of a Radio97039 screen, which the
 * constructor stores in a final field for the receiver's lifetime.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver97039 extends BroadcastReceiver
{

    /**
     * Set once in the constructor and never reassigned.
     */
    final Radio97039	activity;

    public SetRingtoneReceiver97039(Radio97039 activity)
    {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // The action is compared against the service's RINGTONE_SET and ERROR strings by equals on
        // the constant, so an intent without an action matches neither and does not throw.
        if ("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.galravik.usascannerradio.SetRingtoneService.ERROR".equals(action))
        {
        }
    }

}
