package com.galravik.usascannerradio;

/**
 * Kind of a track, named in lower case by the {@code Radio970NN_track_types} arrays:
 * "stream" (a live stream), "asset" (a file packaged in the app's assets under the playlist
 * folder) and "file" (a remote file that may be downloaded and cached).
 */
public enum TrackType {
    STREAM, ASSET, FILE;

    /** @return true for a live stream */
    public boolean isLiveStream() {
        return this == STREAM;
    }
}
