package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast receiver associated with a Radio97042 through owner.
 */
public class AudioCacheServiceReceiver97042 extends BroadcastReceiver {
    Radio97042 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
