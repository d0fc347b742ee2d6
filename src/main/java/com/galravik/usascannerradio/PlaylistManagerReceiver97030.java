/*
 * Reacts to playlist manager broadcasts for Radio97030 by installing the manager's current
 * playlist into the activity and redrawing its list. When the audio service is free or already on
 * the old playlist, the new one is also pushed to the service. Loaded results are saved and
 * refresh playback controls; expanded results and expanding errors clear the progress indicator. A
 * not-loaded result asks the activity to expand the playlist.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver97030 extends BroadcastReceiver {
	final Radio97030 activity;
	
	public PlaylistManagerReceiver97030(Radio97030 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.galravik.usascannerradio.Radio97030.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service with the
			// old playlist. It is true when the service exists and has either no playlist or that
			// old one. It is false when there is no service or the service plays a different
			// playlist.
			boolean syncPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSameAs(activity.playlist));
			// Repeat is reset to OFF on every install, while the shuffle mode is carried over from
			// the activity.
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode playOrder = activity.getPlaybackOrder();
			Playlist playlist = Radio97030_PlaylistManager.getCurrentPlaylist();

			if (playlist != null) {
				// A null result from getCurrentPlaylist skips this whole block, leaving the
				// activity's playlist untouched.
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(playOrder);
				Radio97030.syncPlaylist(activity, activity.playlist);
				activity.bindListView(activity.getListView());
				activity.savePlaylist();

				if (syncPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}

				activity.refreshPlaybackUi();

				// The timer restarts only when the service is paused on this activity's playlist;
				// a null timer is skipped.
				if (activity.audioService != null && activity.isPlayingPlaylist() &&
						activity.audioService.getState() == PlayerState.Paused) {
					if (activity.progressTimer != null)
						activity.progressTimer.start();
				}
			}
		}
		else if ("com.galravik.usascannerradio.Radio97030.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			activity.expandPlaylist();
		else if ("com.galravik.usascannerradio.Radio97030.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean syncPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode playOrder = activity.getPlaybackOrder();
			Playlist playlist = Radio97030_PlaylistManager.getCurrentPlaylist();

			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(playOrder);
				Radio97030.syncPlaylist(activity, activity.playlist);
				activity.bindListView(activity.getListView());

				if (syncPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}

			// Runs even when no playlist was returned, so the progress indicator is cleared in
			// both cases.
			activity.hideProgressAction();
		}
		else if ("com.galravik.usascannerradio.Radio97030.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			;
		else if ("com.galravik.usascannerradio.Radio97030.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.galravik.usascannerradio.PlaylistManager.extra.STATUS");

			if (status != null) {
				// The extra must be the exact name of a PlaylistStatus constant; only
				// ERROR_EXPANDING changes anything.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

				switch (playlistStatus) {
					case ERROR_EXPANDING:
						activity.hideProgressAction();
						break;
					default:
						break;
				}
			}
		}
	}
}
