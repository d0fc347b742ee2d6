package com.galravik.usascannerradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio97044 to AudioService. On connect it resumes a paused current list and reconciles the
 * two playlists.
 */
final class AudioServiceConnection97044 implements ServiceConnection {
	
	final Radio97044 radio;
	
	AudioServiceConnection97044(Radio97044 radioInput) {
		radio = radioInput;
	}

	@Override
	public void onServiceConnected(ComponentName arg0, IBinder arg1) {
		// The binder must be a ServiceBinder, otherwise a ClassCastException is thrown.
		radio.audioService = (AudioService) ((ServiceBinder) arg1).getService();
		radio.bound = true;	
		// Refresh the service state
		Radio97044.showsTime();
		radio.updateNowPlaying();
		// Interact with service
		if (radio.audioService != null) {
			// Resume playback if the service was left paused on the current list
			if (radio.isCurrentPlaylist()) {
				// Only Paused triggers a resume; any other state is left as is.
				if (radio.audioService.getState() == PlayerState.Paused) {
					Radio97044.restartProgressTimer(radio);
				}
			}
		}
		// Sync UI with service
		if (radio.playlist != null) {
			if (radio.audioService != null) {
				Playlist playlistSvc = radio.audioService.getPlaylist();
				// A null or empty service playlist is treated as absent, and the activity's list
				// is pushed to the service.
				if ((playlistSvc != null) && (playlistSvc.size() != 0)) {
					// The service has a playlist; the activity adopts it when it is the same
					// station's playlist
					if (radio.playlist.isSameAs(playlistSvc)) {
						// When the lists are the same station's, the service's list replaces the activity's.
						radio.playlist = playlistSvc;
						radio.audioService.updatePlaylist();
						radio.audioService.setRepeatMode(Radio97044.getRepeatMode());
						Radio97044.showsCacheStatus();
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
					radio.audioService.setRepeatMode(Radio97044.getRepeatMode());
				}
				Radio97044.showsCacheStatus();
				// Restore list and scroll position on initial load
				if (radio.initialLoad) {
					Radio97044.playFirstTrack(radio);
					Radio97044.clearInitialLoad(radio);
				}
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		// Only the flag is cleared; radio.audioService keeps its last reference.
		radio.bound = false;		
	}
	
}
