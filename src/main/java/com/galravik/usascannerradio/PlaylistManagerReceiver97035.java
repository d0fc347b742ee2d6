/*
 * Installs the playlist that Radio97035's playlist manager reports after a load or expansion. It
 * sets repeat and shuffle modes, syncs the activity, refreshes the list and forwards the playlist
 * to the audio service unless the service is playing a different one. A load also saves, shows the
 * seek bar, time and cache status, and may start the time blinking. An expansion shows cache
 * status and then hides the refresh progress. A not-loaded result starts expansion, and an
 * ERROR_EXPANDING status hides the refresh progress.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver97035 extends BroadcastReceiver {

   final Radio97035 activity;

   public PlaylistManagerReceiver97035(Radio97035 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // Starts true and is cleared in the LOADED and EXPANDED branches when the service should
      // keep its own playlist.
      boolean shouldReplay = true;
      String action = intent.getAction();
      if ("com.galravik.usascannerradio.Radio97035.PlaylistManager.broadcast.PLAYLIST_LOADED"
            .equals(action)) {
         // Because && binds tighter than ||, this reads as: no service, or (service has a playlist
         // and it differs from the old one). Example: a service with a null playlist makes both
         // parts false, so shouldReplay stays true. It is checked before activity.playlist is
         // replaced.
         if (activity.audioService == null || activity.audioService.getPlaylist() != null
               && !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
            shouldReplay = false;
         }
         // Repeat mode comes from a static on Radio97035, and shuffle from the activity.
         RepeatMode repeatMode = Radio97035.getRepeatMode();
         ShuffleMode shuffleMode = activity.getShuffleMode();
         Playlist loaded = Radio97035_PlaylistManager.getLoadedPlaylist();
         // When the manager has no loaded playlist, nothing is installed, saved or forwarded.
         if (loaded != null) {
            activity.playlist = loaded;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setShuffleMode(shuffleMode);
            activity.syncServicePlaylist(activity.playlist);
            activity.updateList(activity.getListView());
            activity.savePlaylist();
            if (shouldReplay) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.updatePlaylist();
            }
            Radio97035.showsSeekBar();
            Radio97035.showsTime();
            activity.refreshStatus();
            // Blinking starts only for a paused service on this activity's playlist.
            if (activity.audioService != null
                  && activity.isActive()
                  && activity.audioService.getState() == PlayerState.Paused) {
               activity.startTimeBlinking();
            }
            Radio97035.showsCacheStatus();
         }
      } else if ("com.galravik.usascannerradio.Radio97035.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            .equals(action)) {
         // With no saved playlist available, expansion is requested; its result returns as
         // PLAYLIST_EXPANDED or ERROR.
         activity.expandPlaylist();
      } else if ("com.galravik.usascannerradio.Radio97035.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            .equals(action)) {
         if (activity.audioService == null || activity.audioService.getPlaylist() != null
               && !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
            shouldReplay = false;
         }
         RepeatMode repeatMode = Radio97035.getRepeatMode();
         ShuffleMode shuffleMode = activity.getShuffleMode();
         Playlist loaded = Radio97035_PlaylistManager.getLoadedPlaylist();
         if (loaded != null) {
            activity.playlist = loaded;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setShuffleMode(shuffleMode);
            activity.syncServicePlaylist(activity.playlist);
            activity.updateList(activity.getListView());
            if (shouldReplay) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.updatePlaylist();
            }
            Radio97035.showsCacheStatus();
         }
         // Outside the null check, so the refresh progress is hidden even when no playlist was
         // loaded.
         activity.hideRefreshProgress();
      } else if ("com.galravik.usascannerradio.Radio97035.PlaylistManager.broadcast.PLAYLIST_SAVED"
            .equals(action)) {
      } else if ("com.galravik.usascannerradio.Radio97035.PlaylistManager.broadcast.ERROR"
            .equals(action)) {
         String stringResult = intent
               .getStringExtra("com.galravik.usascannerradio.PlaylistManager.extra.STATUS");
         if (stringResult != null) {
            // The extra must be an exact PlaylistStatus constant name; statuses other than
            // ERROR_EXPANDING are ignored.
            PlaylistStatus status = PlaylistStatus.valueOf(stringResult);
            switch (status) {
            case ERROR_EXPANDING:
               // The refresh failed, stop the display...
               activity.hideRefreshProgress();
               break;
            default:
               break;
            }
         }
      }
   }
}
