package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection7 implements ServiceConnection {
    private final Radio97042 radio;

    AudioServiceConnection7(Radio97042 radio) {
        this.radio = radio;
    }

    /**
     * On binding, stores the service, refreshes status and progress, then syncs the playlist
     * between activity and service.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioService = (AudioService) binder.getService();
        radio.serviceBound = true;
        Radio97042.refreshStatus();
        radio.updateProgress();

        // A paused session of this same playlist resumes as soon as the service connects.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getPlayState() == PlayerState.Paused) {
            Radio97042.resumePlayback(radio);
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // An empty service playlist takes this activity's playlist. A differing non-empty one
            // replaces the activity's playlist, and the adapter is pointed at it.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlaylistKey(Radio97042.getPlaylistKey());
            } else if (radio.playlist.isDifferentFrom(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.refresh();
                radio.audioService.setPlaylistKey(Radio97042.getPlaylistKey());
                Radio97042.getPlaylistKey();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            Radio97042.getPlaylistKey();

            // Selection and scroll are restored only during the initial load.
            if (radio.initialLoad) {
                Radio97042.restoreSelection(radio);
                Radio97042.restoreScroll(radio);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
