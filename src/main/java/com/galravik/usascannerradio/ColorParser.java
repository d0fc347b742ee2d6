package com.galravik.usascannerradio;

import android.graphics.Color;

/**
 * Parses a colour string as {@link Color#parseColor(String)} does ("#RRGGBB", "#AARRGGBB" or a
 * colour name).
 */
public final class ColorParser {

    private ColorParser() {
    }

    /**
     * @throws IllegalArgumentException if the string is null, empty or not a colour
     */
    public static int parse(String color) {
        if (color == null || color.length() == 0) {
            throw new IllegalArgumentException("Unknown color");
        }
        return Color.parseColor(color);
    }
}
