package com.galravik.usascannerradio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Builds dialog 0 of the screens: the About dialog.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    /** @return an About dialog: the app name, its version and an OK button */
    public static Dialog create(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(context.getString(R.string.about_version, version))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
