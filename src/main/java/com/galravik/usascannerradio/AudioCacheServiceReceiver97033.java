package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cache broadcast receiver for the station screen. It takes no action on any intent.
 */
public class AudioCacheServiceReceiver97033 extends BroadcastReceiver {

    Radio97033 radio;

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	// Cache broadcasts need no handling here.
    }
}
