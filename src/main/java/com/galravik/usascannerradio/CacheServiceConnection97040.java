/*
 * Connects a Radio97040 to the AudioCacheService. On connect it saves the service, sets
 * serviceRunning and requests a load of Radio97040_cache.dat. On disconnect it clears
 * serviceRunning and the pending request.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection97040 implements ServiceConnection {
    final Radio97040 radio;

    CacheServiceConnection97040(Radio97040 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // A binder that is not a ServiceBinder wrapping an AudioCacheService makes these casts
        // throw.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.radio.serviceRunning = true;
        this.radio.audioCacheService.requestLoad("Radio97040_cache.dat");
        Radio97040.showsCacheStatus();
    }

    public final void onServiceDisconnected(ComponentName name) {
        // audioCacheService stays set after disconnect; serviceRunning carries the state.
        this.radio.serviceRunning = false;
        Radio97040.clearPendingRequest(this.radio);
        Radio97040.showsCacheStatus();
    }
}
