/*
 * Binds the radio screen to the playback service and brings the two in line on connect. It stores
 * the service, shows the time and refreshes the status, and starts the time blink when this screen
 * is active and the player is paused. It then compares playlists: an empty service playlist is
 * replaced by the screen's, an equal one is taken over by the screen and its adapter, and a
 * different one is left alone. A pending action finally starts the first track.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * UI-side ServiceConnection. When it connects to the AudioService, it triggers a refresh to get
 * the most up-to-date status information to the UI.
 */
final class Radio97035PlaybackConnection implements ServiceConnection
{
    final Radio97035 radio;

    Radio97035PlaybackConnection(Radio97035 radio97035)
    {
        radio = radio97035;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.audioServiceBound = true;
        Radio97035.showsTime();
        radio.refreshStatus();
        // The blink shows a paused player only when isActive() is true for this screen.
        if(radio.audioService != null && radio.isActive() && radio.audioService.getState() == PlayerState.Paused)
            radio.startTimeBlinking();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // Example: a fresh service with no items takes radio.playlist, then the current repeat
            // mode, so playback uses this screen's list.
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(Radio97035.getRepeatMode());
            } else
            if(radio.playlist.isSameAs(playlist))
            {
                // Taking the service's instance makes the screen and its adapter work on the same
                // object the service updates.
                radio.playlist = playlist;
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(Radio97035.getRepeatMode());
                Radio97035.showsCacheStatus();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Radio97035.showsCacheStatus();
            // The pending action plays track 0 only after the playlist has been handed over, and
            // is then cleared so it runs once.
            if(radio.pendingAction)
            {
                radio.playTrack(0);
                Radio97035.clearInitialLoad(radio);
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.audioServiceBound = false;
    }
}
