/*
 * Binds the Radio97034 screen to the AudioService. On connect it stores the service from the
 * binder, marks it bound, and refreshes the time and progress displays. It then reconciles
 * playlists. A non-empty service playlist with the same content replaces the screen's own, and the
 * list adapter is pointed at it. A null or empty service playlist is given the screen's playlist
 * instead. On an initial load it plays the first track. Disconnect only clears the bound flag.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class StartConnection implements ServiceConnection {
    final Radio97034 radio;

    StartConnection(Radio97034 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The casts require the binder to be a ServiceBinder whose service is an AudioService;
        // anything else throws ClassCastException.
        this.radio.audioService = ((AudioService)((ServiceBinder)binder).getService());
        this.radio.serviceBound = true;
        Radio97034.showsTime();
        this.radio.updateProgress();
        // restartProgressTimer (blink start) runs only when the service is paused on this activity's playlist.
        if ((this.radio.audioService != null) && (this.radio.isPlayingPlaylist()) && (this.radio.audioService.getState() == PlayerState.Paused)) {
            Radio97034.restartProgressTimer(this.radio);
        }
        // Playlist reconciliation and first-track playback are skipped entirely when the screen
        // has no playlist yet.
        if ((this.radio.playlist != null) && (this.radio.audioService != null)) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // A non-empty service playlist whose content differs is left untouched; only a null or
            // empty one is overwritten with the screen's playlist.
            if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                // Adopt the service's playlist when it holds the same content
                if (this.radio.playlist.isSameAs(servicePlaylist)) {
                    this.radio.playlist = servicePlaylist;
                    this.radio.audioService.updatePlaylist();
                    this.radio.audioService.setRepeatMode(Radio97034.getRepeatMode());
                    Radio97034.showsCacheStatus();
                    PlaylistAdapter listAdapter = (PlaylistAdapter)this.radio.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.updatePlaylist();
                this.radio.audioService.setRepeatMode(Radio97034.getRepeatMode());
            }
            Radio97034.showsCacheStatus();
            // The initial-load path runs on any branch above, including when the service keeps a
            // different playlist.
            if (this.radio.initialLoad) {
                Radio97034.playFirstTrack(this.radio);
                Radio97034.clearInitialLoad(this.radio);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
    }
}
