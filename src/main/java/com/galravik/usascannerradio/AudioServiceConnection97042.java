package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection97042 implements ServiceConnection {
    private final Radio97042 radio;

    AudioServiceConnection97042(Radio97042 radio) {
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
        Radio97042.showsTime();
        radio.updateProgress();

        // A paused session of this same playlist starts the time blinking as soon as the service
        // connects.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
            Radio97042.startTimeBlinking(radio);
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // An empty service playlist takes this activity's playlist. A non-empty one of the same
            // station replaces the activity's playlist, and the adapter is pointed at it.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(Radio97042.getRepeatMode());
            } else if (radio.playlist.isSameAs(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(Radio97042.getRepeatMode());
                Radio97042.showsCacheStatus();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            Radio97042.showsCacheStatus();

            // Only the initial load plays the first track, then ends the initial load.
            if (radio.initialLoad) {
                radio.playTrack(0);
                Radio97042.clearInitialLoad(radio);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
