package com.galravik.usascannerradio;

/**
 * State of one cache entry: download progress and, for the track in the player, its playback.
 */
public enum CacheState {
    NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
