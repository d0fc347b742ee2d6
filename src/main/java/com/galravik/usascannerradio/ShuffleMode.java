package com.galravik.usascannerradio;

/** Order in which a {@link Playlist} is played. */
public enum ShuffleMode {
    SEQUENTIAL, SHUFFLE
}
