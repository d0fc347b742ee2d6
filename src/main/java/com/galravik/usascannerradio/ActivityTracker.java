package com.galravik.usascannerradio;

import android.content.Context;

/**
 * Lifecycle hooks every screen calls from the matching Activity callback. This build records
 * nothing in them; they are the one place to add such tracking.
 */
public final class ActivityTracker {

    private ActivityTracker() {
    }

    public static void onCreate(Context context) {
    }

    public static void onStart(Context context) {
    }

    public static void onRestart() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onStop(Context context) {
    }

    public static void onDestroy(Context context) {
    }

    public static void onBackPressed(Context context) {
    }
}
