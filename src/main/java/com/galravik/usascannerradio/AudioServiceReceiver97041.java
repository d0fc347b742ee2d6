/*
 * Keeps the owner's playback controls in step with the audio service by reacting to four broadcast
 * actions: state changes, position ticks, now-playing text and errors. Each handler reads its
 * extras and writes straight into the owner's fields and setters: the seek bar, time text,
 * play/pause buttons, title and now-playing updater. Most view fields are null-checked before use,
 * and only the seek bar is looked up again, on Stopped. After any state change the list adapter is
 * told to redraw.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Mirrors audio service broadcasts into the owner's controls. Every broadcast is ignored unless
 * the service holds the owner's playlist.
 */
public class AudioServiceReceiver97041 extends BroadcastReceiver {
    /**
     * The owner whose fields this receiver reads and overwrites. It is set once at construction
     * and never null-checked, so it must not be null.
     */
    final Radio97041 owner;

    public AudioServiceReceiver97041(Radio97041 radio97041) {
        owner = radio97041;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (owner.isPlaylistPlaying()) {
            if ("com.galravik.usascannerradio.broadcast.STATE_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.galravik.usascannerradio.extra.STATE");
                intent.getIntExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlayerState constant; Enum.valueOf throws for any
                // other string, including null.
                switch (PlayerState.valueOf(text)) {
                    case Preparing:
                        // The service may not be bound yet. In that case the title is left as it
                        // was.
                        if (owner.audioService != null) {
                            owner.setTrackTitle(owner.audioService.getNowPlayingText());
                        }
                        // Preparing already shows the pause button, so loading looks like playing.
                        owner.updatePlayPauseButtons(true);
                        if ((owner.nowPlayingUpdater != null) && (owner.timeCurrentView != null)) {
                            owner.nowPlayingUpdater.stop();
                            // Made visible after the blink stops so the time is never left in a
                            // hidden phase.
                            owner.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // A missing seek bar is skipped, but the time text is still reset to 0:00
                        // through the owner.
                        if (owner.seekBar != null) {
                            owner.seekBar.setProgress(0);
                        }
                        owner.setCurrentTime("0:00");
                        break;
                    case Playing:
                        owner.updatePlaybackUi();
                        owner.updatePlayPauseButtons(true);
                        if ((owner.nowPlayingUpdater != null) && (owner.timeCurrentView != null)) {
                            owner.nowPlayingUpdater.stop();
                            owner.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        owner.updatePlayPauseButtons(false);
                        // Paused is the only state that starts the updater. Every other handled
                        // state stops it and restores the time view, so the blink runs only while
                        // paused.
                        if (owner.nowPlayingUpdater != null) {
                            owner.nowPlayingUpdater.start();
                        }
                        break;
                    case Stopped:
                        // Only Stopped looks up a missing seek bar with findViewById and caches it
                        // in owner.seekBar, so later POSITION_CHANGED ticks move the bar again.
                        if (owner.seekBar == null) {
                            owner.seekBar = ((SeekBar) owner.findViewById(R.id.seekbar));
                        }
                        if (owner.seekBar != null) {
                            owner.seekBar.setProgress(0);
                        }
                        owner.setCurrentTime("0:00");
                        owner.updatePlayPauseButtons(false);
                        if ((owner.nowPlayingUpdater != null) && (owner.timeCurrentView != null)) {
                            owner.nowPlayingUpdater.stop();
                            owner.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // On stop the title is blanked unless it already shows the no_track
                        // placeholder.
                        if ((owner.statusText != null) && (!owner.statusText.equals(owner.getString(R.string.no_track)))) {
                            owner.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state change so the row indicators follow the
                // player.
                BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.galravik.usascannerradio.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing SEEK_POSITION extra reads as 0. Both branches format the same value
                // for the time text; only the bar update depends on the bar existing.
                if (owner.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
                    owner.seekBar.setProgress(seekPosition);
                    owner.setCurrentTime(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
                    owner.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.galravik.usascannerradio.extra.NOW_PLAYING_TEXT");
                if ((nowPlayingText != null) && (nowPlayingText.length() != 0)) {
                    // Same rule as Stopped: while stopped, new text blanks the title unless it
                    // shows the placeholder. Missing or empty text becomes no_track.
                    if ((owner.audioService != null) && (owner.audioService.getState() == PlayerState.Stopped)
                            && (owner.statusText != null) && (!owner.statusText.equals(owner.getString(R.string.no_track)))) {
                        // Example: with the service Stopped, text "News" and a title of "Old", the
                        // title becomes "". If the title already equals no_track, "News" is shown
                        // instead.
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = owner.getString(R.string.no_track);
                }
                owner.setTrackTitle(nowPlayingText);
            } else if (!"com.galravik.usascannerradio.broadcast.TRACK_CHANGED".equals(action)
                    && "com.galravik.usascannerradio.broadcast.ERROR".equals(action)) {
                // Reached only for ERROR. TRACK_CHANGED and any other action fall through and
                // change nothing.
                String errorMessage = intent.getStringExtra("com.galravik.usascannerradio.extra.ERROR_MESSAGE");
                // A null message leaves the current title in place.
                if (errorMessage != null) {
                    owner.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
