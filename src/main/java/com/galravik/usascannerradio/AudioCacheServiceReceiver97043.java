package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives state change callbacks from the audio cache service.
 */
public class AudioCacheServiceReceiver97043 extends BroadcastReceiver {

    /**
     * The activity that receives the cache service's state changes.
     */
    Radio97043 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
