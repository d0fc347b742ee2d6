package com.galravik.usascannerradio;

import android.content.Context;
import android.content.res.Resources;

/**
 * Reads optional boolean resources by name (e.g. "button_grid").
 */
public class ThemeHelper {

    /**
     * @return the value of the app's bool resource with this name; false when there is none
     */
    public boolean getResourceId(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "bool", context.getPackageName());
        return id != 0 && res.getBoolean(id);
    }
}
