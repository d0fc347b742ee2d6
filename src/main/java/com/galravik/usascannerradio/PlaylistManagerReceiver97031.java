package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
  Receives the broadcasts Radio97031_PlaylistManager sends after loading,
  saving or expanding the playlist, or after an error.
*/
public class PlaylistManagerReceiver97031 extends BroadcastReceiver {
  final Radio97031 activity;
  
  public PlaylistManagerReceiver97031(Radio97031 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Computed before the playlist is replaced, so it compares the service's playlist with the
    // previous activity playlist. A service with no playlist also counts.
    boolean shouldPlay = false;
    String action = intent.getAction();
    
    if ("com.galravik.usascannerradio.Radio97031.PlaylistManager.broadcast.PLAYLIST_LOADED"
        .equals(action)) {
      // The playlist manager loaded a saved playlist.
      shouldPlay = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
      // Repeat is reset to OFF and shuffle taken from getPlayMode(), overriding whatever the
      // loaded file held.
      RepeatMode repeatMode = RepeatMode.OFF;
      ShuffleMode shuffleMode = activity.getPlayMode();
      Playlist savedPlaylist = Radio97031_PlaylistManager.getCurrentPlaylist();
      if (savedPlaylist != null) {
        activity.playlist = savedPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setShuffleMode(shuffleMode);
        activity.syncServicePlaylist(activity.playlist);
        // Activity's playlist object has been updated. Update the list.
        activity.bindListAdapter(activity.getListView());
        // Save the playlist with the new settings.
        activity.savePlaylist();
        if (shouldPlay) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.updatePlaylist();
        }
        activity.updateNowPlaying();
        if (activity.audioService != null && activity.isPlaylistActive()) {
          // The time blinks while the active playlist is paused.
          if (activity.audioService.getState() == PlayerState.Paused) {
            if (activity.positionUpdater != null) {
              activity.positionUpdater.start();
            }
          }
        }
      }
    }
    else if ("com.galravik.usascannerradio.Radio97031.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
      // There is no saved playlist to use.
      activity.expandPlaylist();
    } 
    else if ("com.galravik.usascannerradio.Radio97031.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action)) {
      // The playlist manager expanded the playlist.
      shouldPlay = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
      RepeatMode repeatMode = RepeatMode.OFF;
      ShuffleMode shuffleMode = activity.getPlayMode();
      Playlist savedPlaylist = Radio97031_PlaylistManager.getCurrentPlaylist();
      if (savedPlaylist != null) {
        activity.playlist = savedPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setShuffleMode(shuffleMode);
        activity.syncServicePlaylist(activity.playlist);
        // Activity's playlist object has been updated. Update the list.
        activity.bindListAdapter(activity.getListView());
        if (shouldPlay) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.updatePlaylist();
        }
      }
      // Hide the indeterminate progress view.
      activity.hideRefreshProgress();
    }
    else if (!"com.galravik.usascannerradio.Radio97031.PlaylistManager.broadcast.PLAYLIST_SAVED"
        .equals(action)
        && "com.galravik.usascannerradio.Radio97031.PlaylistManager.broadcast.ERROR".equals(action)) {
      String statusName = intent.getStringExtra("com.galravik.usascannerradio.PlaylistManager.extra.STATUS");
      if (statusName != null) {
        // valueOf throws on an unknown status name. Only ERROR_EXPANDING needs handling, because
        // it must stop the spinner.
        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        switch (status) {
          case ERROR_EXPANDING:
            // Hide the indeterminate progress view.
            activity.hideRefreshProgress();
            break;
          default:
            break;
        }
      }
    }
  }
}
