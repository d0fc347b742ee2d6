/*
 * Links a Radio97043 to the AudioCacheService. On connect it stores the service, sets
 * serviceConnected and requests Radio97043_cache.dat. On disconnect it clears serviceConnected and
 * the pending request.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection97043 implements ServiceConnection {
	
	final Radio97043 radio;
	
	CacheServiceConnection97043(Radio97043 radioInput) {
		radio = radioInput;
	}

	@Override
	public void onServiceConnected(ComponentName arg0, IBinder arg1) {
		// Throws ClassCastException unless arg1 is a ServiceBinder holding an AudioCacheService.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) arg1).getService();
		radio.serviceConnected = true;
		radio.audioCacheService.requestLoad("Radio97043_cache.dat");
		Radio97043.showsCacheStatus();
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		// The service field is not cleared; serviceConnected reports the loss.
		radio.serviceConnected = false;
		Radio97043.clearPendingRequest(radio);
		Radio97043.showsCacheStatus();
	}
	
}
