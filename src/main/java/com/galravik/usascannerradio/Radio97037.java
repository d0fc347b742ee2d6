/*
 * Shows one station's track list, drives playback through a bound audio service, and keeps the
 * list, the play controls and the track-info dialog in step with broadcasts from that service and
 * from a playlist manager service. The playlist is either built at once from resource arrays or,
 * when it can be expanded, loaded from a saved file and expanded in the background, with the
 * results coming back through PlaylistManagerReceiver. Lifecycle callbacks work in pairs: onStart
 * binds the service and registers the receivers, onStop unbinds, unregisters and saves, and
 * onSaveInstanceState writes the keys that onCreate reads back. The player-broadcast receiver and
 * updateNowPlayingUi act only while the service holds a playlist equal to this activity's
 * playlist.
 */
package com.galravik.usascannerradio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * onClick handles the play, pause, stop, previous, next, shuffle and repeat view ids; onCreate
 * sets this activity as the listener on the play, pause and stop buttons.
 */
public class Radio97037 extends SherlockListActivity implements View.OnClickListener {
	
	// Registered in onStart; set to null in onStop.
	private AudioServiceReceiver audioServiceReceiver;
	
	/**
	 * Receives the ringtone service's result broadcasts; created and registered in onStart,
	 * unregistered and set to null in onStop so the next onStart registers a fresh one.
	 */
	private SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * Receives load, expand, save and error broadcasts from the playlist manager; follows the same
	 * register-in-onStart, drop-in-onStop cycle as the other receivers.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private PlaylistCacheSyncTask infoTask;
	
	/**
	 * Scroll offset of the track-info dialog's scroll view; captured in onSaveInstanceState only
	 * while the dialog is showing, and restored after onCreate so the description stays where the
	 * user left it.
	 */
	int trackInfoScrollY;
	
	/**
	 * The trackInfo strings hold the details shown in the track-info dialog; each is saved and
	 * restored across recreation, and a null or empty value hides that row of the dialog in
	 * onPrepareDialog.
	 */
	String trackInfoTitle;
	
	String trackInfoAlbum;
	
	String trackInfoArtist;
	
	String trackInfoYear;
	
	String trackInfoShoutcast;
	
	String trackInfoDescription;
	
	/**
	 * The item whose details are being fetched for the track-info dialog; set before
	 * showDialog(3), saved under "GettingTrackInfo", and cleared on load failure or in onDestroy.
	 */
	AudioItem pendingItem;
	
	/**
	 * The running track-info load, whichever of the stream, asset or file tasks was chosen;
	 * cancelled in onDestroy.
	 */
	TrackInfoTask loadTask;
	
	/**
	 * True when the playlist is loaded from a file and expanded by the playlist manager rather
	 * than built at once; it decides whether onRestart reloads and whether onStop saves.
	 */
	private boolean playlistExpandable;
	
	/**
	 * True while the track-info dialog is meant to be visible; onPrepareDialog fills the dialog
	 * only when it is set.
	 */
	boolean showingTrackInfo;
	
	/**
	 * True only after a fresh create with no saved state; bindListAdapter uses it once to start
	 * the first track when the service is idle, then clears it.
	 */
	boolean initialSync;
	
	/**
	 * True if onRetainNonConfigurationInstance has been called.
	 */
	private boolean retainingInstance;
	
	/**
	 * List scroll state from the saved bundle, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	
	/**
	 * Remembers a request to show the refresh spinner that arrived before the options menu
	 * existed; onCreateOptionsMenu replays it once the refresh item is found.
	 */
	private boolean progressPending;
	
	/**
	 * Whether the options menu keeps the refresh item; set when the playlist can be expanded.
	 */
	private boolean needRefreshAction;
	
	/**
	 * The refresh menu item, or null when the menu has not been built or has no refresh item; the
	 * spinner is shown as its action view.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * Added to list row positions to get playlist indices, and subtracted when going the other
	 * way; for example, with an offset of 2, row 3 maps to playlist index 5.
	 */
	private int listOffset;
	
	/**
	 * The playlist shown in the list; it is replaced when the playlist manager reports a load or
	 * expansion, and it is compared with the service's playlist to decide whether broadcasts and
	 * controls apply here.
	 */
	Playlist playlist;
	
	/**
	 * Cleared through clearPendingRequest.
	 */
	PendingRequest pendingRequest;
	
	private View trackInfoView;
	
	private TextView trackTitleView;
	
	private ImageView albumArtView;
	
	private ImageButton playButton;
	
	private ImageButton pauseButton;
	
	private ImageButton stopButton;
	
	SeekBar seekBar;
	
	/**
	 * Last text put in the title view; saved as "StatusText" and compared against the no-track
	 * string so a stop does not wipe that message.
	 */
	String statusText;
	
	TextView timeCurrentView;
	
	/**
	 * Reloaded from the preferences in every onStart.
	 */
	private PlaybackSource playerMode = PlaybackSource.STREAM;
	
	/**
	 * -1 means the theme has not been looked up yet; onCreate fills it once and it is reused for
	 * the action bar and station name.
	 */
	int themeId = -1;
	
	boolean serviceBindPending;
	
	/**
	 * Null until the service connection supplies the bound service, and set back to null in
	 * onDestroy; nearly every playback path checks it first.
	 */
	AudioService audioService;
	
	AudioCacheService cacheService;
	
	/**
	 * Single reusable toast, created on first use by showToast.
	 */
	private Toast toast = null;
	
	/**
	 * Together with bindRequested, prevents a second bind in onStart and tells onStop whether
	 * unbindService must be called.
	 */
	boolean serviceConnected = false;
	
	private boolean bindRequested = false;
	
	/**
	 * These flags gate both which context-menu entries are added and whether the selected action
	 * runs.
	 */
	private boolean canSetRingtone = false;
	
	private boolean canSetNotificationSound = false;
	
	private boolean canSetAlarmSound = false;
	
	private boolean canShare = true;
	
	private boolean shareHistoryEnabled = false;
	
	/**
	 * Resolves the "button_grid" resource used to configure the action bar; shared by all
	 * instances.
	 */
	private static ThemeHelper buttonGridResolver = new ThemeHelper();
	
	boolean expandPending = false;
	
	/**
	 * Posts track-info error and reset runnables back onto the main thread.
	 */
	private final Handler uiHandler = new Handler();
	
	private static boolean enabled = true;
	
	/**
	 * Rotation of the default display, read at the end of onCreate; stays -1 if no display was
	 * returned.
	 */
	private int displayRotation = -1;
	
	/**
	 * Both connections receive this activity so they can update its service fields when the bind
	 * completes.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection97037(this);
	
	private ServiceConnection cacheConnection = new CacheServiceConnection97037(this);
	
	/*
	 * Player timer
	 */
	ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnable97037(this));
	
	/**
	 * Posted one second ahead on the time view while the service is playing, from
	 * updateNowPlayingUi.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable97037(this);
	
	/**
	 * Applies player broadcasts to the controls; it drops every broadcast unless the service is
	 * playing this activity's playlist, so another station's playback never changes this screen.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		
		final Radio97037 activity;
		
		public AudioServiceReceiver(Radio97037 activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			
			if (!activity.isPlayingThisPlaylist()) {
				return;
			}
			// PlayerState.valueOf throws if the STATE extra is missing or names no constant, so
			// the service must always send a valid state name.
			if ("com.galravik.usascannerradio.broadcast.STATE_CHANGED".equals(action)) {
				String stateExtra = intent.getStringExtra("com.galravik.usascannerradio.extra.STATE");
				
				intent.getIntExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 0);
				
				switch (PlayerState.valueOf(stateExtra)) {
					
					// Preparing shows the pause button at once and resets the seek bar and time to
					// zero before playback begins; stopping the ticker keeps the time counter from
					// blinking.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						
						activity.updatePlayPauseButtons(true);
						if (activity.progressTicker != null && activity.timeCurrentView != null) {
							activity.progressTicker.stop();
							// make sure time counter is visible
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						
						activity.setTimeText("0:00");
						break;
					// The seek bar may have been dropped in onStop, so it is looked up again
					// before being reset.
					case Stopped:
						
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.progressTicker != null && activity.timeCurrentView != null) {
							activity.progressTicker.stop();
							// make sure time counter is visible
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// The title is cleared on stop unless it already shows the no-track
						// message, which is kept so the user still sees it.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					// Playing refreshes title, time and buttons from the service and stops the
					// paused-state blink.
					case Playing:
						activity.updateNowPlayingUi();
						activity.updatePlayPauseButtons(true);
						if (activity.progressTicker != null && activity.timeCurrentView != null) {
							activity.progressTicker.stop();
							// make sure time counter is visible
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					// Paused starts the ticker, which makes the time counter blink until playback
					// resumes or stops.
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.progressTicker != null) {
							activity.progressTicker.start();
						}
						break;
					default:
						break;
				}
				
				// The list is redrawn after any state change so row indicators for the current
				// track match the player.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
			}
			else if ("com.galravik.usascannerradio.broadcast.POSITION_CHANGED".equals(action)) {
				
				// The same position extra feeds both the seek bar and the time text; without a
				// seek bar only the time is updated.
				if (activity.seekBar != null) {
					
					int seekPosition = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
					
					activity.seekBar.setProgress(seekPosition);
					
					activity.setTimeText(TimeFormatter.format(seekPosition));
					
				}
				else {
					int seekPosition = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
					
					activity.setTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				
				String nowPlayingText = intent.getStringExtra("com.galravik.usascannerradio.extra.NOW_PLAYING_TEXT");
				
				// An empty text becomes the no-track message; a non-empty text is blanked instead
				// when the player is stopped and the title is not already that message, matching
				// the Stopped branch above.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				
				else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
						activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				
				activity.setTrackTitle(nowPlayingText);
				
			}
			else if ("com.galravik.usascannerradio.broadcast.TRACK_CHANGED".equals(action)) {
				
			}
			else if ("com.galravik.usascannerradio.broadcast.ERROR".equals(action)) {
				
				String errorMessage = intent.getStringExtra("com.galravik.usascannerradio.extra.ERROR_MESSAGE");
				
				// Errors replace the title text; a missing message leaves the title unchanged.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
			
		}
		
	}
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio97037 activity;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
		}
		
	}
	
	/**
	 * The outcome arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; a max age
	 * of 0 makes any saved file count as too old.
	 */
	private void loadPlaylistIfStale(long maxAge) {
		// attempt load from file, refresh if older than specified max age
		
		Intent intent = new Intent("com.galravik.usascannerradio.Radio97037.PlaylistManager.action.LOAD", null,
				Radio97037.this, Radio97037_PlaylistManager.class);
		intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97037_playlist.json");
		intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * The intent carries only the file name; the playlist itself is passed through the manager's
	 * static current-playlist slot, which is set before the service starts so the save sees this
	 * playlist.
	 */
	final void savePlaylist() {
		
		Intent intent = new Intent("com.galravik.usascannerradio.Radio97037.PlaylistManager.action.SAVE", null,
				Radio97037.this, Radio97037_PlaylistManager.class);
		intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97037_playlist.json");
		Radio97037_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
		
	}
	
	/**
	 * The playlist built here has a folder and modes but no tracks; the manager fills it from the
	 * four resource arrays whose ids go in the intent, saves it because of SAVE_AFTER_EXPANDING,
	 * and reports back with PLAYLIST_EXPANDED or ERROR.
	 */
	final void expandPlaylist() {
		// Playlist can expand in a separate thread
		
		Intent intent = new Intent("com.galravik.usascannerradio.Radio97037.PlaylistManager.action.EXPAND", null,
				Radio97037.this.getApplicationContext(), Radio97037_PlaylistManager.class);
		
		Playlist playlist = new PlaylistBuilder(Radio97037.this)
				.setFolder("Radio97037/radio_playlist_468312_504518_97037")
				.setSource(PlaylistSource.AUTOMATIC)
				.setShuffleMode(getPlaylistOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		
		// The spinner shown after starting is hidden when PLAYLIST_EXPANDED or an ERROR_EXPANDING
		// status arrives.
		if (playlist != null) {
			Radio97037_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio97037_track_files);
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio97037_track_titles);
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio97037_track_descriptions);
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio97037_track_types);
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME",
					"Radio97037_playlist.json");
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			showRefreshProgress();
			
		}
		else {
			// When no playlist could be built, the list is rebound to the existing playlist so it
			// stays usable.
			Toast.makeText(Radio97037.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			bindListAdapter(this.getListView());
		}
		
	}
	
	/**
	 * Hands the given playlist to the audio service, carrying over the service's current
	 * position and state if the service is playing the same playlist.
	 *
	 * @param newPlaylist
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		
		// The service is left untouched when either side is null.
		if (audioService != null && newPlaylist != null) {
			
			Playlist audioServicePlaylist = audioService.getPlaylist();
			
			if (audioServicePlaylist != null) {
				
				Playlist.checkState();
				
				// When the service already holds this exact instance, only the player state is
				// copied; otherwise an equivalent playlist passes on its position and a different
				// one ends the method without any hand-over.
				if (!audioServicePlaylist.isSameInstance(playlist)) {
					
					if (!audioServicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					
					int position = audioServicePlaylist.getCurrentIndex();
					
					// The service playlist's index is trusted only when its item there is the item
					// the service is playing; otherwise the playing item is looked up in the new
					// playlist, first as an item and then by URI, with -1 when nothing is playing.
					if (position == -1 || !AudioItem.isSame(audioServicePlaylist.getItem(position), audioService.getCurrentItem())) {
						
						AudioItem currentItem = audioService.getCurrentItem();
						
						if (currentItem != null) {
							position = newPlaylist.indexOf(currentItem);
							
							if (position == -1) {
								position = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							position = -1;
						}
					}
					
					// An index that is not valid in the new playlist, such as -1, leaves its
					// current index as it was.
					if (newPlaylist.isValidIndex(position)) {
						newPlaylist.setCurrentIndex(position);
					}
				}
				
				newPlaylist.setPlayerState(audioService.getState());
			}
			
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}
	
	/**
	 * Returns whether a cached copy of the given track exists.
	 *
	 * @param uri
	 */
	boolean isCached(String uri) {
		// False when no cache service is bound or the URI is null or empty; otherwise true only if
		// a file exists at the path the cache service maps the URI to.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Sets and saves the playlist shuffle mode and displays the specified message, if any.
	 *
	 * @param order
	 * @param message
	 */
	private void setShuffleMode(ShuffleMode order, String message) {
		
		// The mode is applied to both this playlist and the service's playlist so the change holds
		// whether or not the service is playing this station.
		if (playlist != null) {
			playlist.setShuffleMode(order);
		}
		
		Playlist audioServicePlaylist;
		
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}
		
		else {
			audioServicePlaylist = null;
		}
		
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setShuffleMode(order);
		}
		
		// The mode is stored by its enum name, so renaming a ShuffleMode constant changes what is
		// written under "PLAYLIST_MODE".
		SharedPreferences settings = this.getSharedPreferences("com.galravik.usascannerradio.AudioActivity", Context.MODE_PRIVATE);
		
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
		
	}
	
	/**
	 * Mirrors setShuffleMode for the repeat mode: applied to the service and this playlist, stored
	 * under "REPEAT_MODE", with an optional toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences settings = this.getSharedPreferences("com.galravik.usascannerradio.AudioActivity", Context.MODE_PRIVATE);
		
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
		
	}
	
	/**
	 * Sets the text of a reusable toast object and displays the toast.
	 *
	 * @param text
	 */
	private void showToast(String text) {
		// Null or empty text shows nothing; otherwise the same toast is updated and shown again,
		// so quick repeated calls replace the message instead of stacking toasts.
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	/**
	 * Exactly one of play and pause is visible; both are looked up lazily because onStop and
	 * layout changes can leave the references null.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		
		// A playing service counts only when it plays this playlist, so another station's playback
		// still shows the play button here.
		playing = playing && isPlayingThisPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * To play, set audio service playlist, set the playlist to the selected track, and then call AudioServiceIntent with the
	 * selected track index. If item is not found at the specified index, fails without doing anything.
	 *
	 * @param position
	 */
	void playTrackAt(int position) {
		
		// The playlist's current index moves even when nothing is started below, for example when
		// the service is not yet bound.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		// check if item can be found and play
		
		AudioItem selected = (AudioItem) getListAdapter().getItem(position);
		
		if (selected != null && audioService != null) {
			
			// The service gets this playlist before the play intent so TRACK_INDEX refers to this
			// station's tracks.
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			
			audioService.setAutoResume(false); // set suspended = false so audio service is able to start up.
			
			Intent audioServiceIntent = new Intent(audioService.getPlayAction(), null, Radio97037.this,
					audioService.getClass());
			
			audioServiceIntent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX", position);
			
			startService(audioServiceIntent);
			
			// Dropping the cached title view makes the next setTrackTitle look it up again.
			trackTitleView = null; // will load title view object as needed.
			
			// If the service is not bound yet, it is bound with the same intent and the UI refresh
			// waits for the connection; otherwise the UI is refreshed at once.
			if (!serviceConnected) {
				
				bindRequested = true;
				bindService(audioServiceIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateNowPlayingUi();
			}
		}
	}
	
	/**
	 * Without a refresh item yet, the request is only recorded and onCreateOptionsMenu shows the
	 * spinner later.
	 */
	private void showRefreshProgress() {
		
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			
			progressPending = false;
		}
		else {
			progressPending = true;
		}
		
	}
	
	/**
	 * Always clears the pending flag, so a hide that arrives before the menu exists also cancels
	 * the deferred spinner.
	 */
	final void hideRefreshProgress() {
		
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		progressPending = false;
		
	}
	
	/**
	 * Saves the first visible row and its top pixel offset so bindListAdapter can return to the
	 * same scroll spot; for example, row 12 scrolled up by 30 pixels is stored as 12 and -30 and
	 * restored with setSelectionFromTop(12, -30).
	 */
	private void saveListPosition() {
		
		int index = getListView().getFirstVisiblePosition();
		View row = getListView().getChildAt(0);
		int top = (row == null ? 0 : row.getTop());
		
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				// Player state and current index are stored only when a playlist exists; the state
				// is written by enum name.
				if (playlist != null) {
					
					editor.putString("playerState", playlist.getPlayerState().name());
					
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}
	
	/**
	 * Creates the adapter on first call and afterwards only swaps its playlist, so scroll position
	 * and list listeners survive playlist reloads.
	 */
	private void bindListAdapter(ListView listView) {
		
		if (listView == null) {
			return;
		}
		
		if (getListAdapter() == null) {
			
			setListAdapter(new PlaylistAdapter(this, playlist,
					R.layout.audio_list_row_radio97037));
		}
		
		else {
			PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
			
			if (listAdapter != null) {
				listAdapter.setPlaylist(playlist);
			}
		}
		
		// The saved position is applied on every bind, which is why the refresh action saves the
		// position before expanding.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			
			int position = settings.getInt("listIndex", 0);
			int offset = settings.getInt("listTop", 0);
			
			ListView list = getListView();
			list.setSelectionFromTop(position, offset);
		}
		
		// the first time, sync with audio service
		
		if (initialSync && playlist != null && audioService != null) {
			
			boolean syncedToService = playlist.isSameAs(audioService.getPlaylist());
			
			if (audioService.isIdle() || (audioService.isStopped() && !syncedToService)) {
				playTrackAt(0);
			}
			
			initialSync = false;
		}
		
	}
	
	/**
	 * Refreshes title, time and play/pause buttons from the service, and only when the service is
	 * playing this playlist; otherwise the screen is left as it is.
	 */
	final void updateNowPlayingUi() {
		
		if (audioService != null && isPlayingThisPlaylist()) {
			
			if (audioService.hasCurrentTrack()) {
				
				// set now playing text
				
				if (trackTitleView == null) {
					// The title is set only when the view reference was dropped, as playTrackAt
					// and onStop do, so a title set by broadcasts is not overwritten here.
					setTrackTitle(audioService.getNowPlayingText());
				}
				
				// This is the playback position in the units TimeFormatter takes; -1 shows "0:00".
				int length = audioService.getPosition();
				
				if (length != -1) {
					setTimeText(TimeFormatter.format(length));
				}
				else {
					setTimeText("0:00");
				}
				
				// While playing, the progress updater is queued one second ahead on the time view.
				if (audioService.isPlaying()) {
					
					if (timeCurrentView != null) {
						
						timeCurrentView.postDelayed(progressUpdater, 1000);
					}
				}
				
			}
			
			else {
				setTimeText("0:00");
			}
			
			updatePlayPauseButtons(audioService.isPlaying());
			
		}
		
	}
	
	/**
	 * Maps the three RingtoneManager types to their labels; any other value throws
	 * IllegalArgumentException, so callers must pass one of these three.
	 */
	private String getSoundTypeName(int type) {
		
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		
	}
	
	/**
	 * Stores the text in statusText even when no title view exists, so it is still saved in
	 * onSaveInstanceState and compared by the receivers.
	 */
	private void setTrackTitle(String trackTitle) {
		
		this.statusText = trackTitle;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}
	
	/**
	 * The time view is looked up lazily and kept, since the service receiver and the progress code
	 * call this often.
	 */
	void setTimeText(String text) {
		
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	/**
	 * The checks run in order: external storage mounted, a playlist present, a valid index, not a
	 * live stream, and for ringtones a phone radio; the first failure shows a toast and nothing is
	 * started.
	 */
	private void setAsSound(int position, int ringtoneType) {
		
		if ("mounted".equals(Environment.getExternalStorageState())) {
			
			if (playlist != null) {
				
				AudioItem item = null;
				
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				
				if (item != null) {
					
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
					else if (!hasCellularPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						
						// start ringtone service
						
						Intent serviceIntent = new Intent(Radio97037.this, SetRingtoneService.class);
						// The service gets the item, its playlist folder and the sound type; its
						// result comes back as a broadcast that SetRingtoneReceiver listens for.
						serviceIntent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_ITEM", item);
						serviceIntent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						serviceIntent.putExtra("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						
						startService(serviceIntent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
				
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			
			Toast.makeText(
					Radio97037.this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Builds the "listening to" text from title plus artist, album and year in parentheses, adding
	 * the URI for link items; for example, title "Song", artist "A", no album and year "1999"
	 * gives "Song (A, 1999)".
	 */
	private String formatTrackLabel(AudioItem item) {
		
		String albumArtist = "";
		
		if (item != null) {
			
			albumArtist = item.getTitle();
			
			// With no title, the label falls back to the URI, or to an empty string when the URI
			// is also empty.
			if (albumArtist != null && albumArtist.length() > 0) {
				
				String artist = item.getArtist();
				String album = item.getAlbum();
				String description = item.getYear();
				
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasDescription = description != null && description.length() > 0;
				
				if (hasArtist || hasAlbum || hasDescription) {
					
					albumArtist += " (";
					
					if (hasArtist) {
						albumArtist += artist;
						if (hasAlbum) {
							albumArtist += ", " + album;
						}
						if (hasDescription) {
							albumArtist += ", " + description;
						}
					}
					else if (hasAlbum) {
						albumArtist += album;
						if (hasDescription) {
							albumArtist += ", " + description;
						}
					}
					else if (hasDescription) {
						albumArtist += description;
					}
					
					albumArtist += ")";
				}
				
				if (item.isLink()) {
					
					if (albumArtist.length() > 0) {
						albumArtist += " ";
					}
					
					albumArtist += item.getUri();
				}
			}
			else {
				String uri = item.getUri();
				
				if (uri != null && uri.length() > 0) {
					albumArtist = item.getUri();
				}
				else {
					albumArtist = "";
				}
			}
		}
		
		// A null item gives the label wrapped around an empty string; callers compare against
		// formatTrackLabel(null) to detect that nothing useful was found.
		return getString(R.string.listening_to, albumArtist);
		
	}
	
	/**
	 * Uses the service's now-playing text when the service has a current track, otherwise the
	 * label of this playlist's current item, and falls back to the station name when neither
	 * yields a label.
	 */
	private Intent buildShareIntent() {
		
		String subject = "";
		
		if (audioService != null && audioService.hasCurrentTrack()) {
			
			String nowPlaying = audioService.getNowPlayingText();
			
			// The no-track message is not shared as a title.
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				
				subject = getString(R.string.listening_to, nowPlaying);
			}
			
			AudioItem item = audioService.getCurrentItem();
			
			if (item != null && item.isLink()) {
				
				if (subject.length() > 0) {
					subject += " ";
				}
				
				subject += item.getUri();
			}
		}
		
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			
			subject = formatTrackLabel(playlist.getCurrentItem());
		}
		
		// A label that matches the empty-item label is replaced by the station name so a share
		// never sends a bare "listening to".
		if (subject.equals(formatTrackLabel(null))) {
			subject = getString(R.string.listening_to, ActionBarHelper.getStationName(Radio97037.this, themeId));
		}
		
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, subject);
		
		return intent;
		
	}
	
	/**
	 * False whenever the service is unbound or there is no playlist; otherwise delegates to
	 * Playlist.isSameAs, so equivalence rather than identity decides.
	 */
	final boolean isPlayingThisPlaylist() {
		
		if (audioService != null && playlist != null) {
			return playlist.isSameAs(audioService.getPlaylist());
		}
		
		return false;
	}
	
	/**
	 * Takes the mode from this playlist first, then from the service, and defaults to SEQUENTIAL
	 * when neither exists.
	 */
	final ShuffleMode getPlaylistOrder() {
		
		ShuffleMode order = null;
		
		if (order == null) {
			
			if (playlist != null) {
				order = playlist.getShuffleMode();
			}
			
			else if (audioService != null) {
				order = audioService.getShuffleMode();
			}
			
			else {
				order = ShuffleMode.SEQUENTIAL;
			}
		}
		
		return order;
	}
	
	/**
	 * A missing TelephonyManager counts as having a phone; only a phone type of NONE returns
	 * false.
	 */
	private boolean hasCellularPhone() {
		
		TelephonyManager telephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		return telephonyMgr == null || telephonyMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		
	}
	
	/**
	 * Applies playlist manager results to the activity: a loaded or expanded playlist replaces the
	 * current one and is synced to the service, a failed load starts an expansion, and an
	 * expansion error hides the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		
		final Radio97037 activity;
		
		public PlaylistManagerReceiver(Radio97037 activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			
			if ("com.galravik.usascannerradio.Radio97037.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				
				// playlist loaded - sync with audio service
				
				boolean playlistActive = !(activity.audioService == null ||
						(activity.audioService.getPlaylist() != null &&
								!activity.audioService.getPlaylist().isSameAs(activity.playlist)));
				
				RepeatMode repeatMode = RepeatMode.OFF;
				// Read before the replacement so the new playlist keeps the shuffle mode of the
				// old one.
				ShuffleMode order = activity.getPlaylistOrder();
				
				Playlist newPlaylist = Radio97037_PlaylistManager.getCurrentPlaylist();
				
				if (newPlaylist != null) {
					
					// The new playlist always starts with repeat off, whatever the old playlist
					// used.
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(order);
					
					activity.syncServicePlaylist(activity.playlist);
					
					// bind the adapter, and save the playlist
					activity.bindListAdapter(activity.getListView());
					// A loaded playlist is saved again right away through the manager.
					activity.savePlaylist();
					
					if (playlistActive) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updatePlaylist();
					}
					
					activity.updateNowPlayingUi();
					
					// If the service is paused on this playlist, the time counter resumes blinking
					// as in the Paused broadcast.
					if (activity.audioService != null && activity.isPlayingThisPlaylist() &&
							activity.audioService.getState() == PlayerState.Paused) {
						if (activity.progressTicker != null) {
							activity.progressTicker.start();
						}
					}
					
				}
				
			}
			else if ("com.galravik.usascannerradio.Radio97037.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// playlist could not be loaded, so expand it
				
				activity.expandPlaylist();
				
			}
			else if ("com.galravik.usascannerradio.Radio97037.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				
				// Same hand-over as PLAYLIST_LOADED, except no save is started here; the spinner
				// is hidden whether or not a playlist was returned.
				boolean playlistActive = !(activity.audioService == null ||
						(activity.audioService.getPlaylist() != null &&
								!activity.audioService.getPlaylist().isSameAs(activity.playlist)));
				
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode order = activity.getPlaylistOrder();
				
				Playlist newPlaylist = Radio97037_PlaylistManager.getCurrentPlaylist();
				
				if (newPlaylist != null) {
					
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(order);
					
					activity.syncServicePlaylist(activity.playlist);
					
					// bind the adapter
					activity.bindListAdapter(activity.getListView());
					
					if (playlistActive) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updatePlaylist();
					}
					
				}
				
				activity.hideRefreshProgress();
				
			}
			else if ("com.galravik.usascannerradio.Radio97037.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			}
			else if ("com.galravik.usascannerradio.Radio97037.PlaylistManager.broadcast.ERROR".equals(action)) {
				
				String statusString = intent.getStringExtra("com.galravik.usascannerradio.PlaylistManager.extra.STATUS");
				
				if (statusString != null) {
					
					// valueOf throws on an unknown status name; only ERROR_EXPANDING changes
					// anything here.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					
					switch (status) {
						case ERROR_EXPANDING:
							activity.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
				
			}
			
		}
	}
	
	public class SetRingtoneReceiver extends BroadcastReceiver {
		
		final Radio97037 activity;
		
		public SetRingtoneReceiver(Radio97037 activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			
			if ("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.galravik.usascannerradio.SetRingtoneService.ERROR".equals(action)) {
			}
			
		}
		
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		
		// The item id carries the list row position set in onCreateContextMenu and the group id
		// selects the action.
		int position = item.getItemId();
		
		if (position == ListView.INVALID_POSITION) {
			return super.onContextItemSelected(item);
		}
		
		// get the real position
		
		position += listOffset;
		
		// Each handled group returns true even when its capability flag or a null check stops the
		// action, so the menu is consumed either way.
		switch (item.getGroupId()) {
			
			case 1:
				
				if (canSetRingtone) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				
				return true;
				
			case 2:
				
				if (canSetNotificationSound) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				
				return true;
			
			case 3:
				
				if (canSetAlarmSound) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				
				return true;
			
			case 4:
				
				if (canShare) {
					
					Intent intent = null;
					
					if (playlist != null) {
						
						// The shared text uses the same label rules as buildShareIntent, including
						// the fallback to the station name.
						AudioItem selected = playlist.getItem(position);
						
						if (selected != null) {
							
							String subject = formatTrackLabel(selected);
							
							if (subject.equals(formatTrackLabel(null))) {
								subject = getString(R.string.listening_to, ActionBarHelper.getStationName(Radio97037.this,
										themeId));
							}
							
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, subject);
							
						}
						
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					if (intent != null) {
						startActivity(intent);
					}
				}
				
				return true;
			
			case 6:
				
				if (playlist != null) {
					
					AudioItem selected = playlist.getItem(position);
					
					if (selected != null) {
						
						selected.getSource().isLiveStream();
						// The item is stored before showDialog(3) because onPrepareDialog reads
						// pendingItem to start the load.
						pendingItem = selected;
						showDialog(3);
					}
				}
				
				return true;
			
			case 11:
				
				if (playlist != null) {
					
					final AudioItem selected = playlist.getItem(position);
					
					// Downloads apply only to cacheable items that are not live streams; with a
					// bound cache service the call goes to it directly, otherwise an intent starts
					// the cache service.
					if (selected != null && selected.isCacheable() && !selected.getSource().isLiveStream()) {
						
						if (cacheService != null) {
							
							// The third argument matches the AUTOPLAY extra used in the unbound
							// path, true here and false in the next group.
							cacheService.download(selected.getUri(), false, true);
						}
						else {
							Intent downloadIntent = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", selected.getUri());
							downloadIntent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY",
									true);
							startService(downloadIntent);
						}
					}
				}
				
				return true;
			
			case 12:
				
				if (playlist != null) {
					
					final AudioItem selected = playlist.getItem(position);
					
					if (selected != null && selected.isCacheable() && !selected.getSource().isLiveStream()) {
						
						if (cacheService != null) {
							
							cacheService.download(selected.getUri(), false, false);
							
						}
						else {
							Intent downloadIntent = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", selected.getUri());
							downloadIntent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY",
									false);
							startService(downloadIntent);
						}
					}
				}
				
				return true;
			
			case 13:
				
				// Cancelling needs a bound cache service; without one this does nothing.
				if (playlist != null && cacheService != null) {
					
					final AudioItem selected = playlist.getItem(position);
					
					if (selected != null) {
						
						cacheService.cancelDownload(selected.getUri());
						
					}
				}
				
				return true;
			
			case 14:
				
				playTrackAt(position);
				
				return true;
			
			case 15:
				
				playTrackAt(position);
				
				return true;
			
			case 16:
				
				// Pause and stop act only when the service is on this playlist and the row is its
				// current track, so another row's menu cannot pause a different song.
				if (audioService != null && playlist != null &&
						playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					
					audioService.updatePlaylist();
					
					audioService.setAutoResume(false); // set suspended = false so audio service is able to start up.
					
					Intent audioServiceIntent = new Intent(audioService.getPauseAction(), null,
							Radio97037.this, audioService.getClass());
					
					startService(audioServiceIntent);
				}
				
				return true;
			
			case 17:
				
				if (audioService != null && playlist != null &&
						playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					
					audioService.updatePlaylist();
					
					audioService.setAutoResume(false); // set suspended = false so audio service is able to start up.
					
					Intent audioServiceIntent = new Intent(audioService.getStopAction(), null,
							Radio97037.this, audioService.getClass());
					
					startService(audioServiceIntent);
				}
				
				return true;
			
			case 18:
				
				if (audioService != null && playlist != null) {
					
					boolean refresh;
					
					// Resetting a row's saved progress releases the player first when that row is
					// the one playing; the list is redrawn only if something was reset.
					if (playlist.isSameAs(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position)) {
						
						// if playing from this playlist and this position, stop audio first
						
						audioService.updatePlaylist();
						audioService.setAutoResume(false); // set suspended = false so audio service is able to start up.
						
						audioService.releasePlayer();
						
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(position), 0);
						}
						refresh = true;
					}
					else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(position), 0);
						refresh = true;
					}
					else {
						refresh = false;
					}
					
					if (refresh) {
						
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					
				}
				
				return true;
			
			case 19:
				
				if (playlist != null) {
					
					AudioItem selected = playlist.getItem(position);
					
					if (selected != null) {
						
						// Deleting goes through the bound cache service when there is one,
						// otherwise through a DELETE intent to the cache service.
						if (cacheService != null) {
							cacheService.deleteItem(selected.getUri());
						}
						else {
							Intent deleteIntent = new Intent("com.galravik.usascannerradio.AudioCache.action.DELETE",
								null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", selected.getUri());
							startService(deleteIntent);
							
						}
					}
				}
				
				return true;
			
			default:
				
				return super.onContextItemSelected(item);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		
		if (v == null) {
			return;
		}
		
		int id = v.getId();
		
		// Play hands this playlist to the service and starts it at the playlist's current index,
		// or at 0 when there is no playlist.
		if (id == R.id.play) {
			
			if (audioService != null) {
				
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				
				Intent audioServiceIntent = new Intent(audioService.getPlayAction(), null, Radio97037.this, audioService.getClass());
				
				int index = playlist != null ? playlist.getCurrentIndex() : 0;
				
				audioServiceIntent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX", index);
				audioServiceIntent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
				startService(audioServiceIntent);
				
			}
			
		}
		
		else if (id == R.id.pause) {
			
			if (audioService != null) {
				
				Intent audioServiceIntent = new Intent(audioService.getPauseAction(), null, Radio97037.this, audioService.getClass());
				
				startService(audioServiceIntent);
				
			}
			
		}
		
		else if (id == R.id.stop) {
			
			if (audioService != null) {
				Intent audioServiceIntent = new Intent(audioService.getStopAction(), null, Radio97037.this, audioService.getClass());
				startService(audioServiceIntent);
			}
			
		}
		
		else if (id == R.id.prev) {
			
			// When the service is not on this playlist, previous and next only move this
			// playlist's cursor and redraw the list; otherwise the service is told to skip, and in
			// that branch isPlayingThisPlaylist has already ensured the service is non-null.
			if (!isPlayingThisPlaylist()) {
				
				if (playlist != null) {
					
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					
				}
				
			}
			else {
				Intent audioServiceIntent = new Intent(audioService.getPreviousAction(), null, Radio97037.this,
						audioService.getClass());
				startService(audioServiceIntent);
			}
			
		}
		
		else if (id == R.id.next) {
			
			if (!isPlayingThisPlaylist()) {
				
				if (playlist != null) {
					
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					
				}
				
			}
			else {
				Intent audioServiceIntent = new Intent(audioService.getNextAction(), null, Radio97037.this,
						audioService.getClass());
				startService(audioServiceIntent);
			}
			
		}
		
		else if (id == R.id.indicator_shuffle_box) {
			
			// Only SEQUENTIAL turns shuffle on; any other mode switches back to SEQUENTIAL.
			ShuffleMode currentOrder = getPlaylistOrder();
			
			if (currentOrder == ShuffleMode.SEQUENTIAL) {
				setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else {
				setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			
		}
		
		else if (id == R.id.indicator_repeat_box) {
			
			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the cycle
			// starts from OFF, so the first tap sets ONE_TRACK.
			switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
			
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		// The controls layout is inflated into the stub; clearing the inflated id keeps the views
		// findable by their own ids.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			
			View contents = stub.inflate();
			if (contents == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				
				TextView titleView = (TextView) contents.findViewById(R.id.track_title);
				
				if (titleView != null) {
					
					// A colour that ColorParser rejects is ignored and the title keeps its layout
					// colour.
					try {
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
					
				}
				
			}
			
		}
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		
		// The theme id is looked up only once, before the action bar is themed with it.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(Radio97037.this);
		}
		
		final ActionBar bar = getSupportActionBar();
		
		if (bar != null) {
			
			ActionBarHelper.configure(bar, false, buttonGridResolver.getResourceId(Radio97037.this, "button_grid"));
			ActionBarHelper.applyTheme(Radio97037.this, bar, themeId);
		}
		
		ListView list = getListView();
		
		// Needed for onCreateContextMenu to be called on long presses in the list.
		registerForContextMenu(list);
		
		View overlay = findViewById(R.id.background_frosting);
		if (overlay != null) {
			
			overlay.setBackgroundColor(0x7F333333);
		}
		
		boolean trackInfoPending;
		
		// Restores exactly the keys written by onSaveInstanceState; missing strings come back as
		// null.
		if (savedInstanceState != null) {
			// Activity was recreated (rotation, process death); restore its state.
			
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			
			// Track info counts as pending when a load was in progress or the dialog was showing.
			trackInfoPending = pendingItem != null ? true : showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			trackInfoPending = false;
		}
		
		initialSync = savedInstanceState == null;
		
		// While the playlist manager is already loading, the activity does not start a second load
		// and waits for its broadcast.
		boolean playlistLoading = Radio97037_PlaylistManager.isLoading(this);
		
		if (!playlistLoading) {
			
			// An expandable playlist is loaded from the saved file and, if none is usable,
			// expanded; otherwise the full playlist is built from the resource arrays and bound at
			// once.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio97037_track_types, R.array.Radio97037_track_files);
			
			if (playlistExpandable) {
				
				needRefreshAction = true;
				
				// force a reload when restoring track info, otherwise accept a playlist up to a day old
				long maxAge = !showingTrackInfo && !trackInfoPending ? 86400000L : 0L;
				
				loadPlaylistIfStale(maxAge);
			}
			else {
				
				playlist = new PlaylistBuilder(Radio97037.this)
						.setFolder("Radio97037/radio_playlist_468312_504518_97037")
						.setTracks(Radio97037.this, R.array.Radio97037_track_files, R.array.Radio97037_track_titles,
								R.array.Radio97037_track_descriptions, R.array.Radio97037_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setShuffleMode(getPlaylistOrder())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(this.getClass().getName()).build();
				
				bindListAdapter(list);
				
			}
			
		}
		else {
			
			// After recreation these flags were already restored from the bundle, so they are
			// recomputed only on a fresh create.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio97037_track_types, R.array.Radio97037_track_files);
				
				needRefreshAction = playlistExpandable;
			}
			
			// A running expansion shows the spinner again, deferred until the menu exists.
			if (Radio97037_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Makes the hardware volume keys adjust music volume while this screen is visible.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this);
		
		StartupHelper.init(this);
		
		// save the screen rotation
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		if (display != null) {
			
			displayRotation = display.getRotation();
			
		}
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The menu item id is the list row, not the playlist index; onContextItemSelected adds
		// listOffset back.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		int position = info.position + listOffset;
		
		// An invalid index adds no entries, so the context menu has nothing to show.
		if (playlist != null && playlist.isValidIndex(position)) {
			
			AudioItem item = playlist.getItem(position);
			
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry also needs a phone radio, matching the check setAsSound makes.
			if (canSetRingtone && hasCellularPhone()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (canSetNotificationSound) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (canSetAlarmSound) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (canShare) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog;
		
		switch (id) {
			
			case 0:
				
				// Dialog 0 comes from DialogFactory.
				dialog = DialogFactory.create(this);
				
				break;
			
			case 2:
				
				// track info dialog
				
				LayoutInflater factory = LayoutInflater.from(this);
				// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
				// can read its scroll offset.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new ResetFlagClickListener(this))
						.setOnCancelListener(new ResetFlagCancelListener(this))
						.create();
				
				break;
			
			case 3:
				
				// progress while track info is being retrieved
				
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new CancelTrackLoadDialogListener(this));
				
				break;
			
			default:
				
				dialog = super.onCreateDialog(id);
				
				break;
		}
		
		return dialog;
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		// The share action provider gets a history file and an intent built from the current
		// track; without share history the share item is removed from the menu.
		if (shareHistoryEnabled) {
			
			MenuItem share = menu.findItem(R.id.share);
			
			if (share != null) {
				
				ShareActionProvider shareProvider = (ShareActionProvider) share.getActionProvider();
				
				if (shareProvider != null) {
					
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
			
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is captured so the spinner can attach to it, and a spinner requested
		// before the menu existed is shown now.
		if (needRefreshAction) {
			
			refreshMenuItem = menu.findItem(R.id.refresh);
			
			if (progressPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		
		ActivityTracker.onDestroy(Radio97037.this);
		
		super.onDestroy();
		
		// Cancels the track-info load and clears references held for the dialog and the album art
		// view.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		pendingItem = null;
		
		this.audioService = null;
		
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		
		// The list row is turned into a playlist index; negative results start nothing.
		int trackPosition = position + listOffset;
		
		if (trackPosition >= 0) {
			
			playTrackAt(trackPosition);
			
		}
		
		super.onListItemClick(list, view, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		
		boolean matchFound = false;
		
		switch (menuItem.getItemId()) {
			
			case R.id.stop:
				
				if (audioService != null) {
					Intent audioServiceIntent = new Intent(audioService.getStopAction(), null,
							Radio97037.this, audioService.getClass());
					startService(audioServiceIntent);
				}
				
				matchFound = true;
				break;
			
			case R.id.refresh:
				
				// The list position is saved first so the rebind after the expansion returns to
				// the same place.
				saveListPosition();
				expandPlaylist();
				matchFound = true;
				break;
			
			case R.id.share:
				
				startActivity(buildShareIntent());
				
				matchFound = true;
				break;
			
			case R.id.shuffle_mode_on:
				setShuffleMode(ShuffleMode.SHUFFLE, null);
				break;
			
			case R.id.shuffle_mode_off:
				setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				break;
			
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					matchFound = true;
				}
				break;
			
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					matchFound = true;
				}
				break;
			
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					matchFound = true;
				}
				break;
			
			// Scrolls to the current track's row, subtracting listOffset to turn the playlist
			// index into a row; without a valid current track a toast is shown instead.
			case R.id.goto_current_track:
				if (playlist != null && playlist.isValidIndex(playlist.getCurrentIndex())) {
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					matchFound = true;
					break;
				}
				
				Toast.makeText(Radio97037.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				
				matchFound = true;
				
				break;
			
			default:
				break;
		}
		
		// Items not handled here go to ActionBarHelper, then to the superclass.
		if (!matchFound && !ActionBarHelper.handleMenuItem(this, menuItem)) {
			return super.onOptionsItemSelected(menuItem);
		}
		
		return true;
		
	}
	
	@Override
	protected void onPause() {
		
		ActivityTracker.onPause(Radio97037.this);
		super.onPause();
		// The list position and the player state are saved on every pause so a later bind can
		// restore them.
		saveListPosition();
		retainingInstance = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		super.onPrepareDialog(id, dialog);
		
		if (id == 2) {
			
			// The dialog is filled only while showingTrackInfo is set and the view from
			// onCreateDialog exists.
			if (showingTrackInfo && trackInfoView != null) {
				
				// populate the track info dialog; fields without data are hidden
				
				TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				
				if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					}
					else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				
				// For artist, album, year, shoutcast and description in turn, the heading, divider
				// line and text are shown when the value is non-empty and hidden otherwise.
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (titleText != null) {
						titleText.setText(trackInfoArtist);
						titleText.setVisibility(View.VISIBLE);
					}
				}
				else {
					
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (titleText != null) {
						titleText.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				
				titleText = (TextView) trackInfoView.findViewById(R.id.album_text);
				
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (titleText != null) {
						titleText.setText(trackInfoAlbum);
						titleText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (titleText != null) {
						titleText.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				
				titleText = (TextView) trackInfoView.findViewById(R.id.year_text);
				
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (titleText != null) {
						titleText.setText(trackInfoYear);
						titleText.setVisibility(View.VISIBLE);
					}
				}
				else {
					
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (titleText != null) {
						titleText.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				
				titleText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (titleText != null) {
						titleText.setText(trackInfoShoutcast);
						titleText.setVisibility(View.VISIBLE);
					}
				}
				else {
					
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (titleText != null) {
						titleText.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				
				titleText = (TextView) trackInfoView.findViewById(R.id.description_text);
				
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (titleText != null) {
						titleText.setText(trackInfoDescription);
						titleText.setVisibility(View.VISIBLE);
						
						ScrollView scrollView =
								(ScrollView) trackInfoView.findViewById(R.id.scrollview);
						
						if (scrollView != null) {
							// The scroll is posted so it runs after layout, when the description's
							// height is known.
							scrollView.post(new ScrollToSavedPositionRunnable(this, scrollView));
						}
					}
					
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (titleText != null) {
						titleText.setVisibility(View.GONE);
					}
				}
				
			}
		}
		
		else if (id == 3) {
			
			// Chooses the loader by item kind: live streams read stream metadata, assets are
			// opened from the app's assets, and other items are read by URI; the task is kept in
			// loadTask so onDestroy can cancel it.
			AudioItem item = pendingItem;
			
			if (item != null) {
				// Request the track info in a background task.
				
				if (item.getSource().isLiveStream()) {
					
					pendingItem = item;
					
					MetadataLoadCallback metadataCallback = new MetadataLoadCallback(this, item);
					
					StreamLoadTask streamTask = new StreamLoadTask(metadataCallback);
					
					loadTask = streamTask;
					
					streamTask.execute(item.getUri());
				}
				
				else {
					
					pendingItem = item;
					
					TrackInfoResultHandler resultHandler = new TrackInfoResultHandler(this, item);
					
					if (item.isAsset()) {
						
						AssetLoadTask assetLoadTask = new AssetLoadTask(resultHandler);
						
						loadTask = assetLoadTask;
						
						try {
							
							String url = item.getUri();
							
							// The asset path is the folder and the URI joined with "/", or the URI
							// alone when the folder is empty; for example, folder "F" and URI
							// "a.mp3" give "F/a.mp3".
							String folder = playlist != null ? playlist.getFolder()
									: "Radio97037/radio_playlist_468312_504518_97037";
							
							String path = folder != null && !"".equals(folder) ? folder + "/" + url : url;
							
							assetLoadTask.execute(getAssets().openFd(path));
						} catch (IOException e) {
							e.printStackTrace();
							
							// On an asset open failure the task and pending item are cleared and a
							// reset is posted to the main thread.
							loadTask = null;
							pendingItem = null;
							
							if (uiHandler != null) {
								uiHandler.post(new ResetMetadataRunnable(this, item));
							}
							
						}
					}
					
					else {
						FileLoadTask streamLoadTask = new FileLoadTask(resultHandler);
						
						loadTask = streamLoadTask;
						
						streamLoadTask.execute(item.getUri());
					}
				}
			}
			
			else if (uiHandler != null) {
				uiHandler.post(new TrackInfoErrorRunnable97037(this));
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		
		super.onRestart();
		
		// Only expandable playlists are refreshed here: an EXPANDED status expands again, a SAVED
		// status reloads the file if it is stale, and any other status does nothing.
		if (playlistExpandable) {
			
			ActivityTracker.onRestart();
			
			PlaylistStatus status = Radio97037_PlaylistManager.readStatus(Radio97037.this);
			
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				// reload saved playlist if older than a day
				
				long maxAge = 86400000L;
				
				loadPlaylistIfStale(maxAge);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore state members from saved instance
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
			// ensure only restore once
		}
		
		ActivityTracker.onResume(Radio97037.this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Recorded so other code can tell a configuration change from a real stop; onPause resets
		// it.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The list scroll state is saved alongside the fields that onCreate reads back.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll offset is read from the dialog only when it is showing; otherwise the last
		// stored value is written if the dialog was open before.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
		
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		
		ActivityTracker.onStart(Radio97037.this);
		
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
		
		playerMode = PodcastPreferences.loadDefaultPlayMode(Radio97037.this);
		
		// Binding happens only once per start; the flag is set before bindService so a second
		// onStart before the connection completes does not bind again.
		if (!serviceConnected && !bindRequested) {
			
			bindRequested = true;
			
			Intent startIntent = new Intent("com.galravik.usascannerradio.audio.action.START", null, Radio97037.this,
					AudioService.class);
			// The start intent carries the same player type as the play button.
			startIntent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
			
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
			
		}
		
		// Each receiver is registered only when its field is null, so it is registered at most
		// once until onStop drops it.
		if (audioServiceReceiver == null) {
			
			IntentFilter stateChangedFilter =
					new IntentFilter("com.galravik.usascannerradio.broadcast.STATE_CHANGED");
			
			stateChangedFilter.addAction("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED");
			stateChangedFilter.addAction("com.galravik.usascannerradio.broadcast.POSITION_CHANGED");
			stateChangedFilter.addAction("com.galravik.usascannerradio.broadcast.TRACK_CHANGED");
			stateChangedFilter.addAction("com.galravik.usascannerradio.broadcast.ERROR");
			
			stateChangedFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new AudioServiceReceiver(Radio97037.this);
			
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, stateChangedFilter);
			}
		}
		
		if (ringtoneReceiver == null) {
			
			IntentFilter setRingtoneFilter =
					new IntentFilter("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.galravik.usascannerradio.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(Radio97037.this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, setRingtoneFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			
			IntentFilter playlistLoadedFilter = new IntentFilter(
					"com.galravik.usascannerradio.Radio97037.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistLoadedFilter.addAction(
					"com.galravik.usascannerradio.Radio97037.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistLoadedFilter.addAction(
					"com.galravik.usascannerradio.Radio97037.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistLoadedFilter.addAction(
					"com.galravik.usascannerradio.Radio97037.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistLoadedFilter.addAction(
					"com.galravik.usascannerradio.Radio97037.PlaylistManager.broadcast.ERROR");
			playlistLoadedFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(Radio97037.this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistLoadedFilter);
			}
		}
		
		// Brings the controls up to date at once, since broadcasts sent while the activity was
		// stopped were not received.
		updateNowPlayingUi();
		
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
		
		// An expandable playlist is saved on stop unless the manager is already saving.
		if (playlistExpandable && !Radio97037_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		
		// Unbinds whenever a bind was requested, even if the connection never completed, and
		// resets both flags so the next onStart binds again.
		if (serviceConnected || bindRequested) {
			
			unbindService(audioConnection);
			
			serviceConnected = false;
			bindRequested = false;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// View references are dropped so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		ActivityTracker.onStop(Radio97037.this);
		
	}
	
	/**
	 * Fixed settings: time is shown, repeat defaults to OFF, and cache status is not shown.
	 */
	static boolean showsTime() { return true; }
	static RepeatMode getRepeatMode() { return RepeatMode.OFF; }
	static boolean showsCacheStatus() { return false; }
	/**
	 * Starts the time-counter blink on the given activity if its ticker exists.
	 */
	static void startTimeBlinking(Radio97037 r) { if (r.progressTicker != null) r.progressTicker.start(); }
	/**
	 * Each helper resets one field on the given activity and returns the reset value: false, null
	 * or zero.
	 */
	static boolean clearInitialLoad(Radio97037 r) { r.initialSync = false; return false; }
	static PendingRequest clearPendingRequest(Radio97037 r) { r.pendingRequest = null; return null; }
	static AudioItem clearTrackInfoItem(Radio97037 r) { r.pendingItem = null; return null; }
	static TrackInfoTask clearInfoTask(Radio97037 r) { r.loadTask = null; return null; }
	static int clearTrackInfoScrollY(Radio97037 r) { r.trackInfoScrollY = 0; return 0; }
}
