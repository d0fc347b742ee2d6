/*
 * Keeps a Radio97043 activity in step with its playlist manager. When a playlist finishes loading
 * or expanding, the manager's playlist replaces activity.playlist with repeat OFF and the
 * activity's shuffle mode, the service copy and list view are refreshed, and the audio service
 * adopts the list if it had none or was playing the previous one. Loading also saves the list and
 * may start the time blink for a paused player. Expansion is requested when nothing loaded, and
 * the spinner is hidden when expansion ends or fails.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives state change callbacks from the playlist manager.
 */
public class PlaylistManagerReceiver97043 extends BroadcastReceiver {

    /**
     * The receiver reads and writes this activity's audioService and playlist fields directly.
     */
    final Radio97043 activity;

    public PlaylistManagerReceiver97043(Radio97043 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.galravik.usascannerradio.Radio97043.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Checked before activity.playlist is overwritten, because the comparison is against
            // the list being replaced. Example: the service plays the same list as the activity,
            // so the flag is set and the service switches to the new list; a different list leaves
            // the service alone.
            boolean listeningToCurrentPlaylist = false;
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                    listeningToCurrentPlaylist = true;
                }
            }
            RepeatMode mode = RepeatMode.OFF;
            ShuffleMode shuffle = activity.getShuffleMode();
            // A null result leaves every activity field unchanged.
            Playlist newPlaylist = Radio97043_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(mode);
                activity.playlist.setShuffleMode(shuffle);
                activity.updateServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // Saving happens only after a load, not after an expansion.
                activity.savePlaylist();

                if (listeningToCurrentPlaylist) {
                    // audioService was non-null when listeningToCurrentPlaylist was set.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                activity.updateProgress();
                // The blink starts only for a paused service on this activity's playlist.
                if (activity.audioService != null && activity.isPlaylistActive()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    activity.startTimeBlink();
                }
            }
        } else if ("com.galravik.usascannerradio.Radio97043.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // An unloaded playlist leads straight to expansion, which later answers with
            // PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        } else if ("com.galravik.usascannerradio.Radio97043.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean listeningToCurrentPlaylist = false;
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                    listeningToCurrentPlaylist = true;
                }
            }
            RepeatMode mode = RepeatMode.OFF;
            ShuffleMode shuffle = activity.getShuffleMode();
            Playlist newPlaylist = Radio97043_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(mode);
                activity.playlist.setShuffleMode(shuffle);
                activity.updateServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());

                if (listeningToCurrentPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }
            // Runs even if the manager returned no playlist.
            activity.hideProgressSpinner();
        } else if ("com.galravik.usascannerradio.Radio97043.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.galravik.usascannerradio.Radio97043.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            // The status extra is optional; without it the error is ignored.
            String statusName = intent.getStringExtra(
                    "com.galravik.usascannerradio.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgressSpinner();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
