/*
 * Joins a Radio97041 activity to the bound AudioService. On connect it records the service and
 * serviceBound, refreshes the time and playback display, and may blink the time. It then makes the
 * service and activity agree on a playlist when the service has none or a matching one. On
 * disconnect it clears serviceBound.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection97041 implements ServiceConnection {
    final Radio97041 radio;

    AudioServiceConnection97041(Radio97041 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast throws ClassCastException for a binder of another type.
        this.radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.radio.serviceBound = true;
        Radio97041.showsTime();
        this.radio.updatePlaybackUi();
        // The time blinks only when the service is paused on this activity's playlist.
        if (this.radio.audioService != null && this.radio.isPlaylistPlaying() && this.radio.audioService.getState() == PlayerState.Paused) {
            Radio97041.startTimeBlinking(this.radio);
        }
        // With no activity playlist or no service, nothing below runs, including the first-load
        // step.
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist streamingPlaylist = this.radio.audioService.getPlaylist();
            // Example: a service with a null or zero-size playlist receives the activity's list,
            // updates it and takes the activity's repeat mode.
            if (streamingPlaylist == null || streamingPlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.updatePlaylist();
                this.radio.audioService.setRepeatMode(Radio97041.getRepeatMode());
            } else if (this.radio.playlist.isSameAs(streamingPlaylist)) {
                // After isSameAs matches a non-empty list, the activity drops its own instance for
                // the service's and repoints the adapter to it.
                this.radio.playlist = streamingPlaylist;
                this.radio.audioService.updatePlaylist();
                this.radio.audioService.setRepeatMode(Radio97041.getRepeatMode());
                Radio97041.showsCacheStatus();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(streamingPlaylist);
                }
            }
            Radio97041.showsCacheStatus();
            // Only the first load plays the first track and then ends the first load, after the
            // playlists are reconciled.
            if (this.radio.firstLoad) {
                this.radio.playTrack(0);
                Radio97041.clearInitialLoad(this.radio);
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag changes; audioService is not cleared.
        this.radio.serviceBound = false;
    }
}
