/*
 * Reacts to the playlist manager's broadcasts for this station by updating the Radio97027
 * activity. A loaded or expanded playlist replaces the activity's playlist, with repeat off and
 * the activity's shuffle mode, and is shown in the list. It is also handed to the audio service
 * when the service has no playlist or holds this station's. A not-loaded broadcast starts an
 * expansion, and an expansion error hides the refresh progress.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver97027 extends BroadcastReceiver {
	final Radio97027 activity;

	public PlaylistManagerReceiver97027(Radio97027 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		RepeatMode md;
		ShuffleMode mode;
		if ("com.galravik.usascannerradio.Radio97027.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Must be computed before the activity's playlist is replaced below, because isSameAs
			// compares ids against the old playlist; a service on another station's playlist gets
			// false and is left alone.
			boolean isActive = (this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null) || (this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)));

			md = RepeatMode.OFF;

			mode = this.activity.getPlaylistMode();

			Playlist p = Radio97027_PlaylistManager.getCurrentPlaylist();

			if (p != null) {
				this.activity.playlist = p;
				this.activity.playlist.setRepeatMode(md);
				// Applied after the repeat mode; under SHUFFLE the new play order starts at the
				// loaded playlist's current track, if it has a valid one.
				this.activity.playlist.setShuffleMode(mode);

				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.refreshList(this.activity.getListView());
				// Only the loaded case saves; the expanded branch below does not.
				this.activity.savePlaylist();

				boolean play = isActive;

				if (play) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.updatePlaylist();
				}
				this.activity.updateNowPlaying();
				// Restarts the progress timer only when the service is paused on this activity's
				// playlist.
				if ((this.activity.audioService != null) && (this.activity.isPlaylistActive()) && (this.activity.audioService
						.getState() == PlayerState.Paused))
				{
					if (this.activity.progressTimer != null) {
						this.activity.progressTimer.start();
					}
				}

			}

		}
		else if ("com.galravik.usascannerradio.Radio97027.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			this.activity.expandPlaylist();
		}
		else if ("com.galravik.usascannerradio.Radio97027.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean isActive = (this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null) || (this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)));

			md = RepeatMode.OFF;

			mode = this.activity.getPlaylistMode();

			Playlist p = Radio97027_PlaylistManager.getCurrentPlaylist();

			if (p != null) {
				this.activity.playlist = p;
				this.activity.playlist.setRepeatMode(md);
				this.activity.playlist.setShuffleMode(mode);

				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.refreshList(this.activity.getListView());

				if (isActive) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.updatePlaylist();
				}
			}
			// Runs even when no playlist came back, so the refresh indicator ends either way.
			this.activity.hideRefreshProgress();
		} else if (!"com.galravik.usascannerradio.Radio97027.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.galravik.usascannerradio.Radio97027.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.galravik.usascannerradio.PlaylistManager.extra.STATUS");

			if (status != null) {
				PlaylistStatus enumStatus = PlaylistStatus.valueOf(status);
				// Only ERROR_EXPANDING has an effect; other statuses, and a PLAYLIST_SAVED action,
				// change nothing.
				switch (enumStatus) {
				case ERROR_EXPANDING:
					this.activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
