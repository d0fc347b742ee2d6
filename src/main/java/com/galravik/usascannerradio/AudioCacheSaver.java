package com.galravik.usascannerradio;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the app file FILENAME (its parcel bytes), through a temporary file
 * so a failed save leaves the old file whole. Answers SAVED or ERROR with FILENAME.
 */
public class AudioCacheSaver extends IntentService {
    private static final String PREFIX = "com.galravik.usascannerradio.";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(PREFIX + "extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra(PREFIX + "extra.AUDIO_CACHE");
        String result = "ERROR";
        Parcel parcel = Parcel.obtain();
        try {
            cache.writeToParcel(parcel, 0);
            File target = getFileStreamPath(filename);
            File temp = getFileStreamPath(filename + ".tmp");
            FileOutputStream out = new FileOutputStream(temp);
            try {
                out.write(parcel.marshall());
            } finally {
                out.close();
            }
            if (temp.renameTo(target)) {
                result = "SAVED";
            }
        } catch (IOException | RuntimeException e) {
            // reported as ERROR below
        } finally {
            parcel.recycle();
        }
        Intent reply = new Intent(PREFIX + "AudioCacheSaver.broadcast." + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.setPackage(getPackageName());
        reply.putExtra(PREFIX + "extra.FILENAME", filename);
        sendBroadcast(reply);
    }
}
