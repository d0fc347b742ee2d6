package com.galravik.usascannerradio;

/**
 * Formats a play position for the time view.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * @param ms position in milliseconds
     * @return "m:ss" below an hour, "h:mm:ss" from an hour on
     */
    public static String format(int ms) {
        int seconds = ms / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%d:%02d", minutes, secs);
    }
}
