/*
 * Wires a Radio97031 activity to the bound AudioService. On connect it stores the service, sets
 * the bound flag and refreshes the time and now-playing display. It then reconciles the activity's
 * playlist with the service's and, during an initial load, calls playTrack(0). On disconnect it
 * only clears the flag.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class  AudioServiceConnection97031
    implements ServiceConnection
{
    Radio97031 radio;
    AudioServiceConnection97031(Radio97031 radio)
    {
		this.radio = radio;
	}
	
    public final void onServiceConnected(ComponentName unused, IBinder service){
        // The cast throws ClassCastException if the binder is not a ServiceBinder; getService may
        // still return null, so every later use of audioService is guarded.
        radio.audioService = (AudioService)((ServiceBinder)service).getService();
        radio.bound = true;
        Radio97031.showsTime();
        radio.updateNowPlaying();
        // If the service is paused on this activity's playlist, the time starts blinking.
        if(radio.audioService != null && radio.isPlaylistActive() && radio.audioService.getState() == PlayerState.Paused)
            Radio97031.startTimeBlinking(radio);
        Playlist playlist;
        if(radio.playlist != null && radio.audioService != null)
        {
            playlist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is filled from the activity's; a non-empty one
            // that isSameAs does not match is left alone on both sides.
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(Radio97031.getRepeatMode());
            } else
            if(radio.playlist.isSameAs(playlist))
            {
                radio.playlist = playlist;
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(Radio97031.getRepeatMode());
                Radio97031.showsCacheStatus();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Radio97031.showsCacheStatus();
            // Only the first load plays the first track and ends the fresh start.
            if(radio.initialLoad)
            {
                // Reached only when both playlist and service are present; with either null,
                // neither playTrack(0) nor clearInitialLoad runs.
                radio.playTrack(0);
                Radio97031.clearInitialLoad(radio);
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // audioService keeps pointing at the last service.
        radio.bound = false;
    }
}
