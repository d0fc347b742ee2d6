/*
 * Keeps the radio activity's player controls in step with broadcasts from the audio service, but
 * only while the activity says its playlist is playing. Otherwise every broadcast is dropped. The
 * action decides the work. STATE_CHANGED redraws the play/pause buttons, the timer, the seek bar,
 * the title and the list. POSITION_CHANGED moves the seek bar and the time text. Now-playing and
 * error broadcasts set the title. The activity fields audioService, seekBar and statusText may be
 * null, so each is checked before use.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class AudioServiceReceiver97039 extends BroadcastReceiver
{

    /**
     * Activity whose views and service each broadcast acts on; fixed at construction.
     */
    final Radio97039	activity;

    public AudioServiceReceiver97039(Radio97039 activity)
    {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // When isPlaylistPlaying() is false, the broadcast is ignored whole and nothing on screen
        // changes.
        if (activity.isPlaylistPlaying())
        {
            if ("com.galravik.usascannerradio.broadcast.STATE_CHANGED".equals(action))
            {
                String stateString = intent.getStringExtra("com.galravik.usascannerradio.extra.STATE");
                intent.getIntExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 0);

                // Enum valueOf throws if the STATE extra is missing or names no PlayerState
                // constant. States with no case below skip the switch but still refresh the list.
                PlayerState state = PlayerState.valueOf(stateString);
                switch (state)
                {
                // A track is loading: its title comes from the service, then the seek bar and the
                // time text are reset to zero before any position arrives.
                case Preparing:
                    if (activity.audioService != null)
                    {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }

                    activity.updatePlayPauseButtons(true);
                    activity.stopProgressTimer();
                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setTimeText("0:00");
                    break;

                case Playing:
                    activity.refreshPlaybackUi();
                    activity.updatePlayPauseButtons(true);
                    activity.stopProgressTimer();
                    break;

                // The title is cleared only when statusText doesn't already equal the no_track
                // string, so that message stays.
                case Stopped:
                    activity.resetSeekBar();

                    activity.updatePlayPauseButtons(false);
                    activity.stopProgressTimer();

                    if (activity.statusText != null)
                    {
                        if (!activity.statusText.equals(activity.getString(R.string.no_track)))
                            activity.setTrackTitle("");
                    }
                    break;

                // Paused is the only state that starts the progress timer; every other listed
                // state stops it.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startProgressTimer();
                    break;
                }

                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.galravik.usascannerradio.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                    // A missing extra reads as 0. Without a seek bar, only the time text is
                    // updated.
                    int position = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));

                }
                else
                {
                    int position = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.galravik.usascannerradio.extra.NOW_PLAYING_TEXT");
                // Example: null or empty text becomes the no_track string. Non-empty text while
                // the service is Stopped and statusText isn't no_track becomes blank. Otherwise
                // the text is shown as sent.
                if (text != null && text.length() != 0)
                {
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped)
                    {
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                            text = "";
                    }
                }
                else
                {
                    text = activity.getString(R.string.no_track);
                }

                activity.setTrackTitle(text);
            }
            else if ("com.galravik.usascannerradio.broadcast.TRACK_CHANGED".equals(action))
            {
                // A track change needs no handling here.
            }
            else if ("com.galravik.usascannerradio.broadcast.ERROR".equals(action))
            {
                String error = intent.getStringExtra("com.galravik.usascannerradio.extra.ERROR_MESSAGE");
                // A null message leaves the current title in place.
                if (error != null)
                    activity.setTrackTitle(error);
            }
        }
    }
}
