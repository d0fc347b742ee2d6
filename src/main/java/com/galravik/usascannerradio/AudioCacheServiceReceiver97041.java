/*
 * Broadcast receiver tied to a Radio97041 through owner; its onReceive takes no action on intents.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver97041 extends BroadcastReceiver {
    Radio97041 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
