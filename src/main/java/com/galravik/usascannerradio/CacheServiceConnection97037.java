/*
 * Links a Radio97037 to the AudioCacheService. On connect it saves the service, sets
 * serviceBindPending true and requests Radio97037_cache.dat. On disconnect it sets the flag false
 * and clears the pending request.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection97037 implements ServiceConnection {
    final Radio97037 radio;

    CacheServiceConnection97037(Radio97037 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // Throws ClassCastException unless the binder is a ServiceBinder holding an
        // AudioCacheService.
        this.radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.radio.serviceBindPending = true;
        this.radio.cacheService.requestLoad("Radio97037_cache.dat");
        Radio97037.showsCacheStatus();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.serviceBindPending = false;
        // cacheService is not reset here, so only serviceBindPending reflects the lost connection.
        Radio97037.clearPendingRequest(this.radio);
        Radio97037.showsCacheStatus();
    }
}
