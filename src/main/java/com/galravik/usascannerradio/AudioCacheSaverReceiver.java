/*
 * Handles the cache saver's SAVED, CANCELLED and ERROR broadcasts for an AudioCacheService. A
 * reply counts only when its FILENAME extra matches savingFilename. All three outcomes follow the
 * same steps. The service relays the outcome, saving and savingFilename are cleared, and then any
 * load queued behind the save is started and the queue is emptied.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if("com.galravik.usascannerradio.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra("com.galravik.usascannerradio.extra.FILENAME");
            if(filename != null && filename.equals(this.service.savingFilename)) {
                this.service.broadcastSaved(filename);
                // saving is cleared before startLoad, so the service is no longer marked as saving
                // when the queued load begins.
                this.service.saving = false;
                this.service.savingFilename = "";
                // An empty string marks an empty queue; the null check covers a queue that was
                // never set. Either way no load starts.
                if(this.service.queuedFilename != null && this.service.queuedFilename.length() > 0) {
                    this.service.startLoad(this.service.queuedFilename);
                    this.service.queuedFilename = "";
                }

            }
        } else if("com.galravik.usascannerradio.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            // CANCELLED relays the file name through broadcastCancelled, while the ERROR branch
            // calls broadcastError with no name.
            String filename = intent.getStringExtra("com.galravik.usascannerradio.extra.FILENAME");
            if(filename != null && filename.equals(this.service.savingFilename)) {
                this.service.broadcastCancelled(filename);
                this.service.saving = false;
                this.service.savingFilename = "";
                if(this.service.queuedFilename != null && this.service.queuedFilename.length() > 0) {
                    this.service.startLoad(this.service.queuedFilename);
                    this.service.queuedFilename = "";
                }

            }

        } else if("com.galravik.usascannerradio.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.galravik.usascannerradio.extra.FILENAME");
            if(filename != null && filename.equals(this.service.savingFilename)) {
                this.service.broadcastError();
                this.service.saving = false;
                this.service.savingFilename = "";
                if(this.service.queuedFilename != null && this.service.queuedFilename.length() > 0) {
                    this.service.startLoad(this.service.queuedFilename);
                    this.service.queuedFilename = "";
                }

            }

        }
    }
}
