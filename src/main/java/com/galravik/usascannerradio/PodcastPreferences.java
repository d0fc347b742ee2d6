/*
 * Shows the podcast settings screen built from the podcast_prefs resource and keeps the default
 * play mode list's summary equal to its chosen entry. onCreate finds that list, onResume sets its
 * summary and registers for preference changes, and onPause unregisters, so summaries follow edits
 * only while the screen is in the foreground. The static loadDefaultPlayMode reads the same key
 * from the default shared preferences for callers elsewhere.
 */
package com.galravik.usascannerradio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * User preferences screen for podcast playback.
 */
public class PodcastPreferences extends SherlockPreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /** SharedPreferences key for the default play mode feature. */
    public static final String DEFAULT_PLAY_MODE = "DEFAULT_PLAY_MODE";

    /**
     * Set in onCreate; onResume reads it, so onCreate must find the preference under
     * DEFAULT_PLAY_MODE.
     */
    private ListPreference mPlayModePreference;

    /**
     * Loads the persisted default play mode preference.
     *
     * @param context The context to be used for retrieving the user preferences.
     * @return the default play mode preference, {@link PlaybackSource#STREAM} if none is available.
     */
    public static PlaybackSource loadDefaultPlayMode(Context context) {

        // Returned unchanged when no preferences object is available.
        PlaybackSource defaultPlayMode = PlaybackSource.STREAM;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        if (settings != null) {
            // A missing key falls back to "STREAM", which valueOf maps back to STREAM.
            String mode = settings.getString(DEFAULT_PLAY_MODE, PlaybackSource.STREAM.name());
            // The stored text must exactly match a PlaybackSource constant name, or valueOf throws
            // IllegalArgumentException.
            defaultPlayMode = PlaybackSource.valueOf(mode);
        }

        return defaultPlayMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.podcast_prefs);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            ActionBarHelper.configure(actionBar, true, false);
            ActionBarHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
            actionBar.setHomeButtonEnabled(false);
        }

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // The cast assumes the resource declares this key as a ListPreference.
        mPlayModePreference = (ListPreference) preferenceScreen.findPreference(DEFAULT_PLAY_MODE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshed on every resume because changes made while paused never reach the listener.
        mPlayModePreference.setSummary(mPlayModePreference.getEntry().toString());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (preferences != null) {
            preferences.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

        Preference preference = findPreference(key);

        // A key not on this screen makes findPreference return null, which fails instanceof, so it
        // is ignored.
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            preference.setSummary(listPreference.getEntry());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.onStop(this);
    }
}
