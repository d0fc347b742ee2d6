package com.galravik.usascannerradio;

/** Why a playlist moves on: MANUAL is the user's next; a null reason is an automatic advance (track completed). */
public enum AdvanceReason {
    MANUAL
}
