/*
 * Links the activity to the audio cache service. Connecting stores the service, sets
 * audioConnected and requests a load of the cache data file. Disconnecting clears the flag and the
 * pending request. Both paths refresh the cache status display.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection97033 implements ServiceConnection {
    final Radio97033 radio;

    CacheServiceConnection97033(Radio97033 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
        this.radio.audioConnected = true;
        // The load is requested only after the service reference is stored, so the call has a
        // target.
        this.radio.audioCacheService.requestLoad("Radio97033_cache.dat");
        Radio97033.showsCacheStatus();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.radio.audioConnected = false;
        // The bound flag is cleared first, then clearPendingRequest deals with the lost service.
        Radio97033.clearPendingRequest(this.radio);
        Radio97033.showsCacheStatus();
    }
}
