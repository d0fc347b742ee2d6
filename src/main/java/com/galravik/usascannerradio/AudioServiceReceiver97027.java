/*
 * Turns audio service broadcasts into UI updates on a Radio97027 activity, only while its playlist
 * is active. State changes set the buttons, seek bar, time text and progress timer, then redraw
 * the list. Position changes move the seek bar and time text. Now-playing text and errors set the
 * track title.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver97027 extends BroadcastReceiver {
	final Radio97027 activity;

	public AudioServiceReceiver97027(Radio97027 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if (this.activity.isPlaylistActive()) {
			if ("com.galravik.usascannerradio.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.galravik.usascannerradio.extra.STATE");

				intent.getIntExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 0);

				// Enum.valueOf throws NullPointerException for a missing STATE extra and
				// IllegalArgumentException for an unknown name.
				PlayerState state = PlayerState.valueOf(stateString);

				switch (state) {
				case Preparing:
					if (this.activity.audioService != null)
						this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
					this.activity.updatePlayPauseButtons(true);
					if ((this.activity.progressTimer != null) && (this.activity.currentTimeView != null)) {
						this.activity.progressTimer.stop();
						// 0 is View.VISIBLE, so the time view is left shown once the timer stops.
						this.activity.currentTimeView.setVisibility(0);
					}
					if (this.activity.seekBar != null)
						this.activity.seekBar.setProgress(0);
					this.activity.setTimeText("0:00");

					break;
				case Playing:
					this.activity.updateNowPlaying();
					this.activity.updatePlayPauseButtons(true);
					if ((this.activity.progressTimer != null) && (this.activity.currentTimeView != null)) {
						this.activity.progressTimer.stop();
						this.activity.currentTimeView.setVisibility(0);
					}
					break;
				case Paused:
					this.activity.updatePlayPauseButtons(false);
					// Paused is the only state that starts the timer; the other handled states
					// stop it.
					if (this.activity.progressTimer != null)
						this.activity.progressTimer.start();
					break;
				case Stopped:
					// Only Stopped looks the seek bar up by id when the field is null.
					if (this.activity.seekBar == null)
						this.activity.seekBar = ((SeekBar) this.activity.findViewById(R.id.seekbar));
					if (this.activity.seekBar != null)
						this.activity.seekBar.setProgress(0);
					this.activity.setTimeText("0:00");
					this.activity.updatePlayPauseButtons(false);
					if ((this.activity.progressTimer != null) && (this.activity.currentTimeView != null)) {
						this.activity.progressTimer.stop();
						this.activity.currentTimeView.setVisibility(0);
					}
					if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
						this.activity.setTrackTitle("");
					break;
				default:
					break;
				}
				// Every parsed state ends with the adapter notified, so list rows rebind.
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.galravik.usascannerradio.broadcast.POSITION_CHANGED".equals(action)) {
				int seekPosition;
				// A missing position extra counts as 0; only the first branch also moves the seek
				// bar.
				if (this.activity.seekBar != null) {
					seekPosition = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(seekPosition);
					this.activity.setTimeText(TimeFormatter.format(seekPosition));
				} else {
					seekPosition = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
					this.activity.setTimeText(TimeFormatter.format(seekPosition));
				}

			} else if ("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.galravik.usascannerradio.extra.NOW_PLAYING_TEXT");

				// Example: null or empty text shows the no-track string; non-empty text while the
				// service is Stopped and statusText differs from that string becomes empty.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
					nowPlayingText = this.activity.getString(R.string.no_track);
				} else if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlayerState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
				{
					nowPlayingText = "";
				}

				this.activity.setTrackTitle(nowPlayingText);
			} else if (!"com.galravik.usascannerradio.broadcast.TRACK_CHANGED".equals(action)) {
				if ("com.galravik.usascannerradio.broadcast.ERROR".equals(action)) {
					String erString = intent.getStringExtra("com.galravik.usascannerradio.extra.ERROR_MESSAGE");

					if (erString != null)
						this.activity.setTrackTitle(erString);
				}
			}
		}
	}
}
