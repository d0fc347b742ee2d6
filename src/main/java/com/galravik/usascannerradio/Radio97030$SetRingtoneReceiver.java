package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for the ringtone service's success and error broadcasts. Neither branch takes any
 * action.
 */
public class Radio97030$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio97030 activity;
	
	public Radio97030$SetRingtoneReceiver(Radio97030 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET".equals(action))
			;
		else if ("com.galravik.usascannerradio.SetRingtoneService.ERROR".equals(action))
			;
	}
}
