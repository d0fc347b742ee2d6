/*
 * Feeds Radio97039 the playlist its playlist manager reports after a load or an expansion. The
 * playlist replaces the activity's, with repeat OFF and the activity's shuffle mode, then is
 * synced and shown in the list. It goes to the audio service if the service has no playlist or
 * holds the one being replaced. A load further saves it, refreshes playback UI and may start the
 * progress timer. Expansion and an ERROR_EXPANDING status hide the refresh progress; a not-loaded
 * result starts expansion.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver97039 extends BroadcastReceiver
{

    /**
     * Fixed at construction; each action branch works on this activity's fields.
     */
    final Radio97039	activity;

    public PlaylistManagerReceiver97039(Radio97039 activity)
    {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.galravik.usascannerradio.Radio97039.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // newPlaylist is true when a service exists and either has no playlist or holds the
            // activity's current one. It is false if the service is null or plays another
            // playlist. It is read before activity.playlist is reassigned, so the comparison is
            // with the old value.
            boolean newPlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || (activity.audioService.getPlaylist().isSameAs(activity.playlist)));

            // Repeat is always reset to OFF; only the shuffle mode is carried over.
            RepeatMode currentRepeatMode = RepeatMode.OFF;
            ShuffleMode currentShuffleMode = activity.getShuffleMode();

            Playlist newPlaylistItem = Radio97039_PlaylistManager.getPlaylist();
            // When getPlaylist returns null nothing is changed; the service is not touched either.
            if (newPlaylistItem != null)
            {
                activity.playlist = newPlaylistItem;
                activity.playlist.setRepeatMode(currentRepeatMode);
                activity.playlist.setShuffleMode(currentShuffleMode);
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());
                // Only the loaded path saves; the expanded path below does not.
                activity.savePlaylist();

                if (newPlaylist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }

                activity.refreshPlaybackUi();

                // The progress timer starts only if the service is paused while this activity's
                // playlist is the one playing.
                if (activity.audioService != null && activity.isPlaylistPlaying()
                        && activity.audioService.getState() == PlayerState.Paused)
                {
                    activity.startProgressTimer();
                }
            }
        }
        else if ("com.galravik.usascannerradio.Radio97039.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No saved playlist exists, so expansion is requested; its outcome comes back as
            // PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        }
        else if ("com.galravik.usascannerradio.Radio97039.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean newPlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || (activity.audioService.getPlaylist().isSameAs(activity.playlist)));

            RepeatMode currentRepeatMode = RepeatMode.OFF;
            ShuffleMode currentShuffleMode = activity.getShuffleMode();

            Playlist newPlaylistItem = Radio97039_PlaylistManager.getPlaylist();
            if (newPlaylistItem != null)
            {
                activity.playlist = newPlaylistItem;
                activity.playlist.setRepeatMode(currentRepeatMode);
                activity.playlist.setShuffleMode(currentShuffleMode);
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                if (newPlaylist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }

            // Called even when no playlist was returned, so the refresh progress is always
            // dismissed here.
            activity.hideRefreshProgress();
        }
        else if ("com.galravik.usascannerradio.Radio97039.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.galravik.usascannerradio.Radio97039.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusString = intent.getStringExtra("com.galravik.usascannerradio.PlaylistManager.extra.STATUS");

            if (statusString != null)
            {
                // The extra must exactly match a PlaylistStatus constant name.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);

                // With no default label, every status other than ERROR_EXPANDING leaves the
                // activity unchanged.
                switch (status)
                {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                }
            }
        }
    }
}
