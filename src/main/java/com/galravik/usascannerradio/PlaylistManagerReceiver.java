/*
 * Reacts to the playlist manager's broadcasts for Radio97032. After a load or an expansion it
 * takes the manager's current playlist, forces repeat off and the activity's play order onto it,
 * and hands it to the audio service through applyPlaylist before redrawing the list. A failed load
 * falls back to expanding the playlist, and an expand error only hides the refresh progress.
 * applyPlaylist keeps the service's place: when the new list matches the one the service already
 * holds, it carries over the playing index and player state. autoPlay is computed before
 * activity.playlist is replaced, so it compares the service with the previous playlist.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio97032 activity;
	
	public PlaylistManagerReceiver(Radio97032 activity)
	{
		super();
		this.activity = activity;
	}
	
	/**
	 * Installs newPlaylist in the service and, when it replaces an equal playlist, copies the
	 * playing position and state into it first.
	 */
	private void applyPlaylist(Radio97032 a, Playlist newPlaylist)
	{
		int idx;
		AudioItem current;
		Playlist currentPlaylist;
		
		// Nothing happens until the service is bound, and a null newPlaylist changes nothing.
		if (a.audioService != null && newPlaylist != null)
		{
			currentPlaylist = a.audioService.getPlaylist();
			// A service with no playlist yet gets the new one as is, with no index or state
			// copied.
			if (currentPlaylist != null)
			{
				Playlist.checkState();
				// If the service holds the activity's own playlist object, the index search is
				// skipped but the player state is still copied below.
				if (currentPlaylist.isSameInstance(a.playlist))
					;
				else if (currentPlaylist.isSameAs(newPlaylist))
				{
					// The service's index is trusted only when its item is what the service says
					// is playing. Otherwise the playing item is searched in the new list, first as
					// the same item and then by uri. For example, if the item was at 4 in the old
					// list and is found at 6 in the new one, 6 is set.
					idx = currentPlaylist.getCurrentIndex();
					if (idx == -1 || ! AudioItem.isSame(currentPlaylist.getItem(idx), a.audioService.getCurrentItem()))
					{
						current = a.audioService.getCurrentItem();
						if (current != null)
						{
							idx = newPlaylist.indexOf(current);
							if (idx == -1)
								idx = newPlaylist.indexOfUri(current.getUri());
						}
						else
							idx = -1;
					}
					
					// An index that isValidIndex rejects, such as -1 when the search found
					// nothing, leaves the new playlist's own current index unchanged.
					if (newPlaylist.isValidIndex(idx))
						newPlaylist.setCurrentIndex(idx);
				}
				else
					return;
				// Reached only for the same object or an equal playlist. A different playlist in
				// the service returns above without touching the service.
				newPlaylist.setPlayerState(a.audioService.getState());
			}
			// setPlaylist followed by updatePlaylist is the pair used everywhere the service's
			// playlist is replaced.
			a.audioService.setPlaylist(newPlaylist);
			a.audioService.updatePlaylist();					
		}
	}
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action;
		PlaylistStatus status;
		boolean autoPlay;
		ShuffleMode playOrder;
		RepeatMode repeatMode;
		String s;
		Playlist playlist;
		
		action = intent.getAction();

		if ("com.galravik.usascannerradio.Radio97032.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Autoplay is on when the service has no playlist or holds one equal to this screen's
			// previous playlist.
			autoPlay = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSameAs(activity.playlist));
			// A load always resets repeat to OFF, so a saved repeat choice lasts only until the
			// next load or expansion.
			repeatMode = RepeatMode.OFF;
			playOrder = activity.getPlayOrder();
			playlist = Radio97032_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(playOrder);
				applyPlaylist(activity, activity.playlist);
				activity.refreshList(activity.getListView());
				// Only a load saves here; an expansion is requested with SAVE_AFTER_EXPANDING
				// instead.
				activity.savePlaylist();
				// The service is set again even when applyPlaylist already did, so with autoPlay
				// it always ends up on the new playlist.
				if (autoPlay)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
					
				activity.refreshPlayback();
				
				// When the loaded playlist is the one playing and it is paused, the ticker
				// restarts as a Paused broadcast would start it.
				if (activity.audioService != null && activity.isPlayingPlaylist())
				{
					if (activity.audioService.getState() == PlayerState.Paused)
					{
						if (activity.progressTicker != null)
							activity.progressTicker.start();
					}
				}
			}
		}
		else if ("com.galravik.usascannerradio.Radio97032.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// When no saved playlist could be loaded, the playlist is rebuilt from resources
			// through expansion.
			activity.expandPlaylist();
		}
		
		else if ("com.galravik.usascannerradio.Radio97032.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			autoPlay = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSameAs(activity.playlist));
			repeatMode = RepeatMode.OFF;
			playOrder = activity.getPlayOrder();

			playlist = Radio97032_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(playOrder);
				applyPlaylist(activity, activity.playlist);
				activity.refreshList(activity.getListView());
				if (autoPlay)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			
			// Progress is hidden even when the manager returned no playlist.
			activity.hideProgress();
			
		}
		
		else if ("com.galravik.usascannerradio.Radio97032.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		
		else if ("com.galravik.usascannerradio.Radio97032.PlaylistManager.broadcast.ERROR".equals(action))
		{
			s = intent.getStringExtra("com.galravik.usascannerradio.PlaylistManager.extra.STATUS");
			if (s != null)
			{
				// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
				// constant. Only ERROR_EXPANDING is acted on, and other errors are ignored.
				status = PlaylistStatus.valueOf(s);
				switch (status)
				{
					case ERROR_EXPANDING:
						activity.hideProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
