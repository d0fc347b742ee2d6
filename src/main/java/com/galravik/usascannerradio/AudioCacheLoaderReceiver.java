/*
 * Handles the cache loader's LOADED, CANCELLED and ERROR broadcasts for an AudioCacheService. A
 * reply counts only when its FILENAME extra equals the service's loadingFilename, so replies for
 * an earlier or different load are dropped. On a match it installs the loaded map or relays the
 * outcome. It then clears loading and loadingFilename, which marks the service as free for its
 * next load.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.galravik.usascannerradio.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.galravik.usascannerradio.extra.FILENAME");
            if(filename != null) {
                // A LOADED reply with no file name, or for a file other than the one being loaded,
                // returns without touching the cache.
                if(filename.equals(this.service.loadingFilename)) {
                    this.service.pendingFilename = filename;
                    // The parcelled map replaces the service's cache, and pendingFilename records
                    // the file it came from.
                    this.service.cache = (AudioCacheMap) intent.getParcelableExtra("com.galravik.usascannerradio.extra.AUDIO_CACHE");
                    // If this same file was also queued, the queue entry is emptied, because its
                    // load has now finished.
                    if(filename.equals(this.service.queuedFilename)) {
                        this.service.queuedFilename = "";
                    }

                    // The listener is attached before broadcastLoaded, so the new map already has
                    // its handler when other components learn of the load.
                    this.service.cache.setListener(new LoadedCacheHandler(this));
                    this.service.broadcastLoaded(filename);
                    this.service.loading = false;
                    this.service.loadingFilename = "";

                    return;
                }

                return;
            }

            return;
        }

        if("com.galravik.usascannerradio.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.galravik.usascannerradio.extra.FILENAME");
            if(filename != null && filename.equals(this.service.loadingFilename)) {
                this.service.broadcastCancelled(filename);
                this.service.loading = false;
                this.service.loadingFilename = "";
                return;
            }

        }
        else if("com.galravik.usascannerradio.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.galravik.usascannerradio.extra.FILENAME");
            if(filename != null && filename.equals(this.service.loadingFilename)) {
                this.service.broadcastError();
                this.service.loading = false;
                this.service.loadingFilename = "";
                return;
            }
        }
    }
}
