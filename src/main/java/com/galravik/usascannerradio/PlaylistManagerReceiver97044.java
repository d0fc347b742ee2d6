/*
 * Handles playlist manager broadcasts for a Radio97044 activity. A loaded or expanded playlist
 * replaces activity.playlist, keeping the repeat mode from Radio97044.getRepeatMode() and the
 * activity's playback order. It is then adopted and redrawn through static Radio97044 helpers and
 * handed to the audio service if that service had no list or was on the old one. Loading also
 * saves the list, updates the now-playing view and may restart the progress timer.
 * PLAYLIST_NOT_LOADED requests expansion, and hideProgress closes expansion or ERROR_EXPANDING.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver97044 extends BroadcastReceiver {
    public PlaylistManagerReceiver97044(final Radio97044 activity) {
        this.activity = activity;
    }

    /**
     * The activity whose audioService and playlist fields each broadcast reads and replaces.
     */
    final Radio97044 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.galravik.usascannerradio.Radio97044.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Must run before activity.playlist is reassigned: true only with a service that
                // has no list or one isSameAs the current activity list. Example: service on the
                // same list gives true; service null gives false.
                boolean resume = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSameAs(activity.playlist));
                // Get the newly loaded playlist
                final RepeatMode oldRepeatMode = Radio97044.getRepeatMode();
                final ShuffleMode oldShuffleMode = activity.getPlaybackOrder();
                // A null playlist means nothing is replaced, saved or forwarded.
                Playlist newPlaylist = Radio97044_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    // Set the new playlist to use the repeat and shuffle mode
                    // that was previously in place
                    activity.playlist.setRepeatMode(oldRepeatMode);
                    activity.playlist.setShuffleMode(oldShuffleMode);
                    // Adoption and the list refresh see the new modes because they are set just
                    // above.
                    Radio97044.adoptPlaylist(activity, activity.playlist);

                    Radio97044.refreshList(activity, activity.getListView());
                    // Only the load path persists the list; the expansion path below does not
                    // save.
                    activity.savePlaylist();
                    if (resume) {
                        // resume being true implies audioService was non-null when it was checked.
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updatePlaylist();
                    }

                    activity.updateNowPlaying();

                    // A paused player gets its time display blinking after updateNowPlaying.
                    if (activity.audioService != null && activity.isCurrentPlaylist()
                            && activity.audioService.getState() == PlayerState.Paused) {
                        Radio97044.restartProgressTimer(activity);
                    }
                }
        } else if ("com.galravik.usascannerradio.Radio97044.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Expansion answers later with PLAYLIST_EXPANDED or an ERROR broadcast.
                activity.expandPlaylist();
        } else if ("com.galravik.usascannerradio.Radio97044.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean resume = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSameAs(activity.playlist));
                // Get the newly expanded playlist
                final RepeatMode oldRepeatMode = Radio97044.getRepeatMode();
                // Read before the swap so the expanded list inherits the previous playback order.
                final ShuffleMode oldShuffleMode = activity.getPlaybackOrder();
                Playlist newPlaylist = Radio97044_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    // Set the new playlist to use the repeat and shuffle mode
                    // that was previously in place
                    activity.playlist.setRepeatMode(oldRepeatMode);
                    activity.playlist.setShuffleMode(oldShuffleMode);
                    Radio97044.adoptPlaylist(activity, activity.playlist);
                    Radio97044.refreshList(activity, activity.getListView());
                    if (resume) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updatePlaylist();
                    }
                }

                // Stop the progress indicator once the playlist has been expanded
                activity.hideProgress();
        } else if ("com.galravik.usascannerradio.Radio97044.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED and any other action match no branch and are ignored.
            String savedStatus = intent.getStringExtra("com.galravik.usascannerradio.PlaylistManager.extra.STATUS");
            if (savedStatus != null) {
                // valueOf throws IllegalArgumentException if the extra is not a PlaylistStatus
                // constant name; only ERROR_EXPANDING acts.
                PlaylistStatus status = PlaylistStatus.valueOf(savedStatus);
                switch (status) {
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
