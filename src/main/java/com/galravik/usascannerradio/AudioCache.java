package com.galravik.usascannerradio;

/**
 * The audio cache: one entry per track uri, with its state, progress, file path and downloaded
 * mark. AudioCacheMap holds the entries; AudioCacheService passes every call on to its map.
 */
public interface AudioCache {
    CacheItem getItem(String fromUri);

    String getCacheDirPath();

    void setListener(CacheListener listener);

    void setProgress(String fromUri, int percentComplete);

    void setProgressStatus(String fromUri, int percentComplete, CacheState status);

    void setStatus(String fromUri, CacheState status);

    void setFilePath(String fromUri, String toPath);

    void setDownloaded(String fromUri, boolean downloaded);

    boolean isKnown(String fromUri);

    CacheState getStatus(String fromUri);

    String getFilePath(String fromUri);

    String getTempPath(String fromUri);

    String makePath(String fromUri);
}
