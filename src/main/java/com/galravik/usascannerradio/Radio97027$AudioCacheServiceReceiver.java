package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts and takes no action for any of them.
 */
public class Radio97027$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio97027 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling on this screen.
	}
}
