/*
 * Receiver keeping a Radio97035 activity; onReceive matches each intent's action first against
 * SetRingtoneService's RINGTONE_SET and then against its ERROR action, with null actions matching
 * neither.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver97035 extends BroadcastReceiver {

   final Radio97035 activity;

   public SetRingtoneReceiver97035(Radio97035 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET".equals(action)) {
      } else if ("com.galravik.usascannerradio.SetRingtoneService.ERROR".equals(action)) {
      }
   }
}
