/*
 * Reacts to audio service broadcasts for a Radio97029 activity, changing its controls only while
 * isPlayingThisPlaylist is true. A STATE_CHANGED broadcast is parsed into a PlayerState that
 * drives the buttons, seek bar, time text, progress timer and title, after which the list adapter
 * is notified. POSITION_CHANGED moves the seek bar and time text, NOW_PLAYING_TEXT_CHANGED and
 * ERROR set the title, and any other action is ignored. Every change goes straight into the
 * activity's fields, several of which may be null and are checked before use.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver97029 extends BroadcastReceiver {

    /**
     * The activity whose views and fields this receiver updates, fixed at construction.
     */
    final Radio97029 activity;

    public AudioServiceReceiver97029(Radio97029 radio97029) {

        super();

        activity = radio97029;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // Only update the UI while this activity's playlist is the one being played.

        if (activity.isPlayingThisPlaylist()) {

            if ("com.galravik.usascannerradio.broadcast.STATE_CHANGED".equals(action)) {

                String state = intent
                        .getStringExtra("com.galravik.usascannerradio.extra.STATE");

                int playerType = intent.getIntExtra(
                        "com.galravik.usascannerradio.extra.PLAYER_TYPE",
                        0);

                // A null STATE extra makes valueOf throw NullPointerException, and a name with no
                // PlayerState match throws IllegalArgumentException; either ends onReceive before
                // any UI change.
                switch (PlayerState.valueOf(state)) {

                    case Stopped:

                        // The seek bar is fetched by id only when the field is null; if
                        // findViewById finds nothing, the reset below is skipped.
                        if (activity.seekBar == null) {

                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);

                        }

                        if (activity.seekBar != null) {

                            activity.seekBar.setProgress(0);

                        }

                        // Example: a stop resets the display to 0:00 with the seek bar at 0 and
                        // updatePlayPauseButtons called with false.
                        activity.setCurrentTimeText("0:00");

                        activity.updatePlayPauseButtons(false);

                        // Stopping the timer and forcing the time view VISIBLE leaves the time
                        // shown steadily; Playing and Preparing do the same.
                        if (activity.progressTimer != null
                                && activity.currentTimeView != null) {

                            activity.progressTimer.stop();

                            activity.currentTimeView.setVisibility(View.VISIBLE);

                        }

                        // Clear the text unless it already says there is no track.

                        if (activity.statusText != null
                                && !activity.statusText.equals(activity
                                .getString(R.string.no_track))) {

                            activity.setTrackTitle("");

                        }

                        break;

                    case Playing:

                        // Playing refreshes the playback display through updatePlaybackUi before
                        // setting the buttons.
                        activity.updatePlaybackUi();

                        activity.updatePlayPauseButtons(true);

                        if (activity.progressTimer != null
                                && activity.currentTimeView != null) {

                            activity.progressTimer.stop();

                            activity.currentTimeView.setVisibility(View.VISIBLE);

                        }

                        break;

                    case Paused:

                        activity
                                .updatePlayPauseButtons(false);

                        // Paused is the only case that starts the progress timer, and it leaves
                        // the time view's visibility alone.
                        if (activity.progressTimer != null) {

                            activity.progressTimer.start();

                        }

                        break;

                    case Preparing:

                        // Without a service the old title stays, but the rest of the preparing
                        // reset still runs.
                        if (activity.audioService != null) {

                            String trackTitle = activity.audioService
                                    .getNowPlayingText();

                            activity.setTrackTitle(trackTitle);

                        }

                        activity.updatePlayPauseButtons(true);

                        if (activity.progressTimer != null
                                && activity.currentTimeView != null) {

                            activity.progressTimer.stop();

                            activity.currentTimeView.setVisibility(View.VISIBLE);

                        }

                        // Unlike Stopped, there is no lookup by id here, so a null seekBar just
                        // skips the reset.
                        if (activity.seekBar != null) {

                            activity.seekBar.setProgress(0);

                        }

                        activity.setCurrentTimeText("0:00");

                        break;

                    default:

                        break;

                }

                // Runs after every parsed state, the default case included, so the list rows are
                // rebound.
                BaseAdapter adapter = (BaseAdapter) activity
                        .getListAdapter();

                if (adapter != null) {

                    adapter.notifyDataSetChanged();

                }

            } else if ("com.galravik.usascannerradio.broadcast.POSITION_CHANGED"
                    .equals(action)) {

                // The time text follows the position whether or not a seek bar exists; a missing
                // extra counts as 0.
                if (activity.seekBar != null) {

                    int position = intent.getIntExtra(
                            "com.galravik.usascannerradio.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(position);

                    activity.setCurrentTimeText(TimeFormatter
                            .format(position));

                } else {

                    int position = intent.getIntExtra(
                            "com.galravik.usascannerradio.extra.SEEK_POSITION", 0);

                    activity.setCurrentTimeText(TimeFormatter
                            .format(position));

                }

            } else if ("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {

                String title = intent
                        .getStringExtra("com.galravik.usascannerradio.extra.NOW_PLAYING_TEXT");

                // Example: null or an empty string shows the no-track string; a non-empty text
                // such as News becomes empty when the service is Stopped and statusText differs
                // from the no-track string.
                if (title == null || title.length() == 0) {

                    title = activity
                            .getString(R.string.no_track);

                } else if (activity.audioService != null
                        && activity.audioService
                        .getState() == PlayerState.Stopped
                        && activity.statusText != null
                        && !activity.statusText
                        .equals(activity
                                .getString(R.string.no_track))) {

                    // While stopped, the title is cleared instead of showing the new text.

                    title = "";

                }

                // Every path through this branch sets a title, even if it is empty.
                activity.setTrackTitle(title);

            } else if ("com.galravik.usascannerradio.broadcast.ERROR".equals(action)) {

                String message = intent
                        .getStringExtra("com.galravik.usascannerradio.extra.ERROR_MESSAGE");

                // An ERROR broadcast without a message leaves the title as it was.
                if (message != null) {

                    activity.setTrackTitle(message);

                }

            }
        }
    }
}
