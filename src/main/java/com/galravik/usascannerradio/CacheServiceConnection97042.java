/*
 * Connects a Radio97042 to the AudioCacheService. On connect it stores the service, sets
 * cacheReady and asks it to load Radio97042_cache.dat. On disconnect it clears cacheReady and the
 * pending request, then calls showsCacheStatus.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection97042 implements ServiceConnection {
    private final Radio97042 radio;

    CacheServiceConnection97042(Radio97042 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // This cast and the next need a ServiceBinder whose service is an AudioCacheService.
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioCacheService = (AudioCacheService) binder.getService();
        radio.cacheReady = true;
        radio.audioCacheService.requestLoad("Radio97042_cache.dat");
        Radio97042.showsCacheStatus();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // audioCacheService is left set; cacheReady is what turns false.
        radio.cacheReady = false;
        Radio97042.clearPendingRequest(radio);
        Radio97042.showsCacheStatus();
    }
}
