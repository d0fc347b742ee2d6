package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class  AudioServiceConnection3
    implements ServiceConnection
{
    Radio97031 radio;
    AudioServiceConnection3(Radio97031 radio)
    {
		this.radio = radio;
	}
	
    /**
     * The cast assumes the binder is a ServiceBinder holding an AudioService.
     */
    public final void onServiceConnected(ComponentName unused, IBinder service){
        radio.audioService = (AudioService)((ServiceBinder)service).getService();
        radio.bound = true;
        Radio97031.refreshPlaylistState();
        radio.updateNowPlaying();
        // If the service is paused on this activity's playlist, the playback UI is brought back.
        if(radio.audioService != null && radio.isPlaylistActive() && radio.audioService.getState() == PlayerState.Paused)
            Radio97031.resumePlaybackUi(radio);
        Playlist playlist;
        if(radio.playlist != null && radio.audioService != null)
        {
            playlist = radio.audioService.getPlaylist();
            // A service with a null or empty playlist takes over this activity's playlist.
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlayMode(Radio97031.getPlayMode());
            } else
            if(radio.playlist.isEquivalent(playlist))
            {
                // On an equivalent playlist the service's instance wins, and the activity and
                // adapter switch to it, so both share one object. A different playlist is left as
                // it is.
                radio.playlist = playlist;
                radio.audioService.refresh();
                radio.audioService.setPlayMode(Radio97031.getPlayMode());
                Radio97031.getPlayMode();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Radio97031.getPlayMode();
            // Only the first load refreshes the list and shows the progress dialog.
            if(radio.initialLoad)
            {
                Radio97031.refreshPlaylistView(radio);
                Radio97031.showProgressDialog(radio);
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the bound flag changes here.
        radio.bound = false;
    }
}
