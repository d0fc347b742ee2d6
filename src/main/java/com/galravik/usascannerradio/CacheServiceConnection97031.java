/*
 * Connects a Radio97031 to the AudioCacheService. On connect it stores the service, sets
 * serviceReady, requests a load of Radio97031_cache.dat and then calls showsCacheStatus; on
 * disconnect it clears serviceReady.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection97031
    implements ServiceConnection
{
     Radio97031 radio;
     CacheServiceConnection97031(Radio97031 radio)
    {
		this.radio = radio;
	}

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or the casts
        // throw.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.serviceReady = true;
        radio.audioCacheService.requestLoad("Radio97031_cache.dat");
        Radio97031.showsCacheStatus();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Losing the cache service also drops the pending cache request.
        radio.serviceReady = false;
        // Only the flag and request are reset; audioCacheService keeps its last value.
        Radio97031.clearPendingRequest(radio);
        Radio97031.showsCacheStatus();
    }
}
