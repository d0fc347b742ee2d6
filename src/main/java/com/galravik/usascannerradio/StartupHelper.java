package com.galravik.usascannerradio;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * First-run work the screens start at the end of onCreate.
 */
public final class StartupHelper {

    private StartupHelper() {
    }

    /** Writes the settings' default values (podcast_prefs) once, when they were never stored. */
    public static void init(Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.podcast_prefs, false);
    }
}
