/*
 * Receiver tied to a Radio97030 activity whose onReceive checks an intent's action against
 * SetRingtoneService's RINGTONE_SET and ERROR actions in turn.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver97030 extends BroadcastReceiver {
	final Radio97030 activity;
	
	public SetRingtoneReceiver97030(Radio97030 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Literal-first equals returns false for a null action instead of throwing.
		if ("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET".equals(action))
			;
		else if ("com.galravik.usascannerradio.SetRingtoneService.ERROR".equals(action))
			;
	}
}
