/*
 * Receives SetRingtoneService's result broadcasts, ringtone set or error, for Radio97032. Both
 * branches are empty, so neither result changes the screen. The activity registers the receiver in
 * onStart and unregisters it in onStop.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio97032 activity;
	
	public SetRingtoneReceiver(Radio97032 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action;
		action = intent.getAction();
		
		if ("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.galravik.usascannerradio.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
