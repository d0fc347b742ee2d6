/*
 * Binds Radio97038 to its cache service. On connect it stores the service, sets pendingFlag, asks
 * the service to load the station's cache file and refreshes the cache status display; on
 * disconnect it clears the flag and the pending request, then refreshes again.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheDataServiceConnection implements ServiceConnection {
    final Radio97038 radio;

    CacheDataServiceConnection(Radio97038 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The cast assumes the bound service returns a ServiceBinder whose getService() yields an
        // AudioCacheService; any other binder fails here with a ClassCastException.
        this.radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.radio.pendingFlag = true;
        this.radio.cacheService.requestLoad("Radio97038_cache.dat");
        Radio97038.showsCacheStatus();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.pendingFlag = false;
        Radio97038.clearPendingRequest(this.radio);
        Radio97038.showsCacheStatus();
    }
}
