package com.galravik.usascannerradio;

/**
 * Told by the cache each time an entry's state is set.
 */
public interface CacheListener {
    void onCacheItemChanged(String uri, CacheState state);
}
