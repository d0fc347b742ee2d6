/*
 * Applies playlist manager broadcasts to a Radio97042 owner. On load or expansion it installs the
 * manager's current playlist with repeat OFF and the owner's shuffle, syncs and redraws the list,
 * and hands it to the audio service if the service was idle or on the previous owner list. Only a
 * load also saves the playlist and updates progress. A not-loaded result asks the owner to expand,
 * and the end of expansion or an ERROR_EXPANDING status hides the progress indicator.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver97042 extends BroadcastReceiver {
    final Radio97042 owner;

    public PlaylistManagerReceiver97042(Radio97042 radio97042) {
        owner = radio97042;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.galravik.usascannerradio.Radio97042.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Evaluated against the old owner.playlist, before the swap: true when the service
            // exists and has either no playlist or one isSameAs the old list. Example: service
            // null gives false, and the new list stays local to the activity.
            boolean flag = !((owner.audioService == null)
                    || ((owner.audioService.getPlaylist() != null) && (!owner.audioService.getPlaylist().isSameAs(owner.playlist))));
            // Every loaded list starts with repeat OFF, whatever mode it carried.
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = owner.getShuffleMode();
            Playlist loadedPlaylist = Radio97042_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                owner.playlist = loadedPlaylist;
                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setShuffleMode(shuffleMode);
                owner.syncServicePlaylist(owner.playlist);
                owner.refreshListView(owner.getListView());
                // Only the loaded path saves; the expanded path below does not.
                owner.savePlaylist();
                if (flag) {
                    // audioService was non-null when flag became true.
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.updatePlaylist();
                }
                owner.updateProgress();
                // Starts nowPlayingUpdater only when the service is paused on this activity's
                // playlist and the updater exists.
                if ((owner.audioService != null) && (owner.isPlayingThisPlaylist()) && (owner.audioService.getState() == PlayerState.Paused)
                        && (owner.nowPlayingUpdater != null)) {
                    owner.nowPlayingUpdater.start();
                }
            }
        } else if ("com.galravik.usascannerradio.Radio97042.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            owner.expandPlaylist();
        } else if ("com.galravik.usascannerradio.Radio97042.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playlistActive = !((owner.audioService == null)
                    || ((owner.audioService.getPlaylist() != null) && (!owner.audioService.getPlaylist().isSameAs(owner.playlist))));
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = owner.getShuffleMode();
            Playlist expandedPlaylist = Radio97042_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                owner.playlist = expandedPlaylist;
                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setShuffleMode(shuffleMode);
                owner.syncServicePlaylist(owner.playlist);
                owner.refreshListView(owner.getListView());
                if (playlistActive) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.updatePlaylist();
                }
            }
            // Called whether or not an expanded playlist was obtained.
            owner.hideProgress();
        } else if (!"com.galravik.usascannerradio.Radio97042.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.galravik.usascannerradio.Radio97042.PlaylistManager.broadcast.ERROR".equals(action)) {
            String playlistStatus = intent.getStringExtra("com.galravik.usascannerradio.PlaylistManager.extra.STATUS");
            if (playlistStatus != null) {
                // A status string that names no PlaylistStatus constant makes valueOf throw;
                // statuses other than ERROR_EXPANDING are ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
                switch (status) {
                    case ERROR_EXPANDING:
                        owner.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
