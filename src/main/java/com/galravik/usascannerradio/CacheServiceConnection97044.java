/*
 * Hooks a Radio97044 to the AudioCacheService. On connect it stores the service, sets serviceReady
 * and requests Radio97044_cache.dat. On disconnect it clears serviceReady and the pending request.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection97044 implements ServiceConnection {
	
	final Radio97044 radio;
	
	CacheServiceConnection97044(Radio97044 radioInput) {
		radio = radioInput;
	}

	@Override
	public void onServiceConnected(ComponentName arg0, IBinder arg1) {
		// arg1 must be a ServiceBinder carrying an AudioCacheService, or the casts throw.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) arg1).getService();
		radio.serviceReady = true;
		radio.audioCacheService.requestLoad("Radio97044_cache.dat");
		Radio97044.showsCacheStatus();
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		// audioCacheService keeps its last value; only serviceReady changes.
		radio.serviceReady = false;
		Radio97044.clearPendingRequest(radio);
		Radio97044.showsCacheStatus();
	}
	
}
