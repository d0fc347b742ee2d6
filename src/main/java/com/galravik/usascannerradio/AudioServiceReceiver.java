/*
 * Turns playback broadcasts from the audio service into updates on the Radio97032 screen, writing
 * straight into the activity's package-visible fields and views. Every broadcast is dropped unless
 * the activity's playlist is the one the service is playing. State changes switch the play and
 * pause buttons, reset or keep the seek bar and time text, start or stop the progress ticker, and
 * then ask the list adapter to redraw. Position broadcasts move the seek bar and time, while text
 * and error broadcasts set the track title. The activity registers this receiver in onStart and
 * unregisters it in onStop.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose fields and views are updated; it is fixed at construction.
	 */
	final Radio97032 activity;
	
	public AudioServiceReceiver(Radio97032 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		String state;
		int playerType;
		PlayerState playerState;
		String statusText = "";
		BaseAdapter a;


		// isPlayingPlaylist is also false until the service reference exists. Broadcasts that
		// arrive before the bind, or while another playlist plays, change nothing.
		if (activity.isPlayingPlaylist())
		{
			if ("com.galravik.usascannerradio.broadcast.STATE_CHANGED".equals(action))
			{
				// A missing STATE extra makes valueOf below throw NullPointerException, and a name
				// that is not a PlayerState constant throws IllegalArgumentException.
				state = intent.getStringExtra("com.galravik.usascannerradio.extra.STATE");
				playerType = intent.getIntExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 0);
				
				// Check the state constant against the enumerated values
				playerState = PlayerState.valueOf(state);
				
				switch (playerState)
				{
					// Preparing shows the pause button, refreshes the title from the service,
					// resets the seek bar and time to 0:00, and stops the ticker with the time
					// text left visible.
					case Preparing:
						if (activity.audioService != null)
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						
						activity.updatePlayPause(true);
						if (activity.progressTicker != null && activity.timeCurrent != null)
						{
							activity.progressTicker.stop();
							activity.timeCurrent.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setTimeText("0:00");
						break;
	
					case Playing:
						activity.refreshPlayback();
						activity.updatePlayPause(true);
						if (activity.progressTicker != null && activity.timeCurrent != null)
						{
							activity.progressTicker.stop();
							activity.timeCurrent.setVisibility(View.VISIBLE);
						}
						break;
						
					// Paused is the only state that starts progressTicker. Preparing, Playing and
					// Stopped all stop it and force the time text visible.
					case Paused:
						activity.updatePlayPause(false);
						if (activity.progressTicker != null)
							activity.progressTicker.start();
						break;
						
					// The seek bar is looked up again here because onStop clears the cached
					// reference.
					case Stopped:
						if (activity.seekBar == null)
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setTimeText("0:00");
						activity.updatePlayPause(false);
						if (activity.progressTicker != null && activity.timeCurrent != null)
						{
							activity.progressTicker.stop();
							activity.timeCurrent.setVisibility(View.VISIBLE);
						}

						// The title is cleared only when it is set and not already the no_track
						// text, so a no_track message survives a stop.
						if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track)))
							activity.setTrackTitle("");
						break;

					default:
						break;
				}
	
				// Rows are redrawn after every state broadcast, whatever the state, so the list
				// can reflect the new playback state.
				a = (BaseAdapter) activity.getListAdapter();
				if (a != null)
					a.notifyDataSetChanged();
			}
			
			else if ("com.galravik.usascannerradio.broadcast.POSITION_CHANGED".equals(action))
			{
				// Both branches set the time text, and only the seek bar update depends on it
				// being cached. A missing SEEK_POSITION extra counts as position 0.
				if (activity.seekBar != null)
				{
					int seekPosition = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				}
				else
				{
					int seekPosition = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				statusText = intent.getStringExtra("com.galravik.usascannerradio.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows no_track. Real text is blanked when the service is
				// stopped and the title is not no_track, the same rule the Stopped case uses.
				if (  statusText == null || statusText.length() == 0)
					statusText = activity.getString(R.string.no_track);
				else
				{
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
							(  activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))))
							statusText = "";
				}
				activity.setTrackTitle(statusText);
			}
			else if ("com.galravik.usascannerradio.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.galravik.usascannerradio.broadcast.ERROR".equals(action))
			{
				statusText = intent.getStringExtra("com.galravik.usascannerradio.extra.ERROR_MESSAGE");
				// A missing error message leaves the current title in place.
				if (statusText != null)
					activity.setTrackTitle(statusText);
			}
		}
	}
}
