/*
 * Maps each enum constant's ordinal to a fixed case number, so switch statements over FileError,
 * PlayerState and RepeatMode branch on these integers rather than on the ordinals themselves. Each
 * array is sized to its enum's values() length, and any slot left unassigned stays 0, which
 * matches no case. The static block fills the tables once, at class load. Each assignment is
 * guarded so that a constant missing at runtime raises a NoSuchFieldError that is swallowed,
 * leaving that slot 0 instead of failing class initialization.
 */
package com.galravik.usascannerradio;

/**
 * Ordinal lookup tables for switches over enums.
 */
final class StateSwitchMap {
    /**
     * Allocated at its declaration; the other two arrays are allocated inside the static block
     * just before they are filled.
     */
    static final int[] $SwitchMap$com$galravik$usascannerradio$FileError = new int[FileError.values().length];
    static final int[] $SwitchMap$com$galravik$usascannerradio$PlayerState;
    static final int[] $SwitchMap$com$galravik$usascannerradio$RepeatMode;

    static {
        try {
            $SwitchMap$com$galravik$usascannerradio$FileError[FileError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$galravik$usascannerradio$FileError[FileError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$galravik$usascannerradio$FileError[FileError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$galravik$usascannerradio$PlayerState = new int[PlayerState.values().length];
        try {
            // Example: if Preparing has ordinal 0, slot 0 gets 1, so a switch on Preparing takes
            // case 1.
            $SwitchMap$com$galravik$usascannerradio$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$galravik$usascannerradio$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$galravik$usascannerradio$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$galravik$usascannerradio$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$galravik$usascannerradio$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$galravik$usascannerradio$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$galravik$usascannerradio$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$galravik$usascannerradio$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
