/*
 * Binds the radio screen to the cache service: on connect it stores the service, sets the bound
 * flag, asks the service to load this screen's cache file and refreshes the cache status display;
 * on disconnect it clears the bound flag and the pending request.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * UI-side ServiceConnection. When it connects to the AudioCacheService, it tells the service to
 * load the cache file.
 */
final class Radio97035CacheConnection implements ServiceConnection
{
    final Radio97035 radio;

    Radio97035CacheConnection(Radio97035 radio97035)
    {
        radio = radio97035;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheServiceBound = true;
        // The file name belongs to this screen, so its cache data is kept apart from the file
        // Radio97036 loads.
        radio.cacheService.requestLoad("Radio97035_cache.dat");
        Radio97035.showsCacheStatus();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheServiceBound = false;
        Radio97035.clearPendingRequest(radio);
        Radio97035.showsCacheStatus();
    }
}
