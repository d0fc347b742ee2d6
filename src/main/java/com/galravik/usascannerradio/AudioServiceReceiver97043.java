/*
 * Mirrors audio service broadcasts onto Radio97043's controls while isPlaylistActive() holds;
 * otherwise broadcasts are ignored. State changes set the play/pause buttons, the time blink, the
 * progress bar and the title, then redraw the list. Position changes move the progress bar and the
 * current time. Now-playing and error broadcasts replace the title. The nullable fields
 * audioService, progressBar and statusText are tested before each use.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives state change callbacks from the audio service.
 */
public class AudioServiceReceiver97043 extends BroadcastReceiver {

    /**
     * Activity updated by every handled broadcast; set once in the constructor.
     */
    final Radio97043 activity;

    public AudioServiceReceiver97043(Radio97043 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any broadcast arriving while this check is false changes nothing.
        if (activity.isPlaylistActive()) {
            if ("com.galravik.usascannerradio.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.galravik.usascannerradio.extra.STATE");
                intent.getIntExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 0);
                // valueOf throws on a null STATE extra or on a name that matches no PlayerState.
                switch (PlayerState.valueOf(stateString)) {
                    // The title is set from the service first, then the progress is zeroed so the
                    // old track's position doesn't show.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        if (activity.progressBar != null) {
                            activity.progressBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Playing:
                        activity.updateProgress();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        break;
                    // Only Paused starts the time blink; Preparing, Playing and Stopped stop it.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startTimeBlink();
                        break;
                    // A no_track message already in statusText is kept; any other title is
                    // blanked.
                    case Stopped:
                        activity.resetProgress();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlink();
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                }
                // Runs after every handled state, so list rows redraw with the new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.galravik.usascannerradio.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.progressBar != null) {
                    // Defaults to 0 when the extra is absent; with no progress bar, only the time
                    // text moves.
                    int position = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
                    activity.progressBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.galravik.usascannerradio.extra.NOW_PLAYING_TEXT");
                // Example: "" becomes the no_track string. A real title while the service is
                // Stopped becomes "" unless statusText already equals no_track.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null
                        && activity.audioService.getState() == PlayerState.Stopped) {
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                activity.setTrackTitle(text);
            } else if ("com.galravik.usascannerradio.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.galravik.usascannerradio.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.galravik.usascannerradio.extra.ERROR_MESSAGE");
                // A null message leaves the title unchanged.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

}
