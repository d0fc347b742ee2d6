package com.galravik.usascannerradio;

/**
 * Listener put on a map loaded from file; it reports like CacheEventHandler, through the service
 * of the loader receiver.
 */
public class LoadedCacheHandler implements CacheListener {
    final AudioCacheLoaderReceiver receiver;

    public LoadedCacheHandler(AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onCacheItemChanged(String uri, CacheState state) {
        receiver.service.broadcastStatusChange(uri, state);
        if (receiver.service.listener != null) {
            receiver.service.listener.onCacheItemChanged(uri, state);
        }
    }
}
