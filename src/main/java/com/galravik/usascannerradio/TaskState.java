package com.galravik.usascannerradio;

/** State of a {@link PlaylistStore} or {@link PlaylistBuilder} task. */
public enum TaskState {
    PENDING, RUNNING, FAILED, FINISHED, CANCELLED
}
