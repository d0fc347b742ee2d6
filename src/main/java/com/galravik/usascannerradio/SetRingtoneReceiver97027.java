/*
 * Broadcast receiver bound to a Radio97027 activity that sorts each intent's action into a
 * ringtone-set result or an error from SetRingtoneService.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver97027 extends BroadcastReceiver {
	final Radio97027 activity;

	public SetRingtoneReceiver97027(Radio97027 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean isError;
		// Equals on the literal keeps a null action from throwing; null and unknown actions leave
		// isError false, like RINGTONE_SET.
		if ("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET".equals(action)) {
			isError = false;
		} else if ("com.galravik.usascannerradio.SetRingtoneService.ERROR".equals(action)) {
			isError = true;
		}
		else
		{
			isError = false;
		}
	}
}
