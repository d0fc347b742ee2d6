/*
 * Broadcast receiver tied to a Radio97030 through activity; onReceive takes no action on any
 * intent.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver97030 extends BroadcastReceiver {
	Radio97030 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
