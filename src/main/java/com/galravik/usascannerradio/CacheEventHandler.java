package com.galravik.usascannerradio;

/**
 * Listener AudioCacheService puts on its first map: every state set on an entry goes out as a
 * STATUS_CHANGE broadcast and on to the service's own listener, if one is set.
 */
public class CacheEventHandler implements CacheListener {
    final AudioCacheService service;

    public CacheEventHandler(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onCacheItemChanged(String uri, CacheState state) {
        service.broadcastStatusChange(uri, state);
        if (service.listener != null) {
            service.listener.onCacheItemChanged(uri, state);
        }
    }
}
