/*
 * Binds a Radio97030 to the AudioCacheService. On connect it stores the service, sets
 * playbackActive and asks for Radio97030_cache.dat to load. On disconnect it clears the flag and
 * the pending request.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection97030 implements ServiceConnection {
    final Radio97030 radio;

    CacheServiceConnection97030(Radio97030 r) {
        radio = r;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Assumes the binder is a ServiceBinder holding an AudioCacheService; any other type
        // throws ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.playbackActive = true;
        radio.audioCacheService.requestLoad("Radio97030_cache.dat");
        Radio97030.showsCacheStatus();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.playbackActive = false;
        Radio97030.clearPendingRequest(radio);
        Radio97030.showsCacheStatus();
    }
}
