package com.galravik.usascannerradio;

/**
 * Cache flags. The app has no cache preferences, so they are fixed: the cache service downloads
 * and deletes when asked, and queued entries are not started on their own.
 */
public final class CacheSettings {
    private CacheSettings() {
    }

    public static boolean isCachingEnabled() {
        return true;
    }

    public static boolean isAutoDownloadEnabled() {
        return false;
    }
}
