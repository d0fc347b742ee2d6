package com.galravik.usascannerradio;

/** Where a playlist comes from. */
public enum PlaylistSource {
    AUTOMATIC
}
