/*
 * Holds three lookup arrays that turn an enum constant's ordinal into a small case number, so a
 * switch over ErrorType, PlayerState or RepeatMode can switch on plain ints. The arrays are filled
 * once by the static initializer, and a slot with no assignment keeps the default 0, which matches
 * no case label.
 */
package com.galravik.usascannerradio;

/**
 * Ordinal lookup tables used by switch statements over enums.
 */
final class EnumSwitchMaps {
    
    /**
     * Sized by values().length so every ordinal is a valid index; this array is created by its
     * field initializer, before the static block runs.
     */
    static final int[] $SwitchMap$com$galravik$usascannerradio$ErrorType = 
                new int[ErrorType.values().length];
    
    static final int[] $SwitchMap$com$galravik$usascannerradio$PlayerState;
    
    static final int[] $SwitchMap$com$galravik$usascannerradio$RepeatMode;
    
    static {
        try {
            // A NoSuchFieldError here means the constant is absent at run time, so only that slot
            // stays 0 and the remaining entries are still filled.
            $SwitchMap$com$galravik$usascannerradio$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$galravik$usascannerradio$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$galravik$usascannerradio$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Case numbers restart at 1 for each array; for example, Paused maps to 4 whatever its
        // ordinal is.
        $SwitchMap$com$galravik$usascannerradio$PlayerState = 
                new int[PlayerState.values().length];
        try {
            $SwitchMap$com$galravik$usascannerradio$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$galravik$usascannerradio$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$galravik$usascannerradio$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$galravik$usascannerradio$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$galravik$usascannerradio$RepeatMode = 
                new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$galravik$usascannerradio$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$galravik$usascannerradio$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$galravik$usascannerradio$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
    
}
