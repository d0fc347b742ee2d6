/*
 * Connects Radio97030 to the AudioService. On connect it stores the service, sets serviceBound and
 * refreshes the time and playback display. It then reconciles the screen's playlist with the
 * service's and, while initialSyncPending is set, plays track 0. On disconnect only serviceBound
 * is cleared, and the audioService field keeps its reference.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection97030 implements ServiceConnection {
    final Radio97030 radio;

    AudioServiceConnection97030(Radio97030 r) {
        radio = r;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        Radio97030.showsTime();
        radio.refreshPlaybackUi();
        // Blinking starts only when all three checks hold: a service is present, it is playing
        // this screen's playlist, and its state is Paused.
        if (radio.audioService != null && radio.isPlayingPlaylist() &&
            radio.audioService.getState() == PlayerState.Paused) {
            Radio97030.startTimeBlinking(radio);
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist newList = radio.audioService.getPlaylist();
            // An empty service receives this screen's playlist; a non-empty one of the same station replaces
            // the local list and adapter, so the service's list wins.
            if (newList == null || newList.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(Radio97030.getRepeatMode());
            } else if (radio.playlist.isSameAs(newList)) {
                radio.playlist = newList;
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(Radio97030.getRepeatMode());
                Radio97030.showsCacheStatus();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(newList);
                }
            }
            Radio97030.showsCacheStatus();
            // Track 0 plays only after the playlists are reconciled above, so it starts from
            // whichever list the service now holds.
            if (radio.initialSyncPending) {
                radio.playTrack(0);
                Radio97030.clearInitialLoad(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceBound = false;
    }
}
