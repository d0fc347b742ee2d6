/*
 * Applies audio service broadcasts to a Radio97031 screen, and only while that screen reports its
 * playlist as active. A state change picks a branch from the PlayerState named in the intent. Each
 * branch sets the play buttons, seek bar, time text and position updater, and the list adapter is
 * then told its data changed. Position broadcasts move the seek bar and time text. Now-playing
 * text and error broadcasts end in setTrackTitle. The receiver holds only a reference to the
 * activity and reads or writes that activity's fields directly.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/*
 * This BroadcastReceiver processes intents broadcast by the AudioService:
 * player state changes, position updates, now-playing text and errors.
 */
public class AudioServiceReceiver97031 extends BroadcastReceiver {
  /**
   * Activity that owns every view and field this receiver touches; assigned once in the
   * constructor.
   */
  final Radio97031 activity;

  public AudioServiceReceiver97031(Radio97031 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // Nothing is updated unless the activity's playlist is active, so broadcasts arriving while it
    // is not are dropped.
    if (activity.isPlaylistActive()) {
      if ("com.galravik.usascannerradio.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.galravik.usascannerradio.extra.STATE");
        intent.getIntExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 0);
        // valueOf needs the STATE extra to match a PlayerState constant name exactly.
        PlayerState playerState = PlayerState.valueOf(stateName);
        switch (playerState) {
          case Preparing:
            if (activity.audioService != null) {
              activity.setTrackTitle(activity.audioService.getNowPlayingText());
            }
            activity.updatePlayButtons(true);
            // The updater is stopped and the time view shown only when both exist. Preparing,
            // Playing and Stopped all do this, while Paused starts the updater instead.
            if (activity.positionUpdater != null && activity.timeCurrentView != null) {
              activity.positionUpdater.stop();
              activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            // Preparing resets the bar and time to the start before any position broadcast
            // arrives.
            activity.setCurrentTime("0:00");
            break;
          case Playing:
            activity.updateNowPlaying();
            activity.updatePlayButtons(true);
            if (activity.positionUpdater != null && activity.timeCurrentView != null) {
              activity.positionUpdater.stop();
              activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            break;
          case Paused:
            activity.updatePlayButtons(false);
            if (activity.positionUpdater != null) {
              activity.positionUpdater.start();
            }
            break;
          case Stopped:
            // When the seek bar field is null it is found again by id and kept on the activity, so
            // the next position broadcast can set it.
            if (activity.seekBar == null) {
              activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
            }
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setCurrentTime("0:00");
            activity.updatePlayButtons(false);
            if (activity.positionUpdater != null && activity.timeCurrentView != null) {
              activity.positionUpdater.stop();
              activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            // Clearing the title is skipped when the status already reads the no-track string,
            // keeping that message visible.
            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
              activity.setTrackTitle("");
            }
            break;
          default:
            break;
        }
        // Reached after any state branch, including default, so list rows redraw for the new
        // state.
        BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
        if (listAdapter != null) {
          listAdapter.notifyDataSetChanged();
        }
      }
      else if ("com.galravik.usascannerradio.broadcast.POSITION_CHANGED".equals(action)) {
        if (activity.seekBar != null) {
          // With no SEEK_POSITION extra the position is 0, giving a bar at its start. Without a
          // seek bar, only the time text is set from the same value.
          int position = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(position);
          activity.setCurrentTime(TimeFormatter.format(position));
        } else {
          int position = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
          activity.setCurrentTime(TimeFormatter.format(position));
        }
      }
      else if ("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String text = intent.getStringExtra("com.galravik.usascannerradio.extra.NOW_PLAYING_TEXT");
        // Null or empty text becomes the no-track string. Non-empty text is blanked only when the
        // service is bound, reports Stopped, and the status text is something other than the
        // no-track string. For example, a stopped player showing an old title gets "" rather than
        // the incoming text.
        if (text == null || text.length() == 0) {
          text = activity.getString(R.string.no_track);
        } else {
          if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
              text = "";
            }
          }
        }
        activity.setTrackTitle(text);
      }
      else if (!"com.galravik.usascannerradio.broadcast.TRACK_CHANGED".equals(action)
          && "com.galravik.usascannerradio.broadcast.ERROR".equals(action)) {
        // A null message keeps whatever title is already shown.
        String errorMessage = intent.getStringExtra("com.galravik.usascannerradio.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          activity.setTrackTitle(errorMessage);
        }
      }
    }
  }
}
