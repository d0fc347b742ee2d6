/*
 * Applies audio service broadcasts to Radio97044's screen, but only while isCurrentPlaylist() is
 * true. Nearly every update goes through static helpers on Radio97044 that take the activity as
 * their first argument. The seekBar field is set directly. State changes also redraw the list
 * adapter. Position, now-playing and error broadcasts each update a single part of the screen.
 * Fields audioService, seekBar and statusText are null-checked before use.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Updates the player controls from audio service broadcasts
public class AudioServiceReceiver97044 extends BroadcastReceiver {
    public AudioServiceReceiver97044(final Radio97044 activity) {
        this.activity = activity;
    }

    /**
     * Activity whose fields and helpers every branch uses; assigned in the constructor above.
     */
    final Radio97044 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Without this, broadcasts for another playlist would overwrite this screen; here they are
        // dropped.
        if (activity.isCurrentPlaylist()) {
            if ("com.galravik.usascannerradio.broadcast.STATE_CHANGED".equals(action)) {
                String savedState = intent.getStringExtra("com.galravik.usascannerradio.extra.STATE");
                int type = intent.getIntExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 0);
                // valueOf throws if savedState is null or names no PlayerState constant.
                PlayerState state = PlayerState.valueOf(savedState);
                switch (state) {
                    // The new title is set first, then the seek bar and the time text are zeroed
                    // before positions arrive.
                    case Preparing:
                        if (activity.audioService != null) {
                            String trackTitle = activity.audioService.getNowPlayingText();
                            Radio97044.setTrackTitle(activity, trackTitle);
                        }

                        Radio97044.updatePlayButtons(activity, true);
                        Radio97044.stopProgressTimer(activity);
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        Radio97044.setTimeText(activity, "0:00");
                        break;

                    // A no_track message already shown in statusText is kept; any other title is
                    // cleared.
                    case Stopped:
                        Radio97044.resetPosition(activity);
                        Radio97044.updatePlayButtons(activity, false);
                        Radio97044.stopProgressTimer(activity);
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track)))
                            Radio97044.setTrackTitle(activity, "");
                        break;

                    case Playing:
                        activity.updateNowPlaying();
                        Radio97044.updatePlayButtons(activity, true);
                        Radio97044.stopProgressTimer(activity);
                        break;

                    // Paused alone calls restartProgressTimer; the other listed states stop the
                    // timer.
                    case Paused:
                        Radio97044.updatePlayButtons(activity, false);
                        Radio97044.restartProgressTimer(activity);
                        break;

                    // Any other PlayerState changes no controls but still redraws the list below.
                    default:
                        break;
                }

                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.galravik.usascannerradio.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // An absent extra gives 0. A null seekBar only skips the bar; the time text is
                    // still set.
                    int currentPosition = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(currentPosition);
                    Radio97044.setTimeText(activity, Radio97044.formatTime(currentPosition));
                } else {
                    int currentPosition = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
                    Radio97044.setTimeText(activity, Radio97044.formatTime(currentPosition));
                }
            } else if ("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackTitle = intent.getStringExtra("com.galravik.usascannerradio.extra.NOW_PLAYING_TEXT");
                // Example: null or empty text shows the no_track string. Non-empty text is blanked
                // only when the service is Stopped and statusText isn't no_track.
                if (trackTitle == null || trackTitle.length() == 0) {
                    trackTitle = activity.getString(R.string.no_track);
                } else if (activity.audioService != null
                        && activity.audioService.getState() == PlayerState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    trackTitle = "";
                }

                Radio97044.setTrackTitle(activity, trackTitle);
            } else if (!"com.galravik.usascannerradio.broadcast.TRACK_CHANGED".equals(action)
                    && "com.galravik.usascannerradio.broadcast.ERROR".equals(action)) {
                // An action equal to ERROR can never equal TRACK_CHANGED, so the first test in the
                // condition above never changes the outcome.
                String errorMessage = intent.getStringExtra("com.galravik.usascannerradio.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Radio97044.setTrackTitle(activity, errorMessage);
                }
            }
        }
    }
}
