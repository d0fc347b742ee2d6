/*
 * Handles Radio97033's playlist manager broadcasts by adopting the manager's current playlist,
 * with repeat off and the activity's shuffle mode. It refreshes the list and hands the playlist to
 * the audio service unless that service is busy with another playlist. The loaded path also saves
 * the playlist, resyncs playback controls and may restart the seek timer. The expanded path ends
 * by hiding the progress view, as does an ERROR_EXPANDING error; a not-loaded result triggers
 * expansion.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver97033 extends BroadcastReceiver {

    /**
     * The activity every branch reads and writes; it is fixed at construction.
     */
    final Radio97033 radio;

    public PlaylistManagerReceiver97033(Radio97033 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	boolean syncPlaylist;
        String action = intent.getAction();
        if ("com.galravik.usascannerradio.Radio97033.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) { //$NON-NLS-1$
        	// Must be evaluated before radio.playlist is overwritten, because isSameAs compares
        	// against the playlist being replaced. Example: with the service holding that old
        	// playlist, the result is true; with no service it is false.
        	syncPlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist));
        	// Forced to OFF each time; only the shuffle mode is taken from the activity.
        	RepeatMode repeatMode = RepeatMode.OFF;
        	ShuffleMode shuffleMode = radio.getPlaylistMode();
        	Playlist playlist = Radio97033_PlaylistManager.getCurrentPlaylist();
	        // Nothing is adopted or saved when the manager has no current playlist.
	        if (playlist != null) {
		        radio.playlist = playlist;
		        radio.playlist.setRepeatMode(repeatMode);
		        radio.playlist.setShuffleMode(shuffleMode);
		        radio.syncServicePlaylist(radio.playlist);
		        radio.refreshList(radio.getListView());
		        radio.savePlaylist();
		        if (syncPlaylist) {
		        	radio.audioService.setPlaylist(radio.playlist);
		        	radio.audioService.updatePlaylist();
		        }
		        // Sync the UI controls with the service state.
		        radio.refreshPlaybackUi();
	    		// Only when the service is paused on this activity's playlist does the seek timer
	    		// start, and only if it exists.
	    		if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
	    			PlayerState playerState = radio.audioService.getState();
	    			if (playerState == PlayerState.Paused) {
	    				// Blink the time while paused.
	    			    if (radio.seekTimer != null) {
	    			    	radio.seekTimer.start();
	    				}
	    			}
	    		}
	        }
        }
        else if ("com.galravik.usascannerradio.Radio97033.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) { //$NON-NLS-1$
        	// No playlist was loaded, so expansion is requested; its outcome arrives as
        	// PLAYLIST_EXPANDED or ERROR.
        	radio.expandPlaylist();
        }
        else if ("com.galravik.usascannerradio.Radio97033.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) { //$NON-NLS-1$
        	syncPlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist));
        	RepeatMode repeatMode = RepeatMode.OFF;
        	ShuffleMode shuffleMode = radio.getPlaylistMode();
        	Playlist playlist = Radio97033_PlaylistManager.getCurrentPlaylist();
	        if (playlist != null) {
		        radio.playlist = playlist;
		        radio.playlist.setRepeatMode(repeatMode);
		        radio.playlist.setShuffleMode(shuffleMode);
		        radio.syncServicePlaylist(radio.playlist);
		        radio.refreshList(radio.getListView());
		        if (syncPlaylist) {
		        	radio.audioService.setPlaylist(radio.playlist);
		        	radio.audioService.updatePlaylist();
		        }
	        }
	        // Called whether or not a playlist was returned, so the progress view never stays up
	        // after this broadcast.
	        radio.hideProgress();
        }
        else if ("com.galravik.usascannerradio.Radio97033.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) { //$NON-NLS-1$
        }
        else if ("com.galravik.usascannerradio.Radio97033.PlaylistManager.broadcast.ERROR".equals(action)) { //$NON-NLS-1$
            String statusString = intent.getStringExtra("com.galravik.usascannerradio.PlaylistManager.extra.STATUS"); //$NON-NLS-1$
            PlaylistStatus status = null;
            if (statusString != null) {
	            // An unrecognised status name is caught and treated like a missing extra, so the
	            // switch is skipped instead of the receiver throwing.
	            try {
	            	status = PlaylistStatus.valueOf(statusString);
	            }
	            catch (IllegalArgumentException e) {
	            	status = null;
	            }
            }
            if (status != null) {
	            switch (status) {
	            case ERROR_EXPANDING:
	            	radio.hideProgress();
	            	break;

	            default:
	            	break;
	            }
            }
        }
    }
}
