package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Accepts cache broadcasts but takes no action on any of them.
 */
public class AudioCacheServiceReceiver97039 extends BroadcastReceiver
{

    Radio97039	activity;

    /*
     * (non-Javadoc)
     * @see
     * android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts need no handling in this activity.
    }

}
