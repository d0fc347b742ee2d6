/*
 * Relays AudioService broadcasts onto a Radio97034 screen. It first checks isPlayingPlaylist, then
 * branches on the action string. State changes set the play/pause buttons, progress timer, seek
 * bar, time text and title, and then redraw the list. Position updates move the seek bar and time
 * text, while now-playing text and error messages set the title. It reads the activity's
 * audioService, seekBar and statusText fields directly and calls static Radio97034 helpers that
 * take the activity as their first argument. TRACK_CHANGED is matched but does nothing.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Listens for playback broadcasts from AudioService. It updates the controls only while the
 * service plays this activity's playlist.
 */
public class AudioServiceReceiver97034 extends BroadcastReceiver
{

    /**
     * Stores the screen that every handler updates; onReceive dereferences it at once, so a null
     * argument would throw on the first broadcast.
     */
    public AudioServiceReceiver97034(Radio97034 radio97034Activity)
    {
        super();
        activity = radio97034Activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Returning early means a broadcast for another playlist changes nothing here, not even
        // the list redraw below.
        if (!activity.isPlayingPlaylist())
            return;
        if ("com.galravik.usascannerradio.broadcast.STATE_CHANGED".equals(action))
        {
            String stateName = intent.getStringExtra("com.galravik.usascannerradio.extra.STATE");
            intent.getIntExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 0);
            // valueOf throws when the state extra is missing or not a PlayerState name.
            switch(PlayerState.valueOf(stateName))
            {
            // The title comes from the service rather than the intent, so a null audioService
            // leaves the old title in place. The seek bar and time restart at 0:00 until position
            // updates arrive.
            case Preparing:
                if (activity.audioService != null)
                    Radio97034.setTrackTitle(activity, activity.audioService.getNowPlayingText());
                Radio97034.updatePlayButtons(activity, true);
                Radio97034.stopProgressTimer(activity);
                if (activity.seekBar != null)
                    activity.seekBar.setProgress(0);
                Radio97034.setTimeText(activity, "0:00");
                break;

            case Stopped:
                Radio97034.resetPosition(activity);
                Radio97034.updatePlayButtons(activity, false);
                Radio97034.stopProgressTimer(activity);
                // The title is cleared on stop unless it already shows the no_track placeholder.
                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    Radio97034.setTrackTitle(activity, "");
                break;

            // Preparing, Stopped and Playing all stop the progress timer; only Paused restarts it.
            case Playing:
            {
                Radio97034.showsSeekBar();
                Radio97034.showsTime();
                activity.updateProgress();
                Radio97034.updatePlayButtons(activity, true);
                Radio97034.stopProgressTimer(activity);
                break;
            }

            case Paused:
                Radio97034.updatePlayButtons(activity, false);
                Radio97034.restartProgressTimer(activity);
                break;

            default:
                break;
            }
            // Every state change redraws the rows so per-row play indicators follow the service.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } else
        if ("com.galravik.usascannerradio.broadcast.POSITION_CHANGED".equals(action))
        {
            // The time label is updated even when no seek bar was found.
            if (activity.seekBar != null)
            {
                // SEEK_POSITION defaults to 0 when absent. The same value feeds setProgress and
                // formatTime, so the bar and label agree.
                int position = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(position);
                Radio97034.setTimeText(activity, Radio97034.formatTime(position));
            } else
            {
                Radio97034.showsTime();
                int position = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
                Radio97034.setTimeText(activity, Radio97034.formatTime(position));
            }
        } else
        if ("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            Radio97034.showsNowPlayingText();
            String nowPlaying = intent.getStringExtra("com.galravik.usascannerradio.extra.NOW_PLAYING_TEXT");
            // Empty text shows the no_track placeholder. Real text is blanked while stopped,
            // unless the title already shows the placeholder.
            if (nowPlaying == null || nowPlaying.length() == 0)
            {
                nowPlaying = activity.getString(R.string.no_track);
            } else
            if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                nowPlaying = "";
            // Blanking needs all four checks to pass, so with a null audioService or a null
            // statusText, real text is shown as received.
            Radio97034.setTrackTitle(activity, nowPlaying);
        } else
        if ("com.galravik.usascannerradio.broadcast.TRACK_CHANGED".equals(action))
        {
        } else
        if ("com.galravik.usascannerradio.broadcast.ERROR".equals(action))
        {
            String message = intent.getStringExtra("com.galravik.usascannerradio.extra.ERROR_MESSAGE");
            // A missing message leaves the current title unchanged.
            if (message != null)
                Radio97034.setTrackTitle(activity, message);
        }
    }

    /**
     * Assigned once in the constructor; it is declared after the methods that use it.
     */
    final Radio97034 activity;

}
