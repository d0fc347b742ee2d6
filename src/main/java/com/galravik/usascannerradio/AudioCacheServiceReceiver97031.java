package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Receiver for intents broadcast by the AudioCacheService. It takes no action.
 */
public class AudioCacheServiceReceiver97031 extends BroadcastReceiver {
  Radio97031 activity;

  /**
   * Runs on the main thread for each broadcast it is registered for.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
