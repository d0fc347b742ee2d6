/*
 * Hooks a Radio97032 to the AudioCacheService. On connect it stores the service in cacheService,
 * sets serviceReady and requests Radio97032_cache.dat. On disconnect it clears serviceReady; each
 * callback ends with showsCacheStatus.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection97032
    implements ServiceConnection
{
    final Radio97032 radio;

    CacheServiceConnection97032(Radio97032 radio97032)
    {
        super();
        radio = radio97032;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The casts require a ServiceBinder carrying an AudioCacheService; anything else throws
        // ClassCastException.
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.serviceReady = true;
        radio.cacheService.requestLoad("Radio97032_cache.dat");
        Radio97032.showsCacheStatus();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Losing the cache service also drops the pending cache request.
        radio.serviceReady = false;
        // The service field is left as it is, so serviceReady is what reports the disconnect.
        Radio97032.clearPendingRequest(radio);
        Radio97032.showsCacheStatus();
    }
}
