/*
 * Attaches a Radio97039 to the AudioCacheService. On connect it stores the service, sets
 * cacheReady and requests Radio97039_cache.dat. On disconnect it clears cacheReady and the pending
 * request, then calls showsCacheStatus.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection97039 implements ServiceConnection {
    final Radio97039 radio;

    CacheServiceConnection97039(Radio97039 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder has to be a ServiceBinder with an AudioCacheService inside, or the casts
        // fail.
        this.radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.radio.cacheReady = true;
        this.radio.cacheService.requestLoad("Radio97039_cache.dat");
        Radio97039.showsCacheStatus();
    }

    public final void onServiceDisconnected(ComponentName name) {
        // cacheService keeps its reference; cacheReady is the only marker of disconnection.
        this.radio.cacheReady = false;
        Radio97039.clearPendingRequest(this.radio);
        Radio97039.showsCacheStatus();
    }
}
