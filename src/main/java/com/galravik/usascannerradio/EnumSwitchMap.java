/*
 * Three int tables are built once, at class load, and indexed by enum ordinal. They map each
 * constant of PlaylistError, PlayerState and RepeatMode to a fixed case number starting at 1.
 * Lookups go through ordinal(), so the case numbers stay the same even if the enum constants are
 * reordered.
 */
package com.galravik.usascannerradio;

// Ordinal lookup tables for switch statements over these enums.
final class EnumSwitchMap
{
    /**
     * Each table is sized from values().length, so it has one slot per constant, and any slot left
     * unset stays 0.
     */
    static final int[] $SwitchMap$com$galravik$usascannerradio$PlaylistError = new int[PlaylistError.values().length];
    static final int[] $SwitchMap$com$galravik$usascannerradio$PlayerState;
    static final int[] $SwitchMap$com$galravik$usascannerradio$RepeatMode;

    static
    {
        // Each assignment is wrapped on its own, so a missing constant raises NoSuchFieldError
        // that skips only that entry while the rest of the table is still filled.
        try
        {
            $SwitchMap$com$galravik$usascannerradio$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$galravik$usascannerradio$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$galravik$usascannerradio$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        // PlayerState gets cases 1 to 4 in the order Preparing, Stopped, Playing, Paused, so
        // Playing maps to 3 whatever its ordinal is.
        $SwitchMap$com$galravik$usascannerradio$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$galravik$usascannerradio$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$galravik$usascannerradio$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$galravik$usascannerradio$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$galravik$usascannerradio$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        // RepeatMode maps OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
        $SwitchMap$com$galravik$usascannerradio$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$galravik$usascannerradio$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$galravik$usascannerradio$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$galravik$usascannerradio$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
    }

    EnumSwitchMap()
    {
    }
}
