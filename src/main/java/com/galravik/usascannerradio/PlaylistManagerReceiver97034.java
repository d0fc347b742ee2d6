/*
 * Applies Radio97034's playlist manager results to the activity. On a loaded or expanded broadcast
 * it takes the current playlist, applies the shared repeat mode and the activity's play order,
 * adopts it and refreshes the list. It passes the playlist to the audio service when the service
 * is idle or on the old playlist. Loading additionally saves, shows the seek bar and time, and may
 * restart the progress timer. Expansion and its error clear the refresh progress, and a not-loaded
 * result starts expansion.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver97034 extends BroadcastReceiver
{

    public PlaylistManagerReceiver97034(Radio97034 radio97034Activity)
    {
        super();
        activity = radio97034Activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.galravik.usascannerradio.Radio97034.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
        	// The nested conditional gives false when there is no service and true when the
        	// service has no playlist. Otherwise the result is whether the service's playlist
        	// matches the one about to be replaced. It is read before the assignment below for
        	// that reason.
        	boolean updateService = (activity.audioService == null) ? false :
        	    (activity.audioService.getPlaylist() == null) ? true :
        	    activity.audioService.getPlaylist().isSameAs(activity.playlist);
            // The repeat mode comes from a static on Radio97034, not from the activity instance.
            RepeatMode repeat = Radio97034.getRepeatMode();
            ShuffleMode shuffle = activity.getPlayOrder();
        	Playlist newPlaylist = Radio97034_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity and service as they were.
            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setShuffleMode(shuffle);
                Radio97034.adoptPlaylist(activity, activity.playlist);
        		Radio97034.refreshList(activity, activity.getListView());
        		activity.savePlaylist();
        		if (updateService)
        		{
    	    	    activity.audioService.setPlaylist(activity.playlist);
    	    	    activity.audioService.updatePlaylist();
    	    	}
        		Radio97034.showsSeekBar();
        		Radio97034.showsTime();
        		activity.updateProgress();
        		// The progress timer restarts only when the service is paused on this activity's
        		// playlist.
        		if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused)
        			Radio97034.restartProgressTimer(activity);
        		// Cache status is shown on both loaded and expanded paths, but only after a
        		// playlist was adopted.
        		Radio97034.showsCacheStatus();
            }
        }
        else if ("com.galravik.usascannerradio.Radio97034.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            activity.expandPlaylist();
        }
        else if ("com.galravik.usascannerradio.Radio97034.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
        	boolean updateService = (activity.audioService == null) ? false :
        	    (activity.audioService.getPlaylist() == null) ? true :
        	    activity.audioService.getPlaylist().isSameAs(activity.playlist);
            RepeatMode repeat = Radio97034.getRepeatMode();
            ShuffleMode shuffle = activity.getPlayOrder();
        	Playlist newPlaylist = Radio97034_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setShuffleMode(shuffle);
                Radio97034.adoptPlaylist(activity, activity.playlist);
        		Radio97034.refreshList(activity, activity.getListView());
        		if (updateService)
        		{
    	    	    activity.audioService.setPlaylist(activity.playlist);
    	    	    activity.audioService.updatePlaylist();
    	    	}
        		Radio97034.showsCacheStatus();
            }
            // Runs even when no playlist was returned, so the refresh indicator is always cleared
            // here.
            activity.hideRefreshProgress();
        }
        else if ("com.galravik.usascannerradio.Radio97034.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.galravik.usascannerradio.Radio97034.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusString = intent.getStringExtra("com.galravik.usascannerradio.PlaylistManager.extra.STATUS");
            if (statusString != null)
            {
                // The status extra must name a PlaylistStatus constant exactly; only
                // ERROR_EXPANDING hides the refresh progress.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch(status)
                {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Set once in the constructor; every branch of onReceive depends on it.
     */
    final Radio97034 activity;

}
