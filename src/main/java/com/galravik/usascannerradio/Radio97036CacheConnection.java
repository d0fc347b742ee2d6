/*
 * Binds the radio screen to the cache service: on connect it stores the service, sets cacheBound,
 * asks the service to load this screen's cache file and refreshes the cache status; on disconnect
 * it clears cacheBound and the pending request.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * UI-side ServiceConnection. When it connects to the AudioCacheService, it tells the service to
 * load the cache file.
 */
final class Radio97036CacheConnection implements ServiceConnection
{
    final Radio97036 radio;

    Radio97036CacheConnection(Radio97036 radio97036)
    {
        radio = radio97036;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheBound = true;
        // The file name belongs to this screen, so its cache data is kept apart from the file
        // Radio97035 loads.
        radio.cacheService.requestLoad("Radio97036_cache.dat");
        Radio97036.showsCacheStatus();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheBound = false;
        Radio97036.clearPendingRequest(radio);
        Radio97036.showsCacheStatus();
    }
}
