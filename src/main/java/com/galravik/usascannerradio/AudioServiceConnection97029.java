package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the activity to the audio service and aligns both playlists once the binder is
 * available.
 */
final class AudioServiceConnection97029 implements ServiceConnection {
    
    final Radio97029 activity;
    
    AudioServiceConnection97029(Radio97029 activity) {
        this.activity = activity;
    }
    
    /**
     * Called when connection to the AudioService is established.
     * 
     * <p>Process:
     * - Extracts AudioService instance from binder
     * - Sets serviceBound flag to true
     * - Updates playback state and UI controls
     * - Resumes if this playlist is paused in the service
     * - Synchronizes playlist references with service
     * - Restores list state and scroll position if requested
     * 
     * @param name Component name of the service
     * @param binder Binder interface for accessing the service
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        ServiceBinder sb = (ServiceBinder)binder;
        this.activity.audioService = (AudioService)sb.getService();
        this.activity.serviceBound = true;
        Radio97029.showsTime();
        this.activity.updatePlaybackUi();
        if (this.activity.audioService != null) {
            // Resuming happens only for a paused service playing this activity's playlist.
            if (this.activity.isPlayingThisPlaylist()) {
                PlayerState state = this.activity.audioService.getState();
                if (state == PlayerState.Paused) {
                    Radio97029.startTimeBlinking(this.activity);
                }
            }
        }
        if ((this.activity.playlist != null) && (this.activity.audioService != null)) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // A non-empty service playlist of the same station takes precedence and replaces the
            // activity's; an empty one gets the activity's playlist, handed over and reloaded.
            if ((playlist != null) && (playlist.size() != 0)) {
                if (this.activity.playlist.isSameAs(playlist)) {
                    this.activity.playlist = playlist;
                    this.activity.audioService.updatePlaylist();
                    this.activity.audioService.setRepeatMode(Radio97029.getRepeatMode());
                    Radio97029.showsCacheStatus();
                    PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.updatePlaylist();
                this.activity.audioService.setRepeatMode(Radio97029.getRepeatMode());
            }
            Radio97029.showsCacheStatus();
            // initialLoad gates restoring list state and scroll position.
            if (this.activity.initialLoad) {
                this.activity.playTrack(0);
                Radio97029.clearInitialLoad(this.activity);
            }
        }
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only serviceBound is reset; audioService still holds its last reference.
        this.activity.serviceBound = false;
    }
    
}
