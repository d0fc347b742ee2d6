package com.galravik.usascannerradio;

/** What {@link Playlist#moveToNext(AdvanceReason)} does at a track's or the list's end. */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
