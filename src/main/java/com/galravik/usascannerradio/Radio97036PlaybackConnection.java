/*
 * Binds the radio screen to the playback service and brings the two in line on connect. It stores
 * the service, sets serviceBound, shows the time and updates the now-playing display, and starts
 * the time blink when the service is paused on this screen's playlist. It then compares playlists:
 * an empty service playlist gets the screen's, an equal one is taken over by the screen and its
 * adapter, and a different one is left alone. A pending refresh then starts the first track.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * UI-side ServiceConnection. When it connects to the AudioService, it triggers a refresh to get
 * the most up-to-date status information to the UI.
 */
final class Radio97036PlaybackConnection implements ServiceConnection
{
    final Radio97036 radio;

    Radio97036PlaybackConnection(Radio97036 radio97036)
    {
        radio = radio97036;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        Radio97036.showsTime();
        radio.updateNowPlaying();
        // Blinking is shown only when isPlayingThisPlaylist() is true and the player is paused.
        if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
            radio.startTimeBlinking();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // Example: a service with no items takes radio.playlist, then the current repeat mode,
            // so playback uses this screen's list.
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(Radio97036.getRepeatMode());
            } else
            if(radio.playlist.isSameAs(playlist))
            {
                // Taking the service's instance makes the screen and its adapter work on the same
                // object the service updates.
                radio.playlist = playlist;
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(Radio97036.getRepeatMode());
                Radio97036.showsCacheStatus();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Radio97036.showsCacheStatus();
            // Track 0 starts only after the playlist has been handed over, and the flag is then
            // cleared so this runs once.
            if(radio.refreshPending)
            {
                radio.playTrack(0);
                Radio97036.clearInitialLoad(radio);
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }
}
