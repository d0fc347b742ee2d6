/*
 * Broadcast receiver for Radio97036; any intent it gets, of any action, makes it refresh the cache
 * status.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver97036 extends BroadcastReceiver {

   Radio97036 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
      Radio97036.showsCacheStatus();
   }
}
