package com.galravik.usascannerradio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar set-up shared by the screens, and the options-menu items they leave unhandled.
 */
public final class ActionBarHelper {

    /** The one theme the app has: the manifest's Theme.Sherlock. */
    static final int DEFAULT_THEME = 0;

    private ActionBarHelper() {
    }

    public static int getThemeId(Context context) {
        return DEFAULT_THEME;
    }

    /** Shows the home icon as "up" or not, and the logo in place of the icon or not. */
    public static void configure(ActionBar actionBar, boolean homeAsUp, boolean useLogo) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        actionBar.setDisplayUseLogoEnabled(useLogo);
    }

    /** With the single theme the bar keeps the style Theme.Sherlock gives it. */
    public static void applyTheme(Context context, ActionBar actionBar, int themeId) {
        refreshTheme(actionBar, themeId);
    }

    /** With the single theme the bar keeps the style Theme.Sherlock gives it. */
    public static void refreshTheme(ActionBar actionBar, int themeId) {
    }

    /** @return the screen's label (its station's name in the manifest), else the app name */
    public static String getStationName(Context context, int themeId) {
        if (context instanceof Activity) {
            CharSequence title = ((Activity) context).getTitle();
            if (title != null && title.length() > 0) {
                return title.toString();
            }
        }
        return context.getString(R.string.app_name);
    }

    public static void setActionBarTitle(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }

    /**
     * Handles what the screens leave to it: settings opens PodcastPreferences, about shows
     * dialog 0, home is consumed (a station screen is the top of its task).
     *
     * @return true when the item was handled here
     */
    public static boolean handleMenuItem(Context context, MenuItem item) {
        switch (item.getItemId()) {
        case R.id.settings:
            context.startActivity(new Intent(context, PodcastPreferences.class));
            return true;
        case R.id.about:
            if (context instanceof Activity) {
                ((Activity) context).showDialog(0);
                return true;
            }
            return false;
        case android.R.id.home:
            return true;
        default:
            return false;
        }
    }
}
