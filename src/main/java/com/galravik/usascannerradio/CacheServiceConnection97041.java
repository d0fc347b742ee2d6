/*
 * Binds a Radio97041 to the AudioCacheService. On connect it saves the service, sets
 * cacheServiceBound and requests Radio97041_cache.dat. On disconnect it resets the flag and the
 * pending request, and both callbacks finish with showsCacheStatus.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection97041 implements ServiceConnection {
    final Radio97041 radio;

    CacheServiceConnection97041(Radio97041 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder returning an AudioCacheService, otherwise
        // ClassCastException.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.radio.cacheServiceBound = true;
        this.radio.audioCacheService.requestLoad("Radio97041_cache.dat");
        Radio97041.showsCacheStatus();
    }

    public final void onServiceDisconnected(ComponentName name) {
        // The service field keeps its last value; only cacheServiceBound is cleared.
        this.radio.cacheServiceBound = false;
        Radio97041.clearPendingRequest(this.radio);
        Radio97041.showsCacheStatus();
    }
}
