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
import android.content.res.AssetFileDescriptor;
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
 * Radio station list screen. It binds the audio service, shows the playlist with playback
 * controls, and responds to the audio, ringtone and playlist manager broadcasts registered in
 * onStart.
 */
@SuppressWarnings("deprecation")
public class Radio97038 extends SherlockListActivity implements View.OnClickListener {

	/** Specifies the audio item to use when setting the ringtone */
	private static final String EXTRA_AUDIO_ITEM = "com.galravik.usascannerradio.SetRingtoneService" + ".AUDIO_ITEM";

	/** Specifies the base folder to use when loading from an asset */
	private static final String EXTRA_AUDIO_FOLDER = "com.galravik.usascannerradio.SetRingtoneService" + ".AUDIO_FOLDER";

	/** Specifies the type of ringtone */
	private static final String EXTRA_RINGTONE_TYPE = "com.galravik.usascannerradio.SetRingtoneService" + ".RINGTONE_TYPE";

	/** Broadcast to indicate a ringtone has been set */
	private static final String BROADCAST_RINGTONE_SET = "com.galravik.usascannerradio.SetRingtoneService" + ".RINGTONE_SET";

	/** Broadcast to indicate an error while setting a ringtone */
	private static final String BROADCAST_RINGTONE_ERROR = "com.galravik.usascannerradio.SetRingtoneService" + ".ERROR";

	/** Handles broadcasts of the ringtone service */
	public class SetRingtoneReceiver extends BroadcastReceiver {

		/**
		 * The receivers keep the activity that created them and are unregistered in onStop.
		 */
		final Radio97038 activity;

		public SetRingtoneReceiver(Radio97038 anActivity) {
			super();
			activity = anActivity;
		}// SetRingtoneReceiver

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (BROADCAST_RINGTONE_SET.equals(action)) {
			} else if (BROADCAST_RINGTONE_ERROR.equals(action)) {
			}
		}// onReceive
	}// SetRingtoneReceiver

	/** Broadcast to indicate the state of an audio service has changed */
	public static final String BROADCAST_STATE_CHANGED = "com.galravik.usascannerradio.broadcast.STATE_CHANGED";

	/** Broadcast to indicate the text of what is now playing has changed */
	public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED";

	/** Broadcast to indicate the track has changed */
	public static final String BROADCAST_TRACK_CHANGED = "com.galravik.usascannerradio.broadcast.TRACK_CHANGED";

	/** Broadcast to indicate the seek position has changed */
	public static final String BROADCAST_POSITION_CHANGED = "com.galravik.usascannerradio.broadcast.POSITION_CHANGED";

	/** The state of a play item */
	public static final String EXTRA_STATE = "com.galravik.usascannerradio.extra.STATE";

	public static final String EXTRA_PLAYER_TYPE = "com.galravik.usascannerradio.extra.PLAYER_TYPE";

	/** The text describing what is now playing */
	public static final String EXTRA_NOW_PLAYING_TEXT = "com.galravik.usascannerradio.extra.NOW_PLAYING_TEXT";

	/** The current seek position of the audio track */
	public static final String EXTRA_SEEK_POSITION = "com.galravik.usascannerradio.extra.SEEK_POSITION";

	/** Broadcast to indicate an error condition */
	public static final String BROADCAST_ERROR = "com.galravik.usascannerradio.broadcast.ERROR";

	/** The message describing an error */
	private static final String EXTRA_ERROR_MESSAGE = "com.galravik.usascannerradio.extra.ERROR_MESSAGE";

	/** The constant to identify the track index extra data */
	private static final String EXTRA_TRACK_INDEX = "com.galravik.usascannerradio.extra.TRACK_INDEX";

	/** Action to start the audio service */
	private static final String ACTION_START = "com.galravik.usascannerradio.audio.action.START";

	/** Action to download an item to the audio cache */
	private static final String ACTION_DOWNLOAD = "com.galravik.usascannerradio.AudioCache.action.DOWNLOAD";

	/** Action to delete an item from the audio cache */
	private static final String ACTION_DELETE = "com.galravik.usascannerradio.AudioCache.action.DELETE";

	/** The uri of the item to cache */
	private static final String EXTRA_FROM_URI = "com.galravik.usascannerradio.extra.FROM_URI";

	/** Whether a cached item is played once downloaded */
	private static final String EXTRA_AUTOPLAY = "com.galravik.usascannerradio.extra.AUTOPLAY";

	/** The number of items used to offset the list */
	private int positionOffset;

	/** The playlist that will be displayed on the list */
	Playlist playlist;

	/** Handles broadcast intents */
	public class AudioServiceReceiver extends BroadcastReceiver {

		/**
		 * The activity that created this instance
		 */
		final Radio97038 activity;

		/**
		 * Updates this activity's controls and list from AudioService state, position, text and
		 * error broadcasts.
		 */
		public AudioServiceReceiver(Radio97038 anActivity) {
			super();
			activity = anActivity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// Every audio service broadcast is ignored unless the bound service is playing a
			// playlist that is the same as this activity's playlist. This keeps another screen's
			// playback from driving these controls.
			if (activity.isPlayingPlaylist()) {

				//
				// AudioService broadcasting that its state has changed
				//

				if (BROADCAST_STATE_CHANGED.equals(action)) {
					String stateString = intent.getStringExtra(Radio97038.EXTRA_STATE);
					intent.getIntExtra(Radio97038.EXTRA_PLAYER_TYPE, 0);
					// The state extra must hold the exact name of a PlayerState constant.
					// Enum.valueOf throws on a null or unknown name, and nothing here catches it.
					PlayerState state = PlayerState.valueOf(stateString);

					switch (state) {
						case Preparing:
							if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}
							activity.updatePlayPauseButtons(true);
							if (activity.timer != null) {
								if (activity.timeView != null) {
									activity.timer.stop();
									activity.timeView.setVisibility(View.VISIBLE);
								}
							}
							if (activity.progressBar != null) {
								activity.progressBar.setProgress(0);
							}
							activity.setTimeText("0:00");
							break;
						case Playing:
							activity.updateProgress();
							activity.updatePlayPauseButtons(true);
							if (activity.timer != null) {
								if (activity.timeView != null) {
									activity.timer.stop();
									activity.timeView.setVisibility(View.VISIBLE);
								}
							}
							break;
						case Paused:
							activity.updatePlayPauseButtons(false);
							if (activity.timer != null) {
								activity.timer.start();
							}
							break;
						case Stopped:
							// onStop sets progressBar to null, so Stopped looks it up again before
							// resetting it to zero.
							if (activity.progressBar == null) {
								activity.progressBar = (SeekBar) activity.findViewById(R.id.seekbar);
							}
							if (activity.progressBar != null) {
								activity.progressBar.setProgress(0);
							}
							activity.setTimeText("0:00");
							activity.updatePlayPauseButtons(false);
							if (activity.timer != null) {
								if (activity.timeView != null) {
									activity.timer.stop();
									activity.timeView.setVisibility(View.VISIBLE);
								}
							}
							// The title is only cleared when it shows something other than the
							// no-track text, so the no-track text stays visible after a stop.
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
							break;
						default:
							// nothing to do
							break;
					}// switch

					// Need to update the ListView to reflect the state change
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if (BROADCAST_POSITION_CHANGED.equals(action)) {
					int seekPosition = intent.getIntExtra(Radio97038.EXTRA_SEEK_POSITION, 0);
					if (activity.progressBar != null) {
						activity.progressBar.setProgress(seekPosition);
						activity.setTimeText(TimeFormatter.format(seekPosition));
					} else {
						activity.setTimeText(TimeFormatter.format(seekPosition));
					}
				} else if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
					String trackText = intent.getStringExtra(Radio97038.EXTRA_NOW_PLAYING_TEXT);
					// A null or empty text shows the no-track string. Real text is still blanked
					// if the service has already stopped and the title isn't the no-track string,
					// so a late text update cannot revive a stopped track's title.
					if (trackText == null || trackText.length() == 0) {
						trackText = activity.getString(R.string.no_track);
					} else {
						if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped) && (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
							trackText = "";
						}
					}
					activity.setTrackTitle(trackText);
				} else if (BROADCAST_TRACK_CHANGED.equals(action)) {
				} else if (BROADCAST_ERROR.equals(action)) {
					String message = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
					if (message != null) {
						activity.setTrackTitle(message);
					}
				}// else

			}
		}// onReceive
	}// AudioServiceReceiver

	/**
	 * Broadcast receiver to notify when there is something to report with the {@link AudioCacheService}
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		Radio97038 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			Radio97038 activity = this.activity;
			if (activity == null) {
				return;
			}

		}// onReceive
	}// AudioCacheServiceReceiver

	/** Responds to playlist broadcasts */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		/**
		 * Applies playlists loaded or expanded by the playlist manager and controls the refresh
		 * spinner.
		 */
		final Radio97038 activity;

		public PlaylistManagerReceiver(Radio97038 anActivity) {
			super();
			activity = anActivity;
		}// PlaylistManagerReceiver

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (BROADCAST_PLAYLIST_LOADED.equals(action)) {
				boolean forcePlaying = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().isSameAs(activity.playlist)));
				applyPlaylist(Radio97038_PlaylistManager.getCurrentPlaylist(), true, forcePlaying);
			} else if (BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
				activity.expandPlaylist();
			} else if (BROADCAST_PLAYLIST_SAVED.equals(action)) {
			} else if (BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
				boolean forcePlaying = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().isSameAs(activity.playlist)));
				applyPlaylist(Radio97038_PlaylistManager.getCurrentPlaylist(), false, forcePlaying);
				activity.hideRefreshProgress();
			} else if (BROADCAST_PLAYLIST_ERROR.equals(action)) {
				String status = intent.getStringExtra(EXTRA_STATUS);
				if (status != null) {
					// The status extra must be a PlaylistStatus name. Only ERROR_EXPANDING has any
					// effect, which is to stop the refresh spinner.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
						case ERROR_EXPANDING:
							activity.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}

		}// onReceive

		/**
		 * Applies a playlist to the list and the playback service
		 * 
		 * @param newPlaylist
		 * @param loaded
		 *            true if the playlist was loaded, false if it was expanded
		 * @param forcePlaying
		 */
		private void applyPlaylist(Playlist newPlaylist, boolean loaded, boolean forcePlaying) {

			// A null playlist from the manager leaves the activity's list, the service and the
			// saved file unchanged.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;

				// Repeat is always reset to OFF on a loaded or expanded playlist. The play order
				// comes from getPlaylistMode.
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode playlistMode = activity.getPlaylistMode();

				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(playlistMode);

				// The service is updated before the list view so the rows are drawn with the
				// player state copied in updateServicePlaylist.
				activity.updateServicePlaylist(activity.playlist);

				ListView listView = activity.getListView();
				activity.updateListView(listView);

				// Only loaded playlists are saved here. Expanded ones are saved by the manager,
				// because expandPlaylist sets EXTRA_SAVE_AFTER_EXPANDING.
				if (loaded) {
					activity.savePlaylist();
				}// if

				// If the audio service is playing this playlist, replace it
				if (forcePlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}// if

				// The paused timer is only restarted after a load. After an expand, the progress
				// display is left as it was.
				if (loaded) {
					// Make certain that the play/pause buttons are showing correctly
					activity.updateProgress();

					if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
						if (activity.timer != null) {
							activity.timer.start();
						}
					}// if
				}// if

			}// if - provided a playlist
		}// applyPlaylist

	}// PlaylistManagerReceiver

	/** Broadcast receiver that is notified when something interesting happens to our audio service */
	private AudioServiceReceiver audioServiceReceiver;

	/** Broadcast receiver that is notified when something interesting happens to our ringtone service */
	private SetRingtoneReceiver ringtoneReceiver;

	/** Looks up theme resources */
	private static ThemeHelper styler = new ThemeHelper();

	/** Action bar theme */
	int themeStyle = -1;

	/** Action to load the playlist */
	private final static String ACTION_LOAD = "com.galravik.usascannerradio.Radio97038.PlaylistManager.action.LOAD";

	/** Action to expand the playlist */
	private final static String ACTION_EXPAND = "com.galravik.usascannerradio.Radio97038.PlaylistManager.action.EXPAND";

	/** Action to save the playlist */
	private final static String ACTION_SAVE = "com.galravik.usascannerradio.Radio97038.PlaylistManager.action.SAVE";

	private static final String EXTRA_FILENAME = "com.galravik.usascannerradio.PlaylistManager.extra.FILENAME";

	private static final String EXTRA_MAX_AGE_MILLISECS = "com.galravik.usascannerradio.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_FILES_RES_ID = "com.galravik.usascannerradio.PlaylistManager.extra.FILES_RES_ID";

	private static final String EXTRA_TITLES_RES_ID = "com.galravik.usascannerradio.PlaylistManager.extra.TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.galravik.usascannerradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.galravik.usascannerradio.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.galravik.usascannerradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_STATUS = "com.galravik.usascannerradio.PlaylistManager.extra.STATUS";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.galravik.usascannerradio.Radio97038.PlaylistManager.broadcast.PLAYLIST_LOADED";

	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.galravik.usascannerradio.Radio97038.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	private static final String BROADCAST_PLAYLIST_SAVED = "com.galravik.usascannerradio.Radio97038.PlaylistManager.broadcast.PLAYLIST_SAVED";

	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.galravik.usascannerradio.Radio97038.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	private static final String BROADCAST_PLAYLIST_ERROR = "com.galravik.usascannerradio.Radio97038.PlaylistManager.broadcast.ERROR";

	/** Name of the shared preferences that hold the playlist modes */
	private static final String PLAYLIST_DISPLAY_PREFS = "com.galravik.usascannerradio.AudioActivity";

	/** Maximum age of a saved playlist */
	private static final long ONE_DAY_MILLIS = 86400000L;

	/** Indicates whether audio is streamed or downloaded */
	private PlaybackSource playbackMode = PlaybackSource.STREAM;

	private Toast toast = null;

	/** The bound audio service that plays the audio */
	AudioService audioService;

	/** True if the audio service is bound */
	boolean serviceBound = false;

	/**
	 * True from the bind call until onStop unbinds. It prevents onStart from binding twice.
	 */
	private boolean bindRequested = false;

	/** The service that caches audio to the local device */
	AudioCacheService cacheService;

	/** Indicates whether the contextual menu should support the set ringtone option */
	private boolean ringtoneEnabled = false;

	/** Indicates whether the contextual menu should support the set notification sound option */
	private boolean notificationEnabled = false;

	/** Indicates whether the contextual menu should support the set alarm sound option */
	private boolean alarmEnabled = false;

	/** Indicates whether the contextual menu should support the share option */
	private boolean shareEnabled = true;

	/** Indicates whether the menu should support the share option */
	private boolean shareMenuEnabled = false;

	/** Displays the title of the track that is playing */
	private TextView trackTitleView;

	/** Displays the album art for the track that is playing */
	private ImageView albumArtView;

	/** Displays the seek progess of the track that is playing */
	SeekBar progressBar;

	/** Displays the current seek position and progress */
	TextView timeView;

	/** Displays the play button */
	private ImageButton playButton;

	/** Displays the pause button */
	private ImageButton pauseButton;

	/** Displays the stop button */
	private ImageButton stopButton;

	/** Toggles the visibility of the time display */
	ProgressTimer timer = new ProgressTimer(new VisibilityBlinkRunnable(this));

	/** Updates the time display while playing */
	Runnable progressRunnable = new ProgressUpdater(this);

	boolean headerVisible = false;

	private static boolean enabledFlag = true;

	private final Handler handler = new Handler();

	/**
	 * Scroll state saved in onSaveInstanceState and applied once in onResume.
	 */
	private Parcelable listState;

	/** True on a cold start until the list has been shown */
	boolean firstLoad;

	/** The menu item used to refresh the playlist */
	private MenuItem refreshItem;

	/** The activity is waiting to update the progress indicator shown in the action bar */
	private boolean progressPending;

	/**
	 * Indicates whether the activity is in the process of retaining it's configuration when shutting down
	 */
	private boolean retainingConfig;

	private int displayRotation = -1;

	/**
	 * This service connection handles binding and unbinding our activity to the service that we use to play audio
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnection(this);

	/**
	 * This service connection handles binding and unbinding our activity to the service that we use to cache audio
	 */
	private ServiceConnection cacheConnection = new CacheDataServiceConnection(this);

	boolean pendingFlag;

	/** Indicates whether the playlist can be expanded */
	private boolean playlistExpandable;

	/** The textual description of what is playing */
	String statusText;

	/** The task that is fetching track info */
	TrackInfoTask pendingTask;

	PendingRequest pendingRequest;

	// ==================================================================================================

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

	}// onActivityResult

	@Override
	public void onBackPressed() {

		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}// onBackPressed

	@Override
	public void onClick(View aView) {
		if (aView != null) {

			int id = aView.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra(Radio97038.EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(EXTRA_PLAYER_TYPE, 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				ShuffleMode mode = getPlaylistMode();
				if (mode == ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

				switch (mode) {
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
				}// switch

			}// indicator_repeat_box
		}// if - something to process

	}// onClick

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		int id = item.getItemId();

		int groupId = item.getGroupId();

		boolean itemSelected = false;

		// A menu item id of -1 is not a list row. Any other id is the row position given to
		// menu.add in onCreateContextMenu. The offset is added to turn it into a playlist index:
		// row 3 with an offset of 2 selects item 5.
		if (id != -1) {

			// Add the positionOffset so that the index accounts for the items that are not shown in the list
			int itemIndex = id + positionOffset;

			itemSelected = true;
			// These group ids must match the ones passed to menu.add in onCreateContextMenu: 1
			// ringtone, 2 notification, 3 alarm, 4 share, 6 track info.
			if (groupId == 1) {
				// The flag is checked again here because the menu was built earlier and only holds
				// the items that were enabled at that time.
				if (ringtoneEnabled) {
					setAsSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
				}
			} else if (groupId == 2) {
				if (notificationEnabled) {
					setAsSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
			} else if (groupId == 3) {
				if (alarmEnabled) {
					setAsSound(itemIndex, RingtoneManager.TYPE_ALARM);
				}
			} else if (groupId == 4) {
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemIndex);
						if (audioItem != null) {

							String message = describeItem(audioItem);
							if (message.equals(describeItem(null))) {
								message = getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeStyle));
							}// if
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, message);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}// if
				}// if - sharing enabled

			} else if (groupId == 6) {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemIndex);
					if (audioItem != null) {
						audioItem.getSource().isLiveStream();

						// trackInfoItem must be set before showDialog, since onPrepareDialog reads
						// it to choose and start the loading task.
						trackInfoItem = audioItem;
						showDialog(DIALOG_TRACK_INFO_PROGRESS);

					}
				}
			} else if (groupId == 11) {
				// Download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemIndex);
					if (audioItem != null) {
						// Items that can't be cached, and live streams, are reported as handled
						// without starting a download.
						if ((!audioItem.isCacheable())) {
							return true;
						}

						if (audioItem.getSource().isLiveStream()) {
							return true;
						}

						if (cacheService != null) {
							// Group 11 passes true here and sets EXTRA_AUTOPLAY true on the intent
							// below. Group 12 passes false to both.
							cacheService.download(audioItem.getUri(), false, true);
						} else {
							// The cache service isn't bound, ask it to download through an intent
							Intent intent = new Intent(ACTION_DOWNLOAD, null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra(EXTRA_FROM_URI, audioItem.getUri());
							intent.putExtra(EXTRA_AUTOPLAY, true);
							startService(intent);
						}
					}
				}
			} else if (groupId == 12) {
				// Download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemIndex);
					if (audioItem != null) {
						if ((!audioItem.isCacheable())) {
							return true;
						}

						if (audioItem.getSource().isLiveStream()) {
							return true;
						}

						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, false);
						} else {
							// The cache service isn't bound, ask it to download through an intent
							Intent intent = new Intent(ACTION_DOWNLOAD, null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra(EXTRA_FROM_URI, audioItem.getUri());
							intent.putExtra(EXTRA_AUTOPLAY, false);
							startService(intent);
						}
					}
				}
			} else if (groupId == 13) {
				// Cancelling a download

				if (playlist != null && cacheService != null) {
					// Cancelling needs the bound cache service. There is no intent fallback as
					// there is for download and delete.
					AudioItem audioItem = playlist.getItem(itemIndex);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}

			} else if (groupId == 14) {
				// Play
				playTrack(itemIndex);
			} else if (groupId == 15) {
				// Play
				playTrack(itemIndex);
			} else if (groupId == 16) {
				// Pause

				if (audioService != null) {
					// Pause only acts on the row that is the current item of the playlist the
					// service is playing. Any other row is ignored.
					if ((playlist != null) && (playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(itemIndex))) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);

						Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(i);
					}
				}
			} else if (groupId == 17) {
				if (audioService != null) {
					// Stop

					if (playlist != null) {
						if ((playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(itemIndex))) {
							audioService.updatePlaylist();
							audioService.setAutoResume(false);

							Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(i);
						}
					}
				}
			} else if (groupId == 18) {
				// Delete from the cache

				boolean deleteRequested = false;

				if (audioService != null && playlist != null) {

					if ((playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(itemIndex))) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						// The player is released before the cached file is removed because this
						// row is the track currently loaded.
						audioService.releasePlayer();
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(itemIndex), 0);
						}// if
						// The list is refreshed even when the cache service is unbound and nothing
						// was removed.
						deleteRequested = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(itemIndex), 0);
						deleteRequested = true;
					}// if

					if (deleteRequested) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}// if - something changed
				}// if - available
			} else if (groupId == 19) {
				// Delete

				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemIndex);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent(ACTION_DELETE, null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra(EXTRA_FROM_URI, audioItem.getUri());
							startService(intent);
						}
					}
				}

			} else {
				// An unknown group returns at once, skipping the itemSelected result below.
				return super.onContextItemSelected(item);
			}

		} else {
			// If the item ID is -1 then it's not a list item, which means we haven't done anything and
			// we should look for other context menu handlers
			itemSelected = super.onContextItemSelected(item);
		}

		return itemSelected;
	}// onContextItemSelected

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		boolean preloadTrackInfo = false;

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID makes the inflated controls keep the ids from their own layout, which the
			// findViewById calls below depend on.
			stub.setInflatedId(View.NO_ID);
			View v = stub.inflate();
			if (v == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) v.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// If the colour fails to parse, the title keeps the colour from its
						// layout.
						int color = ColorParser.parse("#bebebe");
						titleView.setTextColor(color);
					} catch (IllegalArgumentException e) {
						// We better not crash here
					}
				}
			}

		}

		// Hook up event listeners for the music control buttons
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		// The theme is looked up only once per instance, and onStart reapplies it to the action
		// bar.
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}

		// Configure the ActionBar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, styler.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView listView = getListView();

		// Enable the context menu on this list
		registerForContextMenu(listView);

		View view = findViewById(R.id.background_frosting);
		if (view != null) {
			// ARGB value: alpha 0x7F (about half opaque) over a dark grey of 0x33 in each channel.
			view.setBackgroundColor(0x7F333333);
		}// if

		if (bundle != null) {
			showingTrackInfo = bundle.getBoolean(EXTRA_SHOWING_TRACK_INFO);
			// Remember whether track info was being fetched
			trackInfoItem = (AudioItem) bundle.getParcelable(EXTRA_GETTING_TRACK_INFO);
			// A saved trackInfoItem means a lookup was under way, so the playlist load below asks
			// for a maximum age of 0 instead of one day.
			if (trackInfoItem != null) {
				preloadTrackInfo = true;
			}// if

			trackInfoTitle = bundle.getString(EXTRA_TRACK_INFO_TITLE);
			trackInfoAlbum = bundle.getString(EXTRA_TRACK_INFO_ALBUM);
			trackInfoArtist = bundle.getString(EXTRA_TRACK_INFO_ARTIST);
			trackInfoYear = bundle.getString(EXTRA_TRACK_INFO_YEAR);
			trackInfoShoutcast = bundle.getString(EXTRA_TRACK_INFO_SHOUCAST);
			trackInfoDescription = bundle.getString(EXTRA_TRACK_INFO_DESCRIPTION);

			// Restore the scroll position
			trackInfoScrollY = bundle.getInt(EXTRA_TRACK_INFO_SCROLL_Y, 0);

			statusText = bundle.getString(EXTRA_STATUS_TEXT);
			// Restore the status text
			if (statusText != null) {
				setTrackTitle(statusText);
			}// if

			progressPending = bundle.getBoolean(EXTRA_START_PROGRESS_WHEN_ACTION_READY);

			needRefreshAction = bundle.getBoolean(EXTRA_NEED_REFRESH_ACTION);

			playlistExpandable = bundle.getBoolean(EXTRA_PLAYLIST_IS_EXPANDABLE);
		}// if

		// firstLoad is true only on a cold start. updateListView uses it to decide on auto-play
		// and then clears it.
		firstLoad = bundle == null;

		boolean playlistLoaded = Radio97038_PlaylistManager.isLoading(this);
		if (!playlistLoaded) {

			playlistExpandable = Playlist.isExpandable(this, R.array.Radio97038_track_types, R.array.Radio97038_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// ONE_DAY_MILLIS is 24 × 60 × 60 × 1000 = 86,400,000 ms.
				long maxAge = (showingTrackInfo || preloadTrackInfo) ? 0 : ONE_DAY_MILLIS;
				loadPlaylist(maxAge);
			} else {
				// A playlist that can't be expanded is built straight from the resource arrays and
				// shown at once, with no manager round trip.
				playlist = new PlaylistBuilder(this).setFolder("Radio97038/radio_playlist_468312_504518_97038").setTracks(this, R.array.Radio97038_track_files, R.array.Radio97038_track_titles, R.array.Radio97038_track_descriptions, R.array.Radio97038_track_types).setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

				updateListView(listView);
			}// if
		} else {

			// If there is no saved instance state then we are here from a cold start and we should check
			// if the playlist can be expanded
			if (bundle == null) {
				// On a recreate, playlistExpandable and needRefreshAction come from the bundle.
				// They are only recomputed on a cold start.
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio97038_track_types, R.array.Radio97038_track_files);
				needRefreshAction = playlistExpandable;
			}// if

			// The manager may still be expanding from an earlier instance. showRefreshProgress
			// defers the spinner if the menu isn't built yet.
			if (Radio97038_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}

		}// if - the playlist hasn't been loaded

		// The volume buttons adjust the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		StartupHelper.init(this);

		// Remember the current display rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}// if

	}// onCreate

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// The cast holds because the context menu is registered only on the list view, whose menu
		// info is an AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Add the positionOffset so that the index accounts for the items that are not shown in the list
		int itemIndex = adapterMenuInfo.position + positionOffset;

		if (playlist != null) {
			if (playlist.isValidIndex(itemIndex)) {
				AudioItem audioItem = playlist.getItem(itemIndex);
				if (audioItem != null) {
					menu.setHeaderTitle(audioItem.getTitle());
					// The menu item id is the row position without the offset.
					// onContextItemSelected adds the offset back.
					menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
				}// if

				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}// else

				// Set the menu item based on group IDs

				if (ringtoneEnabled) {
					// The ringtone option is offered only on devices with a phone radio.
					// setAsSound checks this again.
					if (hasTelephony()) {
						menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
					}// if
				}// if

				if (notificationEnabled) {
					menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
				}// if

				if (alarmEnabled) {
					menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
				}// if

				if (shareEnabled) {
					menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
				}// if

			}// if
		}// if - the playlist exists
	}// onCreateContextMenu

	private static final int DIALOG_ABOUT = 0;

	private static final int DIALOG_TRACK_INFO = 2;

	private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

	private static final String EXTRA_TRACK_INFO_TITLE = "TrackInfoTitle";

	private static final String EXTRA_TRACK_INFO_ALBUM = "TrackInfoAlbum";

	private static final String EXTRA_TRACK_INFO_ARTIST = "TrackInfoArtist";

	private static final String EXTRA_TRACK_INFO_YEAR = "TrackInfoYear";

	private static final String EXTRA_TRACK_INFO_SHOUCAST = "TrackInfoShoutcast";

	private static final String EXTRA_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

	private static final String EXTRA_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

	private static final String EXTRA_GETTING_TRACK_INFO = "GettingTrackInfo";

	private static final String EXTRA_SHOWING_TRACK_INFO = "ShowingTrackInfo";

	private static final String EXTRA_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";

	private static final String EXTRA_NEED_REFRESH_ACTION = "NeedRefreshAction";

	private static final String EXTRA_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	private static final String EXTRA_LIST_STATE = "listState";

	/**
	 * The item whose track info is being fetched. It is saved in the bundle so a recreate can
	 * restart the lookup.
	 */
	AudioItem trackInfoItem;

	boolean showingTrackInfo;

	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	int trackInfoScrollY;

	private View trackInfoView;

	private static final String EXTRA_STATUS_TEXT = "StatusText";

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case DIALOG_ABOUT:
				dialog = DialogFactory.create(this);
				break;
			case DIALOG_TRACK_INFO:
				LayoutInflater i = LayoutInflater.from(this);
				// The inflated view is kept so onPrepareDialog can fill it each time the dialog is
				// shown.
				trackInfoView = i.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new OkClickListener(this)).setOnCancelListener(new InfoCancelListener(this)).create();
				break;
			case DIALOG_TRACK_INFO_PROGRESS: {
				ProgressDialog d = new ProgressDialog(this);
				dialog = d;
				d.setMessage(getString(R.string.getting_track_info));
				d.setIndeterminate(true);
				d.setOnCancelListener(new TaskCancelListener(this));
			}
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}// onCreateDialog

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// Update the share intent
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}// if
			}// if not null
		}// if - share enabled
		else {
			menu.removeItem(R.id.share);
		}

		// The default menu is inflated after the share item has been handled, and it supplies the
		// refresh item used below.
		inflater.inflate(R.menu.default_options_menu, menu);

		// Configure the progress indicator, if necessary
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			// This applies a spinner request that arrived before the menu existed.
			if (progressPending) {
				showRefreshProgress();
			}// if
		} else {
			// refreshItem is cleared so that showRefreshProgress only records progressPending
			// while there is no refresh action.
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}// onCreateOptionsMenu

	@Override
	protected void onDestroy() {

		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}// if
		trackInfoItem = null;
		this.audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}// if

	}// onDestroy

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {

		int itemIndex = position + positionOffset;

		if (itemIndex < 0) {

		} else {

			playTrack(itemIndex);
		}

		super.onListItemClick(list, view, position, id);
	}// onListItemClick

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean consumeClick = false;

		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				consumeClick = true;
				break;
			case R.id.refresh:
				saveListPosition();
				consumeClick = true;
				expandPlaylist();
				break;
			case R.id.share:
				startActivity(createShareIntent());
				consumeClick = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(ShuffleMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					consumeClick = true;
					setRepeatMode(RepeatMode.OFF, null);

				}// if
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					consumeClick = true;
					setRepeatMode(RepeatMode.ONE_TRACK, null);

				}// if

				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					consumeClick = true;
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}// if

				break;
			case R.id.goto_current_track:
				if (playlist != null && playlist.isValidIndex(playlist.getCurrentIndex())) {
					getListView().setSelection(playlist.getCurrentIndex() - positionOffset);
					consumeClick = true;
					break;
				}

				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

				consumeClick = true;
				break;
		}// switch

		// If the item was selected there's no reason to have the event go to the superclass
		return consumeClick || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}// onOptionsItemSelected

	@Override
	protected void onPause() {

		ActivityTracker.onPause(this);

		super.onPause();

		saveListPosition();

		retainingConfig = false;
	}// onPause

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			// The track info is assigned to the view here, whether there is one or not, to ensure
			// we don't display an old one
			if (showingTrackInfo) {
				// Each field is shown with its heading and divider when non-empty, and all three
				// are hidden otherwise. This stops a previous track's values from lingering in the
				// reused view.
				if (trackInfoView != null) {
					TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							textView.setText(trackInfoTitle);
						} else {
							textView.setText(getString(R.string.track_has_no_title));
						}// else
					}// if

					// Artist
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}

						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}// if
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					// Album
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}

						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}// if
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					// Year
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}

						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}// if
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					// Shoutcast
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}

						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}// if
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					// Description
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}

						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);

							// Look up the scroll view
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posting defers the scroll until the scroll view has been laid
								// out with the new text.
								scrollView.post(new ScrollToEndRunnable(this, scrollView));
							}// if

						}// if
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}// if
			}// if
		}// if - show track info dialog
		else if (id == DIALOG_TRACK_INFO_PROGRESS) {

			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {

				// Live streams, assets and files each use their own loader. Whichever task starts
				// is kept in pendingTask so onDestroy can cancel it.
				if (audioItem.getSource().isLiveStream()) {
					// Fetch the stream's track info asynchronously

					trackInfoItem = audioItem;
					MetadataResultCallback callback = new MetadataResultCallback(this, audioItem);

					StreamLoadTask streamLoadTask = new StreamLoadTask(callback);
					pendingTask = streamLoadTask;
					streamLoadTask.execute(audioItem.getUri());
				}// if - streaming item
				else {
					trackInfoItem = audioItem;
					TrackInfoCallback97038 callback = new TrackInfoCallback97038(this, audioItem);

					if (audioItem.isAsset()) {

						AssetLoadTask assetLoadTask = new AssetLoadTask(callback);
						pendingTask = assetLoadTask;

						try {
							String filename = audioItem.getUri();
							// This branch assumes playlist is non-null.
							String baseFolder = playlist != null ? playlist.getFolder()
									: "Radio97038/radio_playlist_468312_504518_97038";
							if ((baseFolder != null) && (!"".equals(baseFolder)))
							{
								// Asset paths are relative to the playlist folder: folder "radio"
								// and URI "a.mp3" open "radio/a.mp3". A null or empty folder uses
								// the URI as it is.
								filename = baseFolder + "/" + filename;
							}// if

							AssetFileDescriptor assetFileDescriptor = getAssets().openFd(filename);
							assetLoadTask.execute(assetFileDescriptor);
						} catch (IOException e) {
							// Clearing pendingTask and trackInfoItem means a later save or
							// recreate won't try to restart this lookup.
							e.printStackTrace();
							pendingTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoFailureRunnable(this, audioItem));
							}// if
						}
					}// if - asset
					else {
						FileLoadTask fileLoadTask = new FileLoadTask(callback);
						pendingTask = fileLoadTask;
						fileLoadTask.execute(audioItem.getUri());
					}// else - not an asset file
				}// else - not a stream
			}// if - valid item selected
			else {
				// Without a selected item, the failure is reported through the handler rather than
				// during dialog preparation.
				if (handler != null) {
					handler.post(new NoTrackRunnable(this));
				}// if
			}// else

		}// else if
	}// onPrepareDialog

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}// onPrepareOptionsMenu

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return, an EXPANDED playlist is expanded again and a SAVED one is reloaded with the
		// one-day limit. Other statuses leave the list as it is.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio97038_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(ONE_DAY_MILLIS);
			}// if
		}// if - the playlist is expandable

	}// onRestart

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// The list state is only stored here. onResume applies it once the list is ready.
		listState = bundle.getParcelable(EXTRA_LIST_STATE);
	}// onRestoreInstanceState

	@Override
	protected void onResume() {

		super.onResume();

		// Restore the list selection
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			// The state is cleared so a later resume without a new restore keeps the user's
			// current scroll.
			listState = null;
		}// if

		ActivityTracker.onResume(this);
	}// onResume

	@SuppressWarnings("deprecation")
	@Override
	public Object onRetainNonConfigurationInstance() {

		// Indicate that the activity is currently in the process of retaining it's configuration
		retainingConfig = true;
		// onPause sets retainingConfig back to false.
		return super.onRetainNonConfigurationInstance();
	}// onRetainNonConfigurationInstance

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		// Save the current scroll position
		ListView listView = getListView();
		listState = listView.onSaveInstanceState();
		bundle.putParcelable(EXTRA_LIST_STATE, listState);

		// Save the item that is currently getting track info
		if (trackInfoItem != null) {
			// The item is only saved while a lookup or dialog holds it. onCreate treats its
			// presence as a request to preload track info.
			bundle.putParcelable(EXTRA_GETTING_TRACK_INFO, trackInfoItem);
		}// if

		bundle.putBoolean(EXTRA_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				bundle.putInt(EXTRA_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}

		bundle.putString(EXTRA_TRACK_INFO_TITLE, trackInfoTitle);
		bundle.putString(EXTRA_TRACK_INFO_ALBUM, trackInfoAlbum);
		bundle.putString(EXTRA_TRACK_INFO_ARTIST, trackInfoArtist);
		bundle.putString(EXTRA_TRACK_INFO_YEAR, trackInfoYear);
		bundle.putString(EXTRA_TRACK_INFO_SHOUCAST, trackInfoShoutcast);
		bundle.putString(EXTRA_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		bundle.putBoolean(EXTRA_START_PROGRESS_WHEN_ACTION_READY, progressPending);
		bundle.putBoolean(EXTRA_NEED_REFRESH_ACTION, needRefreshAction);
		bundle.putBoolean(EXTRA_PLAYLIST_IS_EXPANDABLE, playlistExpandable);

		bundle.putString(EXTRA_STATUS_TEXT, statusText);

	}// onSaveInstanceState

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBarHelper.refreshTheme(getSupportActionBar(), themeStyle);

		playbackMode = PodcastPreferences.loadDefaultPlayMode(this);

		// Bind the audio service
		if (!serviceBound && !bindRequested) {
			// bindRequested stops a second bind while the first connection is still pending.
			// onStop clears it when it unbinds.
			bindRequested = true;
			Intent intent = new Intent(ACTION_START, null, this, AudioService.class);
			intent.putExtra(EXTRA_PLAYER_TYPE, 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered at most once per start and unregistered in onStop, so the
		// null checks pair every register with one unregister.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(BROADCAST_STATE_CHANGED);
			filter.addAction(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
			filter.addAction(BROADCAST_POSITION_CHANGED);
			filter.addAction(BROADCAST_TRACK_CHANGED);
			filter.addAction(BROADCAST_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}// if
		}// if - no receiver yet

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(BROADCAST_RINGTONE_SET);
			filter.addAction(BROADCAST_RINGTONE_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}// if
		}// if - no receiver yet

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(BROADCAST_PLAYLIST_LOADED);
			filter.addAction(BROADCAST_PLAYLIST_NOT_LOADED);
			filter.addAction(BROADCAST_PLAYLIST_SAVED);
			filter.addAction(BROADCAST_PLAYLIST_EXPANDED);
			filter.addAction(BROADCAST_PLAYLIST_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}// if
		}// if - no receiver yet

		// This refreshes the title, time and buttons in case the service is already bound from
		// before.
		updateProgress();
	}// onStart

	/** Indicates how to respond to playlist broadcasts */
	private PlaylistManagerReceiver playlistManagerReceiver;

	@Override
	protected void onStop() {
		super.onStop();

		// If the playlist is expandable and hasn't been saved, save it here
		if (playlistExpandable) {
			// An expandable playlist is written out on stop if the manager reports it unsaved.
			if (!Radio97038_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}// if
		}// if

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}// if

		// Unbind from the audio service
		if (serviceBound || bindRequested) {
			// Unbinding also releases a binding whose connection is still pending.
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}// if
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}// if

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}// if

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}// if

		// The views are released so the title and seek bar are looked up again after the next
		// start.
		trackTitleView = null;
		progressBar = null;

		// This also clears any pending spinner request.
		hideRefreshProgress();

		ActivityTracker.onStop(this);

	}// onStop

	private LoadTask loadTask;

	/**
	 * Playlists are compared with isSameAs, not by reference.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null) && (playlist != null) && (playlist.isSameAs(audioService.getPlaylist()));
	}

	final ShuffleMode getPlaylistMode() {
		ShuffleMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getShuffleMode();
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}// getPlaylistMode

	/**
	 * The manager receives the file name and maximum age, and answers with a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(ACTION_LOAD, null, this, Radio97038_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, "Radio97038_playlist.json");
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAge);
		startService(intent);
	}// loadPlaylist

	/** Indicates whether the refresh action is shown */
	private boolean needRefreshAction;

	/**
	 * Builds share text from a title plus whichever of album, year and artist are present: title
	 * "Song", album "LP" and artist "Band" give "Song (LP, Band)". Links append their URI. Items
	 * with no title fall back to the URI, or to "". The result is always wrapped in the
	 * listening_to string.
	 */
	private String describeItem(AudioItem audioItem) {
		String message = "";
		if (audioItem != null) {
			message = audioItem.getTitle();
			if (message != null && message.length() > 0) {

				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				String artist = audioItem.getArtist();

				boolean albumPresent = album != null && album.length() > 0;
				boolean yearPresent = year != null && year.length() > 0;
				boolean artistPresent = artist != null && artist.length() > 0;

				if (albumPresent || yearPresent || artistPresent) {
					message = message + " (";

					String connector = ", ";
					if (albumPresent) {
						message = message + album;
						if (yearPresent) {
							message = message + connector + year;
						}
						if (artistPresent) {
							message = message + connector + artist;
						}
					} else if (yearPresent) {
						message = message + year;
						if (artistPresent) {
							message = message + connector + artist;
						}// if
					} else if (artistPresent) {
						message = message + artist;
					}// if
					message = message + ")";
				}// if

				if (audioItem.isLink()) {
					if (message.length() > 0) {
						message = message + " ";
					}// if
					message = message + audioItem.getUri();
				}// if

			}// if
			else {
				message = audioItem.getUri();
				if (message != null && message.length() > 0) {
					message = audioItem.getUri();
				} else {
					message = "";
				}// else
			}// else
		}// if
		message = getString(R.string.listening_to, message);
		return message;
	}// describeItem

	private Intent createShareIntent() {
		Intent intent;
		String message = "";
		// A track loaded in the service takes priority. Without one, the playlist's current item
		// is used, and the app title is the last fallback.
		if ((audioService != null) && (audioService.hasCurrentTrack())) {
			String text = audioService.getNowPlayingText();
			if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, text);
			}// if

			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.isLink()) {
					if (message.length() > 0) {
						message = message + " ";
					}// if
					message = message + audioItem.getUri();
				}
			}// if
		}// if
		else if (playlist != null) {
			int currentPosition = playlist.getCurrentIndex();
			// -1 means the playlist has no current item, so the share text falls back to the app
			// title.
			if (currentPosition != -1) {
				AudioItem audioItem = playlist.getCurrentItem();
				message = describeItem(audioItem);
			}// if
		}// else

		if (message.equals(describeItem(null))) {
			message = getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeStyle));
		}// if

		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);

		return intent;
	}// createShareIntent

	/**
	 * The freshly built playlist is handed to the manager before the expand intent starts, and the
	 * spinner is shown until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(ACTION_EXPAND, null, getApplicationContext(), Radio97038_PlaylistManager.class);
		String uri = ("Radio97038/radio_playlist_468312_504518_97038");
		Playlist newPlaylist = new PlaylistBuilder(this).setFolder(uri).setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			Radio97038_PlaylistManager.setCurrentPlaylist(newPlaylist);

			intent.putExtra(EXTRA_FILES_RES_ID, R.array.Radio97038_track_files);
			intent.putExtra(EXTRA_TITLES_RES_ID, R.array.Radio97038_track_titles);
			intent.putExtra(EXTRA_DESCRIPTIONS_RES_ID, R.array.Radio97038_track_descriptions);
			intent.putExtra(EXTRA_TRACK_TYPES_RES_ID, R.array.Radio97038_track_types);
			intent.putExtra(EXTRA_FILENAME, "Radio97038_playlist.json");
			intent.putExtra(EXTRA_SAVE_AFTER_EXPANDING, true);

			startService(intent);
			showRefreshProgress();
		}// if
		else {
			// If no playlist could be built, the existing list is redrawn unchanged.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}// else

	}// expandPlaylist

	/**
	 * Sets a playlist item as ringtone, notification sound or alarm sound
	 * 
	 * @param index
	 * @param soundType
	 */
	private void setAsSound(int index, int soundType) {
		// Setting a sound needs mounted external storage. The sound type name appears in the
		// message otherwise.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// We can read and write the media
			if (playlist != null) {

				AudioItem audioItem = null;

				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}

				if (audioItem != null) {

					if (audioItem.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(soundType)), Toast.LENGTH_LONG).show();
					}// if
					else if ((hasTelephony()) || (soundType != RingtoneManager.TYPE_RINGTONE)) {
						// Other sound types need no phone radio. Only TYPE_RINGTONE is refused
						// without telephony.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra(EXTRA_AUDIO_ITEM, audioItem);
						intent.putExtra(EXTRA_AUDIO_FOLDER, playlist.getFolder());
						intent.putExtra(EXTRA_RINGTONE_TYPE, soundType);

						startService(intent);
					}// if
					else {
						// Setting a ringtone is not available without telephony
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}// else

				}// if
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}// else

			}// if - there is a playlist
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}// else
		}// if - the media is mounted
		else {
			// We cannot read and write the media
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(soundType)), Toast.LENGTH_LONG).show();
		}// else

	}// setAsSound

	/**
	 * Only the three RingtoneManager types are accepted. Any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int soundType) {
		String name;
		switch (soundType) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return name;
	}// ringtoneTypeName

	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony. Only an explicit PHONE_TYPE_NONE
		// returns false.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}// hasTelephony

	/**
	 * Records the first visible row and its pixel offset. For example, row 12 scrolled up by 30 px
	 * stores 12 and -30, which updateListView restores with setSelectionFromTop.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View child = getListView().getChildAt(0);
		int top = child == null ? 0 : child.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}// saveListPosition

	void playTrack(int index) {

		if (playlist != null) {
			// The playlist's current index changes even if the row turns out to hold no item.
			playlist.setCurrentIndex(index);
		}// if

		// This requires the list adapter to be set. The adapter is indexed with the same value as
		// the playlist.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem == null) {
			return;
		} else {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setAutoResume(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra(Radio97038.EXTRA_TRACK_INDEX, index);
				startService(intent);

				// Set this to null so that the title is looked up again
				trackTitleView = null;

				// If the service isn't bound yet, the play intent is also used to bind, so the
				// controls connect once playback starts.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}// if
				else {
					updateProgress();
				}// else
			}// if
		}
	}// playTrack

	void setTimeText(String time) {
		if (timeView == null) {
			timeView = (TextView) findViewById(R.id.time_current);
		}
		if (timeView != null) {
			timeView.setText(time);
		}
	}// setTimeText

	final void savePlaylist() {
		Intent intent = new Intent(ACTION_SAVE, null, this, Radio97038_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, "Radio97038_playlist.json");
		// The manager saves the playlist held in its static slot, so that slot is set before the
		// service starts.
		Radio97038_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}// savePlaylist

	private void updateListView(ListView listView) {
		if (listView != null) {

			// The adapter is created once and then only given the new playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio97038));
			}// if
			else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}// if
			}// else

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}// if

			// On a cold start, playback starts from the first track when the service is set to
			// auto-play, or when it is idle on a different playlist.
			if (firstLoad && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());

				if (audioService.isIdle() || (audioService.isStopped() && !samePlaylist)) {
					playTrack(0);
				}
				firstLoad = false;
			}
		}// if
	}// updateListView

	/**
	 * Hands a new playlist to the audio service, keeping the track it is on
	 * 
	 * @param newPlaylist
	 */
	private void updateServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist queuePlaylist = audioService.getPlaylist();

			if (queuePlaylist != null) {
				Playlist.checkState();
				// The comparison is with the activity's playlist field, not newPlaylist. When
				// called from applyPlaylist that field already holds newPlaylist, because
				// applyPlaylist assigns it first. If the service's queue does not match it and is
				// not the same as newPlaylist either, the service keeps its own queue untouched.
				if (!queuePlaylist.isSameInstance(playlist)) {
					if (!queuePlaylist.isSameAs(newPlaylist)) {
						return;
					}

					// Prefer the queue's own current index, but only while the item at that index
					// is still the item the service is actually on. A stale or -1 index falls
					// through to a search in the new playlist.
					int trackIndex = queuePlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSame(queuePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							// The lookup goes by item first, then by URI. This lets an expanded
							// playlist whose items were rebuilt still find the playing track, as
							// long as the URI is unchanged.
							trackIndex = newPlaylist.indexOf(currentTrack);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}// if
					// An index of -1, or one past the end of the new list, leaves newPlaylist on
					// whatever current index it was built with.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}// if
				}// if

				// The service's player state is copied onto the new playlist so the list rows keep
				// showing paused, playing or stopped after the swap.
				newPlaylist.setPlayerState(audioService.getState());
			}// if
			// This is reached whenever the service is bound and newPlaylist is non-null, including
			// when the service had no queue at all.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}// if
	}// updateServicePlaylist

	/**
	 * The play order goes to both the list and the service's queue, and is stored under
	 * PLAYLIST_MODE in the shared display preferences.
	 */
	private void setPlaylistMode(ShuffleMode mode, String message) {
		if (playlist != null) {
			playlist.setShuffleMode(mode);
		}// if

		if (audioService != null) {
			Playlist queuePlaylist = audioService.getPlaylist();
			if (queuePlaylist != null) {
				queuePlaylist.setShuffleMode(mode);
			}
		}// if

		SharedPreferences prefs = getSharedPreferences(PLAYLIST_DISPLAY_PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}// if
		}// if

		if (message != null && message.length() > 0) {
			showToast(message);
		}// if

	}// setPlaylistMode

	/**
	 * The repeat mode is stored under REPEAT_MODE alongside the play order.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}// if

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}// if

		SharedPreferences prefs = getSharedPreferences(PLAYLIST_DISPLAY_PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}// if
		}// if

		if (message != null && message.length() > 0) {
			showToast(message);
		}// if
	}// setRepeatMode

	/**
	 * Shows a message, reusing the same toast
	 * 
	 * @param message
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				// A single toast is reused so each new message replaces the one on screen instead
				// of queueing behind it.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}// if

	}// showToast

	private void updatePlayPauseButtons(boolean isPlaying) {

		// Pause is shown only while playing this activity's playlist. In every other case play is
		// shown.
		boolean playButtonGone = isPlaying && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playButtonGone) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}// if

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playButtonGone) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}// if

	}// updatePlayPauseButtons

	/**
	 * Before the menu exists there is no refresh item, so the request is remembered and applied in
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}// showRefreshProgress

	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		} // if
		progressPending = false;
	}// hideRefreshProgress

	final void updateProgress() {
		if (audioService != null) {
			if (isPlayingPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					// The title is only fetched when the view reference was cleared by onStop or
					// playTrack.
					if (trackTitleView == null) {
						String title = audioService.getNowPlayingText();
						setTrackTitle(title);
					}

					int position = audioService.getPosition();
					// A position of -1 shows "0:00".
					if (position != -1) {
						setTimeText(TimeFormatter.format(position));
					} else {
						setTimeText("0:00");
					}// if

					if (audioService.isPlaying()) {
						if (timeView != null) {
							// While playing, progressRunnable is posted one second ahead on the
							// time view. Nothing is posted if the time view hasn't been found.
							timeView.postDelayed(progressRunnable, 1000);
						}
					}// if - playing
				}// if - has a track
				else {
					setTimeText("0:00");
				}

				updatePlayPauseButtons(audioService.isPlaying());
			}

		}// if
	}// updateProgress

	private void setTrackTitle(String trackTitle) {
		// statusText is saved in the bundle and compared against the no-track text by the
		// receivers.
		statusText = trackTitle;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Returns whether a cached copy of the given track exists.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	static boolean showsTime() { return true; }
	static RepeatMode getRepeatMode() { return RepeatMode.OFF; }
	static boolean showsCacheStatus() { return false; }
	static void startTimeBlinking(Radio97038 r) { if (r.timer != null) r.timer.start(); }
	static boolean clearInitialLoad(Radio97038 r) { r.firstLoad = false; return false; }
	static PendingRequest clearPendingRequest(Radio97038 r) { r.pendingRequest = null; return null; }
	static AudioItem clearTrackInfoItem(Radio97038 r) { r.trackInfoItem = null; return null; }
	static TrackInfoTask clearInfoTask(Radio97038 r) { r.pendingTask = null; return null; }
	static int clearTrackInfoScrollY(Radio97038 r) { r.trackInfoScrollY = 0; return 0; }
}
