/*
 * Binds Radio97027 to the audio cache service. On connect it stores the service, sets
 * audioCacheBound, requests a load of the cache file Radio97027_cache.dat and refreshes the cache
 * status. On disconnect it clears audioCacheBound and the pending request, then refreshes the
 * status again.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection implements ServiceConnection {
    
    final Radio97027 activity;

    AudioCacheConnection(Radio97027 activity) {
        this.activity = activity;
    }


    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        this.activity.audioCacheService = (AudioCacheService)binder.getService();
        this.activity.audioCacheBound = true;
        this.activity.audioCacheService.requestLoad("Radio97027_cache.dat");
        Radio97027.showsCacheStatus();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.activity.audioCacheBound = false;
        // audioCacheBound is false before the pending request is cleared.
        Radio97027.clearPendingRequest(this.activity);
        Radio97027.showsCacheStatus();
    }
    
}
