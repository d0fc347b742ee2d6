/*
 * Broadcast receiver for a Radio97034 screen; every intent it receives, whatever its action,
 * refreshes that screen's cache status display.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver97034 extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Radio97034.showsCacheStatus();
    }
    Radio97034 activity;
}
