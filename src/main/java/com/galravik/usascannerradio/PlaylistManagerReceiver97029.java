/*
 * Handles the playlist manager's broadcasts for this station on behalf of a Radio97029 activity.
 * LOADED and EXPANDED take the manager's current playlist, force repeat off and apply the
 * activity's shuffle mode. They attach it to the service and refresh the list, and pass it to the
 * audio service only if that service was idle or on the same station. LOADED also saves and
 * updates the playback UI. NOT_LOADED triggers expandPlaylist, whose result returns as EXPANDED.
 * ERROR with ERROR_EXPANDING hides the refresh progress.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver97029 extends BroadcastReceiver {

    /**
     * Set once at construction; every branch reads or replaces this activity's fields directly.
     */
    final Radio97029 activity;

    public PlaylistManagerReceiver97029(Radio97029 radio97029) {

        super();

        activity = radio97029;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.galravik.usascannerradio.Radio97029.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {

            // The service gets the new playlist only when it has none
            // or is playing this activity's playlist.

            boolean resetCurrentTrack = activity.audioService != null
                    && (activity
                    .audioService
                    .getPlaylist() == null
                    || activity
                    .audioService
                    .getPlaylist()
                    .isSameAs(activity.playlist));

            // Discards whatever repeat mode the manager's playlist carried, so each load starts
            // with repeat off.
            RepeatMode initialRepeatMode = RepeatMode.OFF;

            ShuffleMode initialShuffleMode = activity.getShuffleMode();

            Playlist playlist = Radio97029_PlaylistManager
                    .getCurrentPlaylist();

            if (playlist != null) {

                activity.playlist = playlist;

                activity
                        .playlist
                        .setRepeatMode(initialRepeatMode);

                // Rebuilds the play order; under SHUFFLE the order begins at the playlist's
                // current track when that index is valid.
                activity
                        .playlist
                        .setShuffleMode(initialShuffleMode);

                activity.attachToService(activity.playlist);

                activity.refreshList(activity
                        .getListView());

                // Save the just-updated list.

                activity.savePlaylist();

                // This flag was taken before the playlist was replaced above, so it compares the
                // service's playlist with the previous one by id. For example, if the service
                // holds another station's playlist, the ids differ and the service keeps its own.
                if (resetCurrentTrack) {

                    activity.audioService
                            .setPlaylist(activity.playlist);

                    activity.audioService
                            .updatePlaylist();

                }

                activity.updatePlaybackUi();

                // The timer restarts only for a paused service on this activity's playlist;
                // playing or stopped states leave it as it is.
                if (activity.audioService != null
                        && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {

                    if (activity.progressTimer != null) {

                        activity.progressTimer.start();

                    }

                }

            }

        } else if ("com.galravik.usascannerradio.Radio97029.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {

            // No usable saved playlist: rebuild it from the resources.

            activity.expandPlaylist();

        } else if ("com.galravik.usascannerradio.Radio97029.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {

            // Same check as the loaded branch, and likewise taken before the replacement below.
            boolean resetCurrentTrack = activity.audioService != null
                    && (activity
                    .audioService
                    .getPlaylist() == null
                    || activity
                    .audioService
                    .getPlaylist()
                    .isSameAs(activity.playlist));

            RepeatMode initialRepeatMode = RepeatMode.OFF;

            ShuffleMode initialShuffleMode = activity.getShuffleMode();

            Playlist playlist = Radio97029_PlaylistManager
                    .getCurrentPlaylist();

            if (playlist != null) {

                activity.playlist = playlist;

                activity
                        .playlist
                        .setRepeatMode(initialRepeatMode);

                activity
                        .playlist
                        .setShuffleMode(initialShuffleMode);

                activity.attachToService(activity.playlist);

                activity.refreshList(activity
                        .getListView());

                // Unlike the loaded branch, expansion neither saves nor updates the playback UI
                // here.
                if (resetCurrentTrack) {

                    activity.audioService
                            .setPlaylist(activity.playlist);

                    activity.audioService
                            .updatePlaylist();

                }

            }

            // Runs whether or not a playlist came back, so the refresh indicator ends either way.
            activity.hideRefreshProgress();

        } else if ("com.galravik.usascannerradio.Radio97029.PlaylistManager.broadcast.ERROR"
                .equals(action)) {

            String status = intent
                    .getStringExtra("com.galravik.usascannerradio.PlaylistManager.extra.STATUS");

            if (status != null) {

                // Matches the extra against the constant names exactly.
                PlaylistStatus playlistStatus = PlaylistStatus
                        .valueOf(status);

                // Only an expansion failure needs handling here; other statuses leave the screen
                // unchanged.
                switch (playlistStatus) {

                    case ERROR_EXPANDING:

                        activity.hideRefreshProgress();

                        break;

                    default:

                        break;

                }

            }

        }

    }

}
