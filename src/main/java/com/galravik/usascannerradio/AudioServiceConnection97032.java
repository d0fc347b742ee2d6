/*
 * Keeps a Radio97032 activity in step with the bound AudioService. On connect it saves the
 * service, marks serviceBound and refreshes the time and playback display. It then either hands
 * its playlist to a service that has none or adopts the service's matching one, and on an initial
 * load it calls playTrack(0). On disconnect it only clears serviceBound.
 */
package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection97032
    implements ServiceConnection
{
    final Radio97032 radio;

    AudioServiceConnection97032(Radio97032 radio97032)
    {
        super();
        radio = radio97032;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // A binder of any other type makes this cast throw ClassCastException.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        Radio97032.showsTime();
        radio.refreshPlayback();
        // If the service is paused on this activity's playlist, the time starts blinking.
        if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused)
            Radio97032.startTimeBlinking(radio);
        // With no activity playlist or no service, reconciliation, the cache-status refresh and
        // the initial-load step are all skipped.
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // Example: a service with no playlist receives radio.playlist, is told to update, and
            // gets the activity's repeat mode; a non-empty service list that isSameAs rejects
            // changes nothing.
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(Radio97032.getRepeatMode());
            } else
            if(radio.playlist.isSameAs(playlist))
            {
                radio.playlist = playlist;
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(Radio97032.getRepeatMode());
                Radio97032.showsCacheStatus();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Radio97032.showsCacheStatus();
            // Only the first load plays the first track and ends the fresh start.
            if(radio.initialLoad)
            {
                radio.playTrack(0);
                Radio97032.clearInitialLoad(radio);
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // audioService is not cleared here, only the flag.
        radio.serviceBound = false;
    }
}
