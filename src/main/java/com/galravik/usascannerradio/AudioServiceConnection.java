package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles the two playlists once the binder
 * arrives.
 */
final class AudioServiceConnection implements ServiceConnection {
    
    final Radio97028 activity;
    
    AudioServiceConnection(Radio97028 activity) {
        this.activity = activity;
    }
    
    /**
     * Called when the service is connected to the activity.
     * Restores other connection-dependent state after the binder becomes available.
     * 
     * @param className The component name of the service
     * @param service The service binder
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        this.activity.audioService = (AudioService)binder.getService();
        this.activity.connected = true;
        Radio97028.showsTime();
        this.activity.refreshPlaybackUi();
        if (this.activity.audioService != null) {
            // A paused service is resumed only when it is playing this activity's playlist.
            if (this.activity.isPlayingPlaylist()) {
                PlayerState state = this.activity.audioService.getState();
                if (state == PlayerState.Paused) {
                    this.activity.startBlinking();
                }
            }
        }
        if ((this.activity.curPlaylist != null) && (this.activity.audioService != null)) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // A non-empty service playlist of the same station is adopted by the activity; a
            // null or empty one gets the activity's playlist pushed in and reloaded.
            if ((playlist != null) && (playlist.size() != 0)) {
                if (this.activity.curPlaylist.isSameAs(playlist)) {
                    this.activity.curPlaylist = playlist;
                    this.activity.audioService.updatePlaylist();
                    this.activity.audioService.setRepeatMode(Radio97028.getRepeatMode());
                    Radio97028.showsCacheStatus();
                    PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                this.activity.audioService.setPlaylist(this.activity.curPlaylist);
                this.activity.audioService.updatePlaylist();
                this.activity.audioService.setRepeatMode(Radio97028.getRepeatMode());
            }
            Radio97028.showsCacheStatus();
            // The first track plays and the fresh-start flag clears only when pendingRefresh is set.
            if (this.activity.pendingRefresh) {
                this.activity.playTrack(0);
                Radio97028.clearInitialLoad(this.activity);
            }
        }
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.activity.connected = false;
    }
    
}
