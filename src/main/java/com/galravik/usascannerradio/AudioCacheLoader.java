/*
 * IntentService that answers each load request with one broadcast limited to this package. It
 * reads the named app file whole into memory, rebuilds the map from those parcel bytes and
 * attaches it to the reply.
 */
package com.galravik.usascannerradio;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the map AudioCacheSaver wrote to the app file FILENAME and answers LOADED with it in
 * AUDIO_CACHE; a missing file loads as an empty map. A file that can't be read answers ERROR.
 * Both carry FILENAME.
 */
public class AudioCacheLoader extends IntentService {
    private static final String PREFIX = "com.galravik.usascannerradio.";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(PREFIX + "extra.FILENAME");
        // The reply starts as LOADED and always carries the filename so receivers can match it to
        // their request; only a read or parse failure changes the action.
        Intent reply = new Intent(PREFIX + "AudioCacheLoader.broadcast.LOADED");
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.setPackage(getPackageName());
        reply.putExtra(PREFIX + "extra.FILENAME", filename);
        File file = getFileStreamPath(filename);
        if (!file.exists()) {
            reply.putExtra(PREFIX + "extra.AUDIO_CACHE", new AudioCacheMap());
        } else {
            Parcel parcel = Parcel.obtain();
            try {
                byte[] data = readAll(file);
                // unmarshall leaves the data position at the end of the copied bytes, so it must
                // be rewound to 0 before CREATOR reads.
                parcel.unmarshall(data, 0, data.length);
                parcel.setDataPosition(0);
                reply.putExtra(PREFIX + "extra.AUDIO_CACHE", AudioCacheMap.CREATOR.createFromParcel(parcel));
            } catch (IOException | RuntimeException e) {
                reply.setAction(PREFIX + "AudioCacheLoader.broadcast.ERROR");
            } finally {
                // The parcel goes back to the pool on every path, failure included.
                parcel.recycle();
            }
        }
        sendBroadcast(reply);
    }

    /**
     * Copies the file in 8 KB chunks until read returns -1, closing the stream even when a read
     * throws.
     */
    private static byte[] readAll(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }
}
