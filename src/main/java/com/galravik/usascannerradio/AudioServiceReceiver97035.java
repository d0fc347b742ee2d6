/*
 * Applies audio service broadcasts to a Radio97035 screen, but only while that screen reports
 * itself active. A state change, parsed into a PlayerState, picks which activity helpers run for
 * the buttons, seek bar, time text and time blinking. The list adapter is notified after every
 * state branch. Position broadcasts set the seek bar and time text. Now-playing text and error
 * broadcasts end in setTrackTitle. The receiver keeps no state beyond the activity reference and
 * works through that activity's fields and methods.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class AudioServiceReceiver97035 extends BroadcastReceiver {

   /**
    * Activity that owns the views and helpers used by every branch; set once in the constructor.
    */
   final Radio97035 activity;

   public AudioServiceReceiver97035(Radio97035 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {

      String action = intent.getAction();
      if (activity.isActive()) {
         // Update the UI if we are still running...
         if ("com.galravik.usascannerradio.broadcast.STATE_CHANGED".equals(action)) {
            String stateString = intent
                  .getStringExtra("com.galravik.usascannerradio.extra.STATE");
            intent.getIntExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 0);
            // The STATE extra must exactly name a PlayerState constant for valueOf to return a
            // value.
            PlayerState state = PlayerState.valueOf(stateString);
            switch (state) {
            case Preparing:
               if (activity.audioService != null) {
                  activity.setTrackTitle(activity.audioService.getNowPlayingText());
               }
               activity.updatePlayPauseButtons(true);
               // Preparing, Stopped and Playing call stopTimeBlinking, and only Paused calls
               // startTimeBlinking.
               activity.stopTimeBlinking();
               if (activity.seekBar != null) {
                  activity.seekBar.setProgress(0);
               }
               activity.setTimeText("0:00");
               break;
            case Stopped:
               // Stopped leaves the progress reset to resetProgress instead of touching the seek
               // bar and time text here.
               activity.resetProgress();
               activity.updatePlayPauseButtons(false);
               activity.stopTimeBlinking();
               // The title is cleared only when the status text is not already the no-track
               // string, so that message stays.
               if (activity.statusText != null
                     && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                  activity.setTrackTitle("");
               }
               break;
            case Playing:
               Radio97035.showsSeekBar();
               Radio97035.showsTime();
               activity.refreshStatus();
               activity.updatePlayPauseButtons(true);
               activity.stopTimeBlinking();
               break;
            case Paused:
               activity.updatePlayPauseButtons(false);
               activity.startTimeBlinking();
               break;
            default:
               break;
            }
            // Runs after every state branch, including default, so the list redraws for the new
            // state.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else if ("com.galravik.usascannerradio.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
               // A missing SEEK_POSITION extra reads as 0, giving a bar at its start. Without a
               // seek bar, only the time text is set from the same value.
               int position = intent.getIntExtra(
                     "com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
               activity.seekBar.setProgress(position);
               activity.setTimeText(TimeFormatter.format(position));
            } else {
               Radio97035.showsTime();
               int position = intent.getIntExtra(
                     "com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
               activity.setTimeText(TimeFormatter.format(position));
            }
         } else if ("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            Radio97035.showsNowPlayingText();
            String nowPlayingText = intent
                  .getStringExtra("com.galravik.usascannerradio.extra.NOW_PLAYING_TEXT");

            // Null or empty text falls back to the no-track string. Non-empty text is blanked only
            // when the service is bound, reports Stopped, and the status text differs from the
            // no-track string. For example, a stopped player showing an old title shows "" instead
            // of the incoming text.
            if (nowPlayingText == null || nowPlayingText.length() == 0) {
               nowPlayingText = activity.getString(R.string.no_track);
            } else if (activity.audioService != null
                  && activity.audioService.getState() == PlayerState.Stopped
                  && activity.statusText != null
                  && !activity.statusText.equals(activity.getString(R.string.no_track))) {
               nowPlayingText = "";
            }
            activity.setTrackTitle(nowPlayingText);
         } else if ("com.galravik.usascannerradio.broadcast.TRACK_CHANGED".equals(action)) {
         } else if ("com.galravik.usascannerradio.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.galravik.usascannerradio.extra.ERROR_MESSAGE");
            // A broadcast without a message leaves the current title unchanged.
            if (message != null) {
               activity.setTrackTitle(message);
            }
         }
      }
   }
}
