package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding for the activity; cacheReady is true only between connect and
 * disconnect.
 */
final class CacheServiceConnection97029 implements ServiceConnection {
    
    final Radio97029 activity;
    
    CacheServiceConnection97029(Radio97029 activity) {
        this.activity = activity;
    }
    
    /**
     * Called when connection to the AudioCacheService is established.
     * 
     * <p>Sets cache service instance and readiness flag for cache operations,
     * then asks the service to load this activity's cache file.
     * 
     * @param name Component ID of the service
     * @param binder Binder interface for cache service access
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        ServiceBinder sb = (ServiceBinder)binder;
        this.activity.cacheService = (AudioCacheService)sb.getService();
        this.activity.cacheReady = true;
        // The file name carries this activity's class name, so each activity loads its own cache
        // file.
        this.activity.cacheService.requestLoad("Radio97029_cache.dat");
        Radio97029.showsCacheStatus();
    }
    
    /**
     * Called when connection to the AudioCacheService is lost.
     * 
     * <p>Resets the readiness flag and cache state
     * when service becomes unavailable.
     * 
     * @param name Component ID of the disconnected service
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheReady = false;
        // cacheReady is false before the cache state is cleared.
        Radio97029.clearPendingRequest(this.activity);
        Radio97029.showsCacheStatus();
    }
    
}
