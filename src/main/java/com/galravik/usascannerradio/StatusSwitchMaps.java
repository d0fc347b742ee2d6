/*
 * Static tables that turn enum constants into small case numbers for switch statements, indexed by
 * each constant's ordinal. Each table is sized from its enum's values() length; any slot not
 * assigned stays 0, which none of the listed constants use, so a switch can treat 0 as the default
 * case.
 */
package com.galravik.usascannerradio;

// Lookup tables mapping enum constants to switch case numbers.
final class StatusSwitchMaps {
    /**
     * PlaylistStatus ordinals map to 1 for saving, 2 for loading and 3 for expanding errors.
     */
    static final int[] BY_ERROR_TYPE = new int[PlaylistStatus.values().length];
    static final int[] BY_PLAYER_STATE;
    static final int[] BY_REPEAT_MODE;

    static {
        try {
            // Each assignment has its own NoSuchFieldError guard, so a constant absent at run time
            // only leaves its slot at 0 instead of failing class initialization.
            BY_ERROR_TYPE[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            BY_ERROR_TYPE[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            BY_ERROR_TYPE[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}

        // Example: Paused maps to 4, so BY_PLAYER_STATE[PlayerState.Paused.ordinal()] is 4
        // whatever ordinal Paused has.
        BY_PLAYER_STATE = new int[PlayerState.values().length];
        try {
            BY_PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            BY_PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            BY_PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            BY_PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}

        BY_REPEAT_MODE = new int[RepeatMode.values().length];
        try {
            BY_REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            BY_REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            BY_REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
