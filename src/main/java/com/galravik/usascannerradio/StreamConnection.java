package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class StreamConnection implements ServiceConnection {
    final Radio97034 radio;

    StreamConnection(Radio97034 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
        this.radio.cacheServiceBound = true;
        // Loading of Radio97034_cache.dat is requested as soon as the service is bound.
        this.radio.audioCacheService.requestLoad("Radio97034_cache.dat");
        Radio97034.showsCacheStatus();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.radio.cacheServiceBound = false;
        // The bound flag is cleared first, then clearPendingRequest deals with the lost service.
        Radio97034.clearPendingRequest(this.radio);
        Radio97034.showsCacheStatus();
    }
}
