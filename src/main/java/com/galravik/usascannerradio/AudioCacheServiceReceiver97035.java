/*
 * Broadcast receiver for Radio97035; any intent it gets, of any action, makes it refresh the cache
 * status.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver97035 extends BroadcastReceiver {

   Radio97035 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
      Radio97035.showsCacheStatus();
   }
}
