/*
 * Keeps the Radio97031 activity given at construction and, per intent, compares the action with
 * RINGTONE_SET first and with ERROR only when that comparison fails.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Receiver for intents broadcast by the SetRingtoneService. It takes no action.
 */
public class SetRingtoneReceiver97031 extends BroadcastReceiver {
  final Radio97031 activity;

  public SetRingtoneReceiver97031(Radio97031 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // A null action cannot throw here because equals is called on the literal.
    if (!"com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.galravik.usascannerradio.SetRingtoneService.ERROR".equals(action);
    }
  }
}
