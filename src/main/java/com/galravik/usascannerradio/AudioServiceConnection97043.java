package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to AudioService. On connect it resumes a paused active list, then makes the
 * activity and service agree on one playlist.
 */
final class AudioServiceConnection97043 implements ServiceConnection {
	
	final Radio97043 radio;
	
	AudioServiceConnection97043(Radio97043 radioInput) {
		radio = radioInput;
	}

	@Override
	public void onServiceConnected(ComponentName arg0, IBinder arg1) {
		// The binder must be a ServiceBinder; any other IBinder throws ClassCastException.
		radio.audioService = (AudioService) ((ServiceBinder) arg1).getService();
		radio.serviceBound = true;	
		// Refresh the service state
		Radio97043.showsTime();
		radio.updateProgress();
		// Interact with service
		if (radio.audioService != null) {
			// Resume playback if the service was left paused on the active list
			if (radio.isPlaylistActive()) {
				// Only the Paused state triggers a resume, so a stopped or playing service is left
				// alone.
				if (radio.audioService.getState() == PlayerState.Paused) {
					radio.startTimeBlink();
				}
			}
		}
		// Sync UI with service
		if (radio.playlist != null) {
			if (radio.audioService != null) {
				Playlist playlistSvc = radio.audioService.getPlaylist();
				// A null or empty service playlist counts as none. In that case the activity's
				// list is pushed to the service instead.
				if ((playlistSvc != null) && (playlistSvc.size() != 0)) {
					// The service has a playlist; the activity adopts it when it is the same
					// station's playlist
					if (radio.playlist.isSameAs(playlistSvc)) {
						// When both lists are non-empty and the same station's, the service's list wins.
						radio.playlist = playlistSvc;
						radio.audioService.updatePlaylist();
						radio.audioService.setRepeatMode(Radio97043.getRepeatMode());
						Radio97043.showsCacheStatus();
						// Update the adapter if present, adapter is what renders the
						// list
						PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
						if (adapter != null) {
							adapter.setPlaylist(playlistSvc);
						}
					}
				} else {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
					radio.audioService.setRepeatMode(Radio97043.getRepeatMode());
				}
				Radio97043.showsCacheStatus();
				// Restore list and scroll position on initial load
				if (radio.initialLoad) {
					radio.playTrack(0);
					Radio97043.clearInitialLoad(radio);
				}
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		// Only the flag is cleared here; radio.audioService keeps its last reference.
		radio.serviceBound = false;		
	}
	
}
