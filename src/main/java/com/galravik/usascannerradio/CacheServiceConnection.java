/*
 * Binds the activity to the audio cache service: on connect it stores the service, marks it bound,
 * asks it to load the named cache data file and refreshes the cache status display; on disconnect
 * it clears the bound flag and the pending request.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    
    final Radio97028 activity;

    CacheServiceConnection(Radio97028 activity) {
        this.activity = activity;
    }


    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or these casts throw
        // ClassCastException.
        ServiceBinder binder = (ServiceBinder)service;
        this.activity.cacheService = (AudioCacheService)binder.getService();
        this.activity.cacheBound = true;
        this.activity.cacheService.requestLoad("Radio97028_cache.dat");
        Radio97028.showsCacheStatus();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.activity.cacheBound = false;
        // cacheBound is false before the pending request is cleared.
        Radio97028.clearPendingRequest(this.activity);
        Radio97028.showsCacheStatus();
    }
    
}
