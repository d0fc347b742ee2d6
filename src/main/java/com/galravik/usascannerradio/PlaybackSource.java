package com.galravik.usascannerradio;

/** Default play mode; preference values are constant names. */
public enum PlaybackSource {
    STREAM
}
