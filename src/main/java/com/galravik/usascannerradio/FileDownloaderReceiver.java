/*
 * Relays download broadcasts into the cache kept by AudioCacheService. Each recognised action sets
 * the state of the entry named by the FROM_URI extra in service.cache. DOWNLOADING and DOWNLOADED
 * are then re-broadcast through the service, and ERROR is reported through it. An intent whose
 * FROM_URI is missing, empty or unknown to the cache is ignored, and so is any other action.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // DOWNLOADING is tested in its own if, apart from the chain below; an intent carries one
        // action, so at most one branch does work.
        if("com.galravik.usascannerradio.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.galravik.usascannerradio.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && this.service.cache.isKnown(fromUri)) {
                String toPath = intent.getStringExtra("com.galravik.usascannerradio.extra.TO_PATH");
                this.service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
                this.service.broadcastDownloading(fromUri, toPath);
            }
        }

        if("com.galravik.usascannerradio.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fromUri = intent.getStringExtra("com.galravik.usascannerradio.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && this.service.cache.isKnown(fromUri)) {
                String toPath = intent.getStringExtra("com.galravik.usascannerradio.extra.TO_PATH");
                // The downloaded flag is set before the status, and AUTOPLAY, false when the extra
                // is absent, is handed on to broadcastDownloaded.
                this.service.cache.setDownloaded(fromUri, true);
                this.service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
                boolean autoplay = intent.getBooleanExtra("com.galravik.usascannerradio.extra.AUTOPLAY", false);
                this.service.broadcastDownloaded(fromUri, toPath, autoplay);
            }

        } else if("com.galravik.usascannerradio.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.galravik.usascannerradio.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && this.service.cache.isKnown(fromUri)) {
                // Cancellation only changes the entry's state; this receiver sends nothing onward
                // for it.
                this.service.cache.setStatus(fromUri, CacheState.CANCELLED);
            }

        } else if("com.galravik.usascannerradio.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.galravik.usascannerradio.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && this.service.cache.isKnown(fromUri)) {
                this.service.cache.setStatus(fromUri, CacheState.ERROR);
                String errorMessage = intent.getStringExtra("com.galravik.usascannerradio.extra.ERROR_MESSAGE");
                // A non-empty ERROR_MESSAGE goes out through broadcastErrorFile; a missing or
                // empty one falls back to broadcastError with no text.
                if(errorMessage != null && errorMessage.length() > 0) {
                    this.service.broadcastErrorFile(errorMessage);
                } else {
                    this.service.broadcastError();
                }
            }
        }
    }
}
