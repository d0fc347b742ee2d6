/*
 * Relays audio service broadcasts to a Radio97033 screen, acting only while that screen reports it
 * is playing this playlist. A state change is parsed into a PlayerState and drives the play/pause
 * buttons, seek bar, time text and seek timer, and the list adapter is then refreshed. Position
 * broadcasts move the seek bar and time text. Now-playing text and error broadcasts end in
 * setTrackTitle. The receiver holds only the activity reference and reads or writes that
 * activity's fields directly.
 */
package com.galravik.usascannerradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver97033 extends BroadcastReceiver {

    /**
     * Activity whose views and fields every branch updates; set once by the constructor.
     */
    final Radio97033 radio;

    public AudioServiceReceiver97033(Radio97033 radio) {
        super();
        this.radio = radio;
    }

    /**
     * Returns null for a null name or one that matches no PlayerState constant, since valueOf
     * throws IllegalArgumentException for an unknown name. Callers therefore only have to test for
     * null. For example, "Playing" gives PlayerState.Playing, while a misspelled name gives null.
     */
    private static PlayerState toPlayerState(String name) {
        if (name == null) {
            return null;
        }
        try {
            return PlayerState.valueOf(name);
        }
        catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
    	// Every action is skipped unless the activity is playing this playlist.
    	if (radio.isPlayingThisPlaylist()) {
	        if ("com.galravik.usascannerradio.broadcast.STATE_CHANGED".equals(action)) { //$NON-NLS-1$
	        	String stateName = intent.getStringExtra("com.galravik.usascannerradio.extra.STATE"); //$NON-NLS-1$
	        	intent.getIntExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 0); //$NON-NLS-1$
	        	PlayerState state = toPlayerState(stateName);
	        	// An unparsable state runs no branch, but the adapter refresh below still runs.
	        	if (state != null) {
	        	switch (state) {
	        	case Preparing:
	        		if (radio.audioService != null) {
			    		String title = radio.audioService.getNowPlayingText();
			    		radio.setTrackTitle(title);
	        		}
		    		radio.updatePlayPauseButtons(true);
			    	// Timer and time view must both exist. Preparing, Playing and Stopped stop the
			    	// timer and show the time view, while Paused starts it.
			    	if (radio.seekTimer != null && radio.timeCurrentView != null) {
			    		radio.seekTimer.stop();
				    	radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
		    		if (radio.seekBar != null) {
		        		radio.seekBar.setProgress(0);
		    		}
		    		// The time text is reset even when no seek bar exists.
		    		radio.setTimeText("0:00"); //$NON-NLS-1$
	        		break;

	        	case Playing:
	                radio.refreshPlaybackUi();
                    radio.updatePlayPauseButtons(true);
			    	if (radio.seekTimer != null && radio.timeCurrentView != null) {
			    		radio.seekTimer.stop();
				    	radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
	    			break;

	        	case Paused:
	    	        radio.updatePlayPauseButtons(false);
			    	if (radio.seekTimer != null) {
			    		radio.seekTimer.start();
					}
	    			break;

	        	case Stopped:
	        		// A null seek bar is found again by id and kept on the activity, so later
	        		// position broadcasts reach it.
	        		if (radio.seekBar == null) {
	        			radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
	        		}
	        		if (radio.seekBar != null) {
	            		radio.seekBar.setProgress(0);
	        		}
	        		radio.setTimeText("0:00"); //$NON-NLS-1$
			    	radio.updatePlayPauseButtons(false);
			    	if (radio.seekTimer != null && radio.timeCurrentView != null) {
			    		radio.seekTimer.stop();
				    	radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
		    		// The title is cleared only if the status text is not already the no-track
		    		// string, so that message is kept.
		    		if ((radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))) {
		    			radio.setTrackTitle(""); //$NON-NLS-1$
		    		}
	            	break;

	        	default:
		    		break;
	        	}
	        	}

            	// Sits outside the null check on state, so the list redraws after every
            	// STATE_CHANGED broadcast.
            	BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
	        	if (listAdapter != null) {
		            listAdapter.notifyDataSetChanged();
	        	}
	        }
	        else if ("com.galravik.usascannerradio.broadcast.POSITION_CHANGED".equals(action)) { //$NON-NLS-1$
	        	if (radio.seekBar != null) {
					// A missing SEEK_POSITION extra reads as 0, giving a bar at its start. Without
					// a seek bar, only the time text is set from the same value.
					int position = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0); //$NON-NLS-1$
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
	        	}
	        	else {
					int position = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0); //$NON-NLS-1$
					radio.setTimeText(TimeFormatter.format(position));
	        	}
	        }
	        else if ("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) { //$NON-NLS-1$
	    		String title = intent.getStringExtra("com.galravik.usascannerradio.extra.NOW_PLAYING_TEXT"); //$NON-NLS-1$
	        	if (title == null || title.length() == 0) {
	        		// Nothing to show, fall back to the no-track text.
	    			title = radio.getString(R.string.no_track);
	        	}
	        	else {
	        		// Blanking needs a bound service reporting Stopped and a status text other
	        		// than the no-track string. For example, a stopped player still showing an old
	        		// title shows "" instead of the incoming text. With no service, the text is
	        		// shown as sent.
	        		if (radio.audioService != null) {
	        			PlayerState playerState = radio.audioService.getState();
	        			if (playerState == PlayerState.Stopped) {
	        				// The track is stopped, clear the text.
			        		if ((radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))) {
			        			title = ""; //$NON-NLS-1$
			        		}
	    	    		}
	        		}
	        	}
	        	radio.setTrackTitle(title);
	        }
	        else if ("com.galravik.usascannerradio.broadcast.TRACK_CHANGED".equals(action)) { //$NON-NLS-1$
	        }
	        else if ("com.galravik.usascannerradio.broadcast.ERROR".equals(action)) { //$NON-NLS-1$
	            String errorMsg = intent.getStringExtra("com.galravik.usascannerradio.extra.ERROR_MESSAGE"); //$NON-NLS-1$
	            // A null message leaves the title as it was.
	            if (errorMsg != null) {
	            	radio.setTrackTitle(errorMsg);
	            }
	        }
    	}
    }
}
