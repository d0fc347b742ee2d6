/*
 * Broadcast receiver tied to a Radio97029 screen through activity; its onReceive takes no action.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver97029 extends BroadcastReceiver {

    Radio97029 activity;

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
