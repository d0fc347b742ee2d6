/*
 * Turns broadcasts from the audio service into updates of a Radio97030 screen, but only while that
 * screen reports it is playing its playlist. The intent's action picks one branch. A player state
 * change sets the buttons, seek bar, time text and progress timer, then refreshes the list
 * adapter. A position change moves the seek bar and time text, and a now-playing text change or an
 * error sets the track title. The receiver keeps no state of its own and works only on fields of
 * the activity given at construction.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver97030 extends BroadcastReceiver {
	/**
	 * Activity whose views and fields every branch reads and writes; it is fixed when the receiver
	 * is built.
	 */
	final Radio97030 activity;
	
	public AudioServiceReceiver97030(Radio97030 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int position;

		// While the activity is not playing its playlist, every action is ignored and no view is
		// touched.
		if (activity.isPlayingPlaylist()) {
			if ("com.galravik.usascannerradio.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.galravik.usascannerradio.extra.STATE");
				intent.getIntExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold the exact name of a PlayerState constant for valueOf
				// to yield one.
				PlayerState state = PlayerState.valueOf(stateString);
				
				switch (state) {
					case Preparing:
						if (activity.audioService != null)
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						
						activity.updatePlayPauseButtons(true);
						
						// Timer and time view are each checked for null. Preparing, Playing and
						// Stopped stop the timer and make the time view visible again; only Paused
						// starts the timer.
						if (activity.progressTimer != null && activity.timeCurrentView != null) {
							activity.progressTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						
						activity.setTimeText("0:00");
						break;
					case Stopped:
						// A missing seek bar is looked up again and stored back on the activity,
						// so later position broadcasts can move it too.
						if (activity.seekBar == null)
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						
	    				if (activity.seekBar != null)
	    					activity.seekBar.setProgress(0);
				
		    			activity.setTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						
						if (activity.progressTimer != null && activity.timeCurrentView != null) {
							activity.progressTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						
						// The title is cleared only when the status text differs from the no-track
						// string, so that message stays on screen.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							activity.setTrackTitle("");
						break;
					case Playing:
						activity.refreshPlaybackUi();
						activity.updatePlayPauseButtons(true);
						
						if (activity.progressTimer != null && activity.timeCurrentView != null) {
							activity.progressTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						
						if (activity.progressTimer != null)
							activity.progressTimer.start();
						break;
					default:
						break;
				}
				
				// Runs after every state change, whichever branch ran.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.galravik.usascannerradio.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra gives 0, which puts the bar at its start; without a seek bar
					// only the time text changes.
					position = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				}
				else {
					position = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.galravik.usascannerradio.extra.NOW_PLAYING_TEXT");
				
				// Empty or missing text falls back to the no-track string. Non-empty text becomes
				// an empty title when the service reports Stopped and the status text is not the
				// no-track string. For example, a stopped player still showing an old title gets a
				// blank title instead of the new text. With no service bound, the text is shown as
				// sent.
				if (text == null || text.length() == 0)
					text = activity.getString(R.string.no_track);
				else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
						activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					text = "";
				
				activity.setTrackTitle(text);
			}
			else if ("com.galravik.usascannerradio.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.galravik.usascannerradio.extra.ERROR_MESSAGE");
				
				// A broadcast without a message leaves the current title unchanged.
				if (errorMessage != null)
					activity.setTrackTitle(errorMessage);
			}
		}
	}
}
