/*
 * Connects a Radio97037 activity to the AudioService it binds to. The connect callback stores the
 * service, sets serviceConnected and refreshes the time and playback display. It may start the
 * time blink when the service is paused on this activity's playlist. It then reconciles the
 * activity's playlist with the service's and, while initialSync is set, calls playTrackAt(0). The
 * disconnect callback only resets serviceConnected.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection97037 implements ServiceConnection {
    final Radio97037 radio;

    AudioServiceConnection97037(Radio97037 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The cast throws ClassCastException for any binder that is not a ServiceBinder.
        this.radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.radio.serviceConnected = true;
        Radio97037.showsTime();
        this.radio.updateNowPlayingUi();
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
            Radio97037.startTimeBlinking(this.radio);
        }
        // This early return means that with no playlist or no service, neither the cache-status
        // refresh nor the initial-sync step runs.
        if (this.radio.playlist == null || this.radio.audioService == null) {
            return;
        }
        Playlist playlist = this.radio.audioService.getPlaylist();
        // The service gets the activity's playlist only when it holds none or an empty one.
        if (playlist == null || playlist.size() == 0) {
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.updatePlaylist();
            this.radio.audioService.setRepeatMode(Radio97037.getRepeatMode());
        } else if (!this.radio.playlist.isSameAs(playlist)) {
        } else {
            // The service holds this station's playlist as another instance. The activity adopts
            // it, and the adapter is repointed so the list matches what plays. Another station's
            // playlist is left to the service.
            this.radio.playlist = playlist;
            this.radio.audioService.updatePlaylist();
            this.radio.audioService.setRepeatMode(Radio97037.getRepeatMode());
            Radio97037.showsCacheStatus();
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }
        // Runs after every outcome, including a mismatched service playlist where nothing else
        // changed.
        Radio97037.showsCacheStatus();
        if (!this.radio.initialSync) {
            return;
        }
        this.radio.playTrackAt(0);
        Radio97037.clearInitialLoad(this.radio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The audioService reference is kept; only the flag is reset.
        this.radio.serviceConnected = false;
    }
}
