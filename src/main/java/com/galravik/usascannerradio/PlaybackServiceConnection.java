package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service and reconciles its playlist with this activity's playlist.
 */
final class PlaybackServiceConnection implements ServiceConnection {
    final Radio97038 radio;

    PlaybackServiceConnection(Radio97038 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The cast assumes the binder is a ServiceBinder, which requires the service to be local
        // to this process.
        this.radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.radio.serviceBound = true;
        Radio97038.showsTime();
        this.radio.updateProgress();
        // A paused player on this same playlist has its paused UI restored.
        if (this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
            Radio97038.startTimeBlinking(this.radio);
        }
        // Nothing is reconciled until both sides have a playlist and a service.
        if (this.radio.playlist == null || this.radio.audioService == null) {
            return;
        }
        Playlist playlist = this.radio.audioService.getPlaylist();
        // An empty or missing service playlist takes this activity's playlist and the current
        // playback mode.
        if (playlist == null || playlist.size() == 0) {
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.updatePlaylist();
            this.radio.audioService.setRepeatMode(Radio97038.getRepeatMode());
        } else if (!this.radio.playlist.isSameAs(playlist)) {
        } else {
            // The service holds this station's playlist as another instance. The activity adopts
            // it, and the adapter is repointed so the list matches what plays. Another station's
            // playlist is left to the service.
            this.radio.playlist = playlist;
            this.radio.audioService.updatePlaylist();
            this.radio.audioService.setRepeatMode(Radio97038.getRepeatMode());
            Radio97038.showsCacheStatus();
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }
        Radio97038.showsCacheStatus();
        // The initial sync runs only when firstLoad is set, and only after the playlist has been
        // reconciled.
        if (!this.radio.firstLoad) {
            return;
        }
        this.radio.playTrack(0);
        Radio97038.clearInitialLoad(this.radio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.serviceBound = false;
    }
}
