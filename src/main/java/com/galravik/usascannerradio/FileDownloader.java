/*
 * Downloads HTTP resources to local files on the service's worker thread and reports each stage as
 * a broadcast limited to this app's package. onStartCommand runs on the main thread before a
 * request is queued, so it can record a cancel while onHandleIntent is still busy with an earlier
 * request. The volatile cancelledUri is the only state the two threads share.
 */
package com.galravik.usascannerradio;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI into TO_PATH, one request at a time. The body goes to TO_PATH + ".part" and
 * is renamed when complete, so TO_PATH only ever holds a whole file. DOWNLOADING goes out once the
 * response is accepted, then DOWNLOADED, CANCELLED or ERROR (with ERROR_MESSAGE); all carry
 * FROM_URI and TO_PATH. A CANCEL for the uri being downloaded is taken in onStartCommand, so it
 * reaches the running download; the download stops at its next read.
 */
public class FileDownloader extends IntentService {
    private static final String PREFIX = "com.galravik.usascannerradio.";
    private static final String ACTION_CANCEL = PREFIX + "FileDownloader.action.CANCEL";

    /**
     * Written on the main thread and read on the worker thread, hence volatile. It holds one uri,
     * so a second CANCEL replaces the first.
     */
    private volatile String cancelledUri;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelledUri = intent.getStringExtra(PREFIX + "extra.FROM_URI");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fromUri = intent.getStringExtra(PREFIX + "extra.FROM_URI");
        // Clearing it here stops a later request for the same uri from being cancelled at its
        // first read.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            // Runs after the download it was meant for has ended.
            cancelledUri = null;
            return;
        }
        String toPath = intent.getStringExtra(PREFIX + "extra.TO_PATH");
        boolean autoplay = intent.getBooleanExtra(PREFIX + "extra.AUTOPLAY", false);
        File file = new File(toPath);
        // An existing file without OVERWRITE counts as done: DOWNLOADED goes out with no network
        // access and no DOWNLOADING before it.
        if (!intent.getBooleanExtra(PREFIX + "extra.OVERWRITE", false) && file.exists()) {
            send("DOWNLOADED", fromUri, toPath, autoplay, null);
            return;
        }
        File part = new File(toPath + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            String accept = intent.getStringExtra(PREFIX + "extra.ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            // Only 200 passes; for example, a 304 sends ERROR with the message "HTTP 304 for "
            // followed by the uri.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                send("ERROR", fromUri, toPath, autoplay, "HTTP " + code + " for " + fromUri);
                return;
            }
            String type = connection.getContentType();
            ArrayList<String> unacceptable = intent.getStringArrayListExtra(PREFIX + "extra.UNACCEPTABLE_MIME_TYPES");
            // The media type is compared without parameters and lowercased, so "Audio/MPEG;
            // charset=x" becomes "audio/mpeg"; list entries match only if written in lowercase.
            if (type != null && unacceptable != null && unacceptable.contains(type.split(";")[0].trim().toLowerCase())) {
                send("ERROR", fromUri, toPath, autoplay, "Unacceptable content type " + type + " for " + fromUri);
                return;
            }
            send("DOWNLOADING", fromUri, toPath, autoplay, null);
            boolean cancelled = false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // This is checked after each read and before its write, so the chunk read when
                    // the cancel is seen is dropped. A cancel that arrives after the last read no
                    // longer applies.
                    if (fromUri.equals(cancelledUri)) {
                        cancelled = true;
                        break;
                    }
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // On cancel the part file is removed and TO_PATH is left as it was.
            if (cancelled) {
                part.delete();
                send("CANCELLED", fromUri, toPath, autoplay, null);
            } else if (part.renameTo(file)) {
                send("DOWNLOADED", fromUri, toPath, autoplay, null);
            } else {
                part.delete();
                send("ERROR", fromUri, toPath, autoplay, "Could not write " + toPath);
            }
        } catch (IOException | RuntimeException e) {
            part.delete();
            send("ERROR", fromUri, toPath, autoplay, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The action is the prefix plus "FileDownloader.broadcast." plus what, for example
     * "...broadcast.DOWNLOADED". setPackage keeps delivery inside this app, and AUTOPLAY is passed
     * back unchanged.
     */
    private void send(String what, String fromUri, String toPath, boolean autoplay, String errorMessage) {
        Intent result = new Intent(PREFIX + "FileDownloader.broadcast." + what);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.setPackage(getPackageName());
        result.putExtra(PREFIX + "extra.FROM_URI", fromUri);
        result.putExtra(PREFIX + "extra.TO_PATH", toPath);
        result.putExtra(PREFIX + "extra.AUTOPLAY", autoplay);
        if (errorMessage != null) {
            result.putExtra(PREFIX + "extra.ERROR_MESSAGE", errorMessage);
        }
        sendBroadcast(result);
    }
}
