package com.galravik.usascannerradio;

/** State of the audio player; spelt so because it is parsed with valueOf from a broadcast extra. */
public enum PlayerState {
    Stopped, Paused, Preparing, Playing
}
