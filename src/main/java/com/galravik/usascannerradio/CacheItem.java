package com.galravik.usascannerradio;

/**
 * One cache entry. An entry the cache doesn't know reads as empty(): NONE, no file, not
 * downloaded.
 */
public class CacheItem {
    CacheState state = CacheState.NONE;
    int progress;
    String filePath = "";
    boolean downloaded;

    public static CacheItem empty() {
        return new CacheItem();
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public CacheState getState() {
        return state;
    }
}
