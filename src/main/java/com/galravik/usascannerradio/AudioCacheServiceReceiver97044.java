/*
 * Broadcast receiver tied to a Radio97044 through activity; its onReceive takes no action on
 * intents.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver97044 extends BroadcastReceiver {
    Radio97044 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
