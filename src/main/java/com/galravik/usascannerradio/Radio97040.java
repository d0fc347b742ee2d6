/*
 * Shows one radio station's playlist as a list with play, pause and stop controls, and drives
 * playback by sending intents to a bound AudioService. On creation it either builds the playlist
 * straight from resource arrays or asks Radio97040_PlaylistManager to load or expand a saved JSON
 * playlist, then takes the result from a broadcast and hands it to both the list adapter and the
 * service. State broadcasts from the service arrive in AudioServiceReceiver and update the title,
 * the elapsed time and the play/pause buttons. Context menu entries carry the list position as
 * item id and a group constant as the action. The service binding and all three receivers exist
 * only between onStart and onStop, and track-info text survives recreation through the saved
 * instance bundle.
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

public class Radio97040 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog; each
	 * value must stay distinct from the others.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_LOADING_TRACK_INFO = 3;

	/**
	 * Context menu group ids. onContextItemSelected switches on the group to choose the action,
	 * while the item id carries the list position of the row the menu was opened on.
	 */
	private static final int GROUP_RINGTONE = 1;
	private static final int GROUP_NOTIFICATION = 2;
	private static final int GROUP_ALARM = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_TRACK_INFO = 6;
	private static final int GROUP_CACHE = 11;
	private static final int GROUP_CACHE_NO_AUTOPLAY = 12;
	private static final int GROUP_CANCEL_DOWNLOAD = 13;
	private static final int GROUP_PLAY = 14;
	private static final int GROUP_STREAM = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_RESET_POSITION = 18;
	private static final int GROUP_DELETE = 19;

	private static boolean defaultEnabled = true;
	/**
	 * Shared by every instance of the activity; used in onCreate to resolve the "button_grid"
	 * resource id for the action bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Stays -1 until onCreate resolves the theme, so a theme id already set is not resolved again.
	 */
	int themeId = -1;

	@SuppressWarnings("unused")
	private Toast toast = null;
	@SuppressWarnings("unused")
	boolean serviceConnected = false;
	@SuppressWarnings("unused")
	private boolean serviceBindRequested = false;
	@SuppressWarnings("unused")
	private boolean ringtoneAllowed = false;
	@SuppressWarnings("unused")
	private boolean notificationAllowed = false;
	@SuppressWarnings("unused")
	private boolean alarmAllowed = false;
	/**
	 * Only the share entry is added to the context menu by default; the ringtone, notification and
	 * alarm entries need their flags above set to true.
	 */
	private boolean shareAllowed = true;
	/**
	 * While false, onCreateOptionsMenu removes the share item instead of attaching a
	 * ShareActionProvider.
	 */
	private boolean shareMenuEnabled = false;
	
	/**
	 * Item whose track info is being loaded. It is written to the saved bundle so a recreated
	 * activity can restart the loading dialog, and cleared when loading fails or the activity is
	 * destroyed.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Created during activity construction, so posted runnables run on the thread that built the
	 * activity.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Vertical scroll of the track-info dialog, saved in onSaveInstanceState and read back in
	 * onCreate so the description reopens where it was.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Set true in onRetainNonConfigurationInstance and back to false in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * List scroll state taken from the saved bundle in onRestoreInstanceState and applied once in
	 * onResume.
	 */
	private Parcelable listState;
	/**
	 * Refresh action of the options menu; null until onCreateOptionsMenu finds it, or when the
	 * menu omits it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records that a progress spinner was requested before the refresh menu item existed, so
	 * onCreateOptionsMenu can show it once the item is created.
	 */
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; set only when the playlist can
	 * be expanded.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Content view of the track-info dialog, inflated once in onCreateDialog and filled in
	 * onPrepareDialog.
	 */
	private View trackInfoView;
	boolean showingTrackInfo;
	
	// Audio playback parameters
	private PlaybackSource playerType = PlaybackSource.STREAM;
	/**
	 * Display rotation captured at the end of onCreate; -1 until then or when there is no default
	 * display.
	 */
	private int initialRotation = -1;
	SeekBar seekBar;
	
	// Track information
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	/**
	 * True only for a fresh creation; updateListAdapter uses it once to start track 0 and then
	 * clears it.
	 */
	boolean firstLoad;
	/**
	 * Whether the playlist is produced by the playlist manager rather than built directly from
	 * resource arrays; it selects the load, expand and save paths.
	 */
	private boolean playlistIsExpandable;

	// Playlist management
	
	/** The playlist for this activity */
	Playlist playlist;
	/**
	 * Added to a list position to get a playlist index and subtracted for the reverse; with 0,
	 * list row 3 is playlist item 3.
	 */
	private int listOffset = 0;

	// Viewable interface buttons
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text shown as the track title, saved across recreation and compared against the
	 * no-track string when playback stops.
	 */
	String statusText;
	
	// State
	AudioService audioService;
	boolean serviceRunning;
	AudioCacheService audioCacheService;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private CacheSyncTask97040 loadTask;
	TrackInfoTask trackInfoTask;
	PendingRequest pendingRequest;
	boolean autoScrollPending = false;
	
	private ServiceConnection audioServiceConnection = new AudioServiceConnection97040(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection97040(this);
	
	/**
	 * Runs BlinkRunnable97040 through a ProgressTimer; started when playback pauses and stopped
	 * when it plays, prepares or stops.
	 */
	ProgressTimer progressHelper = new ProgressTimer(new BlinkRunnable97040(this));
	/**
	 * Posted on the time view one second later by refreshPlaybackUi while the service is playing.
	 */
	Runnable timeUpdater = new ProgressUpdater97040(this);

	/**
	 * Fixed answers for this station: elapsed time shown, cache status hidden, repeat off.
	 */
	static boolean showsTime() { return true; }
	static boolean showsCacheStatus() { return false; }
	static RepeatMode getRepeatMode() { return RepeatMode.OFF; }
	/**
	 * Helpers that change state on an activity passed in; each clearing helper resets one field
	 * and returns that same cleared value.
	 */
	static void startTimeBlinking(Radio97040 r) { if (r.progressHelper != null) r.progressHelper.start(); }
	static boolean clearInitialLoad(Radio97040 r) { r.firstLoad = false; return false; }
	static PendingRequest clearPendingRequest(Radio97040 r) { r.pendingRequest = null; return null; }
	static AudioItem clearTrackInfoItem(Radio97040 r) { r.pendingTrackInfoItem = null; return null; }
	static TrackInfoTask clearInfoTask(Radio97040 r) { r.trackInfoTask = null; return null; }
	static int clearTrackInfoScrollY(Radio97040 r) { r.trackInfoScrollY = 0; return 0; }

	/**
	 * Returns true if the playlist being used for playback is the same
	 * as the playlist owned by this activity.
	 */
	final boolean isServicePlayingPlaylist() {
		// False while unbound or before any playlist exists; otherwise compares this playlist with
		// the service's by isSameAs, not by instance.
		return audioService != null && playlist != null &&
				playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Builds the "listening to" line for one item. With title "Song", artist "A", album "B" and an
	 * empty year the inner text is "Song (A, B)". With no title the URI alone is used, with no
	 * bracketed part. A null item yields the format with an empty string, which callers compare
	 * against to detect that nothing useful was found.
	 */
	private String buildTrackLabel(AudioItem item) {
		String trackTitle = "";
		if (item != null) {
			trackTitle = item.getTitle();
			// An empty or missing title falls back to the URI; if that is empty too the inner text
			// stays empty.
			if (trackTitle == null || trackTitle.length() <= 0) {
				trackTitle = item.getUri();
				if (trackTitle != null && trackTitle.length() > 0) {
					trackTitle = item.getUri();
				} else {
					trackTitle = "";
				}
			} else {
				// Each flag records only that its field is non-empty; the bracket lists artist,
				// then album, then year, joined by ", ".
				boolean haveAlbum = false;
				boolean havePerformer = false;
				boolean haveDate = false;
				String artist = item.getArtist();
				if (artist != null && artist.length() > 0) {
					haveAlbum = true;
				}
				String albumTitle = item.getAlbum();
				if (albumTitle != null && albumTitle.length() > 0) {
					havePerformer = true;
				}
				String recorded = item.getYear();
				if (recorded != null && recorded.length() > 0) {
					haveDate = true;
				}
				// The bracket is added only when at least one field is present, so a bare title
				// never gets "()" appended.
				if (haveAlbum || havePerformer || haveDate) {
					trackTitle += " (";
					if (haveAlbum) {
						trackTitle += artist;
						if (havePerformer) {
							trackTitle += (", " + albumTitle);
						}
						if (haveDate) {
							trackTitle += (", " + recorded);
						}
					} else if (havePerformer) {
						trackTitle += albumTitle;
						if (haveDate) {
							trackTitle += (", " + recorded);
						}
					} else if (haveDate) {
						trackTitle += recorded;
					}
					trackTitle += ")";
				}
				// Links also carry their URI after a space, so the shared text can be followed.
				if (item.isLink()) {
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}
					trackTitle += item.getUri();
				}
			}
		}
		// Every path, including a null item, goes through the same format string.
		return getString(R.string.listening_to, trackTitle);
	}

	/**
	 * Returns true if the cache service holds a local copy of the given URI.
	 */
	boolean isCached(String uri) {
		// Needs a bound cache service and a non-empty URI; the answer comes from whether the file
		// at the service's path for that URI exists on disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	@Override
	public void onBackPressed() {
		// Reports the back press to the tracker before the default handling finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Inflate the playback controls
		ViewStub placeholder = (ViewStub)findViewById(R.id.music_controls);
		// The controls layout is swapped in at run time; if the stub is missing nothing is
		// inflated and the button lookups below find nothing.
		if (placeholder != null) {
			placeholder.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated root from taking over the stub's id.
			placeholder.setInflatedId(View.NO_ID);
			View controls = placeholder.inflate();
			// A null result leaves no controls, so the stub is hidden rather than left taking
			// space.
			if (controls == null) {
				placeholder.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)controls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A parse error leaves the layout's own text colour in place.
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text color
					}
				}
			}
		}

		// The buttons are looked up only if not yet cached; any that are missing from the layout
		// stay null and get no listener.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// Set up action bar
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView list = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(list);

		// Display a frosted window
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// ARGB colour with alpha 0x7f, so the dark layer lets about half of what is behind it
			// show through.
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}
		
		// Becomes true when a track-info load was running at save time; that forces an immediate
		// reload below.
		boolean expandingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// Restores the item whose info was being loaded, so the loading dialog can start its
			// task again.
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				expandingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Redisplays the last title straight away, before the service reconnects.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// Replays the spinner request and menu choice, because the options menu is rebuilt
			// after recreation.
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Only a first launch may autoplay; a recreated activity keeps the service's current
		// state.
		firstLoad = savedInstanceState == null;

		// When the manager is already loading or expanding, its broadcast will deliver the
		// playlist, so no new request is started.
		if (!Radio97040_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio97040_track_types, R.array.Radio97040_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// One day is 24 × 60 × 60 × 1000 = 86,400,000 ms.
				long maxAgeMillis = 24 * 60 * 60 * 1000; // 1 day in milliseconds
				// Zero is sent instead of one day whenever the track-info dialog was open or
				// loading.
				if (showingTrackInfo || expandingTrackInfo) {
					maxAgeMillis = 0;
				}
				loadPlaylist(maxAgeMillis);
			} else {
				// A fixed playlist is built at once from the title, file, description and type
				// arrays, so no manager round trip is needed.
				playlist = new PlaylistBuilder(this)
					.setFolder("Radio97040/radio_playlist_468312_504518_97040")
					.setTracks(this, R.array.Radio97040_track_files,
							R.array.Radio97040_track_titles,
							R.array.Radio97040_track_descriptions,
							R.array.Radio97040_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setShuffleMode(getShuffleMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				updateListAdapter(list);
			}
		} else {
			// Expandability is computed again only on a fresh start; a recreated activity already
			// read it from the bundle.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio97040_track_types, R.array.Radio97040_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			// Shows the spinner while an expansion started elsewhere is still running;
			// PLAYLIST_EXPANDED later hides it.
			if (Radio97040_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		// Hardware volume keys change the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		StartupHelper.init(this);

		// Records the starting display rotation; a missing default display leaves the value at -1.
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			initialRotation = display.getRotation();
		}
	}

	/**
	 * Returns the shuffle mode to use for the playlist: that of the current
	 * playlist, else of the service, else sequential.
	 * 
	 * @return	The shuffle mode to use.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = null;
		if (shuffleMode == null) {
			// Falls through playlist, then service, then sequential; the first source present
			// decides.
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist; the argument is sent as
	 * the maximum age extra and the result arrives by broadcast in PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long minAgeMillis) {
		Intent msgIntent =  new Intent("com.galravik.usascannerradio.Radio97040.PlaylistManager.action.LOAD",
				null, this, Radio97040_PlaylistManager.class);
		msgIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME",
				"Radio97040_playlist.json");
		msgIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.MAX_AGE_MILLISECS",
				minAgeMillis);
		startService(msgIntent);
	}

	/**
	 * Starts a background expansion of the playlist from the resource arrays, with the result
	 * saved to the same JSON name and announced by PLAYLIST_EXPANDED or ERROR.
	 */
	final void expandPlaylist() {
		Intent msgIntent =  new Intent("com.galravik.usascannerradio.Radio97040.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio97040_PlaylistManager.class);
		// This shell carries folder, source, modes and owner but no tracks; the manager fills it
		// from the resource ids sent below.
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setFolder("Radio97040/radio_playlist_468312_504518_97040")
			.setSource(PlaylistSource.AUTOMATIC)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (newPlaylist != null) {
			// The shell is handed over through a static setter before the service starts, so the
			// manager can find it when the intent arrives.
			Radio97040_PlaylistManager.setPlaylist(newPlaylist);
			msgIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio97040_track_files);
			msgIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio97040_track_titles);
			msgIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio97040_track_descriptions);
			msgIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio97040_track_types);
			msgIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME",
					"Radio97040_playlist.json");
			// Asks the manager to write the expanded playlist to disk so a later load can skip
			// expansion.
			msgIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(msgIntent);
			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
			showProgress();
		} else {
			// If no shell could be built, the user is told and the list is refreshed from whatever
			// playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			ListView list = getListView();
			updateListAdapter(list);
		}
	}

	/**
	 * Binds the current playlist to the list, restores the saved scroll position and, only on a
	 * fresh launch, may start playback.
	 */
	private void updateListAdapter(ListView list) {
		if (list != null) {
			// The adapter is created once; later playlists are swapped into the same adapter so
			// list state is kept.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio97040));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			// Restores the row index and pixel offset written by saveListPosition; with none
			// stored the list goes to row 0 at offset 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView listView = getListView();
				listView.setSelectionFromTop(index, top);
			}
			// Autoplay needs a bound service, so it waits until both playlist and service are
			// present and then runs at most once.
			if (firstLoad && playlist != null && audioService != null) {
				boolean servicePlaying = playlist.isSameAs(audioService.getPlaylist());
				// Track 0 starts only if the service is idle or stopped on another playlist; a
				// playing or paused service is left alone.
				if (audioService.isIdle() ||
						(audioService.isStopped() && !servicePlaying)) {
					playTrack(0);
				}
				firstLoad = false;
			}
		}
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the
	 * service's current track selected where possible.
	 */
	private void syncAudioPlaylist(Playlist newPlaylist) {
		// Hands a new playlist to the service, carrying over its current track and player state so
		// playback does not jump.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.checkState();
				// When the service already holds this very playlist instance, the index search is
				// skipped and only the state is copied.
				if (!oldPlaylist.isSameInstance(playlist)) {
					// A different instance that is not the same playlist belongs to something
					// else, so the service is not touched at all.
					if (!oldPlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int audioIndex = oldPlaylist.getCurrentIndex();
					// The old index is trusted only if it exists and points at the item the
					// service is actually playing; otherwise the item is searched for.
					if (audioIndex == -1 ||
							!AudioItem.isSame(oldPlaylist.getItem(audioIndex), audioService.getCurrentItem())) {
						AudioItem oldAudioItem = audioService.getCurrentItem();
						if (oldAudioItem != null) {
							// Match by item first, then by URI, so a track whose metadata changed
							// after expansion is still found.
							audioIndex = newPlaylist.indexOf(oldAudioItem);
							if (audioIndex == -1) {
								audioIndex = newPlaylist.indexOfUri(oldAudioItem.getUri());
							}
						} else {
							audioIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(audioIndex)) {
						newPlaylist.setCurrentIndex(audioIndex);
					}
				}
				// Copies the service's player state so the list shows the right playing marker.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * Applies a shuffle mode to both the activity's and the service's playlists, stores its name
	 * in shared preferences and shows a toast if a message is given.
	 */
	private void setPlaylistMode(ShuffleMode shuffleMode, String message) {
		if (playlist != null) {
			playlist.setShuffleMode(shuffleMode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setShuffleMode(shuffleMode);
		}
		// Store the new shuffle mode
		SharedPreferences sharedPrefs = getSharedPreferences(
				"com.galravik.usascannerradio.AudioActivity", MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			if (prefsEditor != null) {
				// The enum name is stored, so renaming a ShuffleMode constant makes earlier stored
				// values unreadable by valueOf.
				prefsEditor.putString("PLAYLIST_MODE",
						shuffleMode.name());
				prefsEditor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sets the repeat mode on service and playlist, stores it under REPEAT_MODE, and shows the
	 * message only when it is non-empty.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences sharedPrefs = getSharedPreferences(
				"com.galravik.usascannerradio.AudioActivity", MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE",
						repeatMode.name());
				prefsEditor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Reuses one Toast, so a fast run of shuffle or repeat taps replaces the text instead of
	 * queueing several toasts.
	 */
	private void showToast(String text) {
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
	 * Looks up the elapsed-time view once and keeps it; does nothing when the layout has no such
	 * view.
	 */
	void setCurrentTimeText(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	/**
	 * Stores the text in statusText first, so it is saved with the instance state even while the
	 * view is missing.
	 */
	private void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Returns true when the device reports any phone radio; with no telephony manager it assumes
	 * one exists.
	 */
	private boolean hasPhoneService() {
		boolean hasCellular = false;

		TelephonyManager phoneManager =
				(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (phoneManager == null) {
			hasCellular = true;	// Play safe, assume that we have cellular
		} else {
			if (phoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				hasCellular = true; // Has some type of radio other than WiFi
			}
		}
		return hasCellular;
	}

	/**
	 * Builds a plain-text share intent. Service text wins while a track is current; otherwise the
	 * playlist's current item is described. Text that ends up as the empty label becomes
	 * "listening to" plus the station name.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		// The no-track placeholder is ignored, so that string is never shared as a title.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 &&
					!trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			// Link items add their URI after a space; when there was no title the URI is the whole
			// text.
			if (audioItem != null && audioItem.isLink()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += audioItem.getUri();
			}
		} else {
			// Without a current track on the service, the playlist's current item is used; index
			// -1 leaves the text empty.
			if (playlist != null) {
				int trackIndex = playlist.getCurrentIndex();
				if (trackIndex != -1) {
					AudioItem audioItem = playlist.getCurrentItem();
					shareText = buildTrackLabel(audioItem);
				}
			}
		}
		// buildTrackLabel(null) is the format with an empty title; matching it means no track
		// detail was found.
		if (shareText.equals(buildTrackLabel(null))) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/**
	 * Shows the spinner in the refresh action if the menu exists, otherwise records the request
	 * for onCreateOptionsMenu.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Clears the spinner and any pending request, so a later menu rebuild does not bring it back.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Brings title, elapsed time and buttons in line with the service, but only when the service
	 * is playing this playlist.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null && isServicePlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is taken from the service only when the view has been reset, which
				// playTrack and onStop do.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				
				// Display the current playback position
				int elapsed = audioService.getPosition();
				// A position of -1 means none is known, shown as 0:00.
				if (elapsed != -1) {
					setCurrentTimeText(TimeFormatter.format(elapsed));
				} else {
					setCurrentTimeText("0:00");
				}
				// Schedules the time updater one second out while playing.
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(timeUpdater, 1000);
				}
			} else {
				setCurrentTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * The argument is the service's playing flag; pause shows only if it is set and the service is
	 * on this playlist, otherwise play shows.
	 */
	private void updatePlayPauseButtons(boolean visible) {
		boolean playing = visible && isServicePlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Selects a track and tells the service to play it; the index must be valid for the adapter,
	 * because the item lookup runs before the null checks.
	 */
	void playTrack(int audioIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(audioIndex);
		}
		AudioItem selection = (AudioItem)getListAdapter()
				.getItem(audioIndex);
		if (selection != null && audioService != null) {
			// The service gets this playlist before the play intent, so the index is read against
			// the right list.
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			// An explicit choice turns automatic resume off.
			audioService.setAutoResume(false);

			Intent msgIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			msgIntent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX", audioIndex);
			startService(msgIntent);
			// Clearing the cached view makes refreshPlaybackUi fetch the new track title.
			trackTitleView = null;
			// When unbound, the same intent is used to bind, and the connection callback will
			// update the UI; otherwise the UI is refreshed now.
			if (!serviceConnected) {
				serviceBindRequested = true;
				bindService(msgIntent, audioServiceConnection, BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Asks the manager to write the current playlist to the JSON file; the playlist is handed over
	 * statically before the service starts so the request finds it.
	 */
	final void savePlaylist() {
		Intent msgIntent =  new Intent("com.galravik.usascannerradio.Radio97040.PlaylistManager.action.SAVE",
				null, this, Radio97040_PlaylistManager.class);
		msgIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME",
				"Radio97040_playlist.json");
		Radio97040_PlaylistManager.setPlaylist(playlist);
		startService(msgIntent);
	}
	
	/**
	 * Validates a ringtone, notification or alarm request and starts SetRingtoneService with the
	 * item, its folder and the type. The result comes back as a broadcast to SetRingtoneReceiver.
	 */
	private void startSetRingtone(int audioIndex, int type) {
		// External storage must be mounted before anything else is checked.
		boolean hasSdCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (hasSdCard) {
			AudioItem audioItem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(audioIndex)) {
					audioItem = playlist.getItem(audioIndex);
				}
				if (audioItem != null) {
					// Live streams cannot be used as sounds; the toast names the requested kind.
					if (audioItem.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
	 							Toast.LENGTH_LONG).show();
					} else {
						Intent svcIntent = new Intent(this, SetRingtoneService.class);
						svcIntent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_ITEM",
								audioItem);
						svcIntent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						svcIntent.putExtra("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_TYPE",
								type);
						// Start service to set ringtone
						startService(svcIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps a RingtoneManager type to a display name; any type other than ringtone, notification or
	 * alarm throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName = "";
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View target) {
		// Handles the control buttons. Play, pause and stop go to the service by intent and do
		// nothing while unbound; prev and next drive the service only when it holds this playlist
		// and otherwise move the list's own selection.
		if (target != null) {
			int id = target.getId();
			switch (id) {
				case R.id.play:
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.updatePlaylist();
						Intent msgIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						msgIntent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX",
								playlist != null ? playlist.getCurrentIndex() : 0);
						msgIntent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
						startService(msgIntent);
					}
					break;

				case R.id.pause:
					if (audioService != null) {
						Intent msgIntent = new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(msgIntent);
					}
					break;

				case R.id.stop:
					if (audioService != null) {
						Intent msgIntent = new Intent(audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(msgIntent);
					}
					break;

				case R.id.prev:
					if (isServicePlayingPlaylist()) {
						Intent msgIntent = new Intent(audioService.getPreviousAction(), null, this,
								audioService.getClass());
						startService(msgIntent);
					} else {
						if (playlist != null) {
							// Moves only the playlist's current index, then redraws the list so
							// its marker follows.
							playlist.moveToPrevious();
							BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
							if (playlistAdapter != null) {
								playlistAdapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
					}
					break;

				case R.id.next:
					if (isServicePlayingPlaylist()) {
						Intent msgIntent = new Intent(audioService.getNextAction(), null, this,
								audioService.getClass());
						startService(msgIntent);
					} else {
						if (playlist != null) {
							playlist.moveToNext(AdvanceReason.MANUAL);
							BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
							if (playlistAdapter != null) {
								playlistAdapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
					}
					break;

				case R.id.indicator_shuffle_box:
					// Flips between sequential and shuffle; any mode other than sequential counts
					// as on and turns shuffle off.
					if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
						setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					} else {
						setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
					break;

				case R.id.indicator_repeat_box:
					// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the
					// cycle starts from OFF.
					RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
					switch (repeatMode) {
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
					break;
			}
		}
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Builds the row menu only for a valid playlist index; each entry's item id is the raw
		// list position, and listOffset is added again when it is chosen.
		int selectedIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(selectedIndex)) {
			AudioItem selectedItem = playlist.getItem(selectedIndex);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				// Track info is offered only when the item itself exists.
				menu.add(GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a phone radio, matching the check in startSetRingtone.
			if (ringtoneAllowed && hasPhoneService()) {
				menu.add(GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Creates each dialog once; the platform caches it, and onPrepareDialog refills it every
		// time it is shown.
		Dialog dialog = null;
		switch (id) {
			case DIALOG_ABOUT:
				dialog = DialogFactory.create(this);
				break;

			case DIALOG_TRACK_INFO:
				LayoutInflater factory = LayoutInflater.from(this);
				// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
				// its fields and scroll position.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ClickResetListener(this))
					.setOnCancelListener(new DismissFlagCancelListener(this))
					.create();
				break;

			case DIALOG_LOADING_TRACK_INFO:
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				// Cancelling the loading dialog goes to CancelTaskListener97040.
				progress.setOnCancelListener(new CancelTaskListener97040(this));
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

		// With a provider, the share intent is built when the menu is created, so it reflects the
		// track at that moment.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The default items are added after the station menu, so they appear after it.
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable playlists; a spinner request that came
		// before the menu is replayed here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgress();
			}
		} else {
			// Dropping the reference makes showProgress store requests instead of touching a
			// removed item.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels the running track-info task and drops the service and album art references, so
		// none outlive the activity.
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		// Maps the clicked row to a playlist index; a negative result starts nothing.
		int selectedTrack = position + listOffset;
		if (selectedTrack >= 0) {
			playTrack(selectedTrack);
		}
		super.onListItemClick(list, view, position, id);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// List position is saved on every pause, ready for updateListAdapter after a restart.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// For track info, each of five sections is shown only when its text is non-empty;
		// otherwise heading, divider and text are all hidden so no empty label remains.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						// A missing title shows the no-title string instead of a blank line.
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// The scroll restore is posted so it runs after the dialog has been laid
						// out.
						ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							scroller.post(new ScrollPositionRunnable(this, scroller));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_LOADING_TRACK_INFO) {
			// For the loading dialog, the kind of item chooses the task: live streams by URI,
			// bundled assets through a file descriptor, everything else by URI. Each callback gets
			// the item so the result can be matched.
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					pendingTrackInfoItem = item;
					StreamInfoCallback97040 callback = new StreamInfoCallback97040(this, item);
					StreamLoadTask task = new StreamLoadTask(callback);
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					pendingTrackInfoItem = item;
					TrackInfoCallback97040 infoCallback = new TrackInfoCallback97040(this, item);
					// Asset items are read from the APK's assets instead of from a path.
					if (item.isAsset()) {
						AssetLoadTask task = new AssetLoadTask(infoCallback);
						trackInfoTask = task;
						try {
							String uri = item.getUri();
							// With folder "F" and URI "a.mp3" the path is "F/a.mp3"; an empty
							// folder gives "a.mp3" alone.
							String path = playlist != null ? playlist.getFolder()
									: "Radio97040/radio_playlist_468312_504518_97040";
							if (path == null || "".equals(path)) {
								path = uri;
							} else {
								path = path + "/" + uri;
							}
							task.execute(getAssets().openFd(path));
						} catch (IOException e) {
							e.printStackTrace();
							// When the asset cannot be opened, the pending state is cleared and
							// ShowTrackInfoRunnable97040 is posted for the item instead of a task.
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable97040(this, item));
							}
						}
					} else {
						FileLoadTask task = new FileLoadTask(infoCallback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// No pending item, for example after a restore that lost it, posts
				// TrackInfoErrorRunnable97040.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable97040(this));
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		// Handles options items; any left unhandled here go on to ActionBarHelper and then the
		// default handling.
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
				handled = true;
				break;

			case R.id.refresh:
				saveListPosition();
				// Saves the scroll position first, because the expanded playlist rebuilds the
				// list.
				expandPlaylist();
				handled = true;
				break;

			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;

			// Both shuffle cases leave handled false, so the item is also passed on after the mode
			// is set.
			case R.id.shuffle_mode_on:
				setPlaylistMode(ShuffleMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case R.id.goto_current_track:
				if (playlist != null && playlist.isValidIndex(playlist.getCurrentIndex())) {
					// Scrolls to the current track, converting its playlist index to a list row by
					// subtracting listOffset.
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
				// Handled even when there is no valid current track; the user gets a toast.
				handled = true;
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				break;

			default:
				break;
		}

		// Short-circuits, so ActionBarHelper sees only items not handled above.
		return handled || ActionBarHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Starts as handled, so known groups return true even when their checks skip the action.
		boolean handled = true;
		int index = item.getItemId();
		// An id of -1 did not come from onCreateContextMenu, which uses list positions.
		if (index != -1) {
			// Turns the list position back into a playlist index; with offset 0, row 4 is item 4.
			index += listOffset;
			switch (item.getGroupId()) {
				case GROUP_ALARM:
					if (alarmAllowed) {
						startSetRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;

				case GROUP_NOTIFICATION:
					if (notificationAllowed) {
						startSetRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case GROUP_RINGTONE:
					if (ringtoneAllowed) {
						startSetRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case GROUP_SHARE:
					if (shareAllowed) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String shareText = buildTrackLabel(audioItem);
								// As in buildShareIntent, an empty label becomes "listening to"
								// plus the station name.
								if (shareText.equals(buildTrackLabel(null))) {
									shareText = getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeId));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;

				case GROUP_PLAY:
					playTrack(index);
					break;

				case GROUP_STREAM:
					playTrack(index);
					break;

				// Pause and stop act only on the service's current track of this playlist;
				// requests for any other row are ignored.
				case GROUP_PAUSE:
					if (audioService != null && playlist != null &&
							playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent msgIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(msgIntent);
					}
					break;

				case GROUP_STOP:
					if (audioService != null && playlist != null &&
							playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent msgIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(msgIntent);
					}
					break;

				case GROUP_TRACK_INFO:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							// The loading dialog's onPrepareDialog starts the matching task for
							// this item.
							audioItem.getSource().isLiveStream();
							pendingTrackInfoItem = audioItem;
							showDialog(DIALOG_LOADING_TRACK_INFO);
						}
					}
					break;

				// Downloads only cacheable, non-live items. A bound cache service is called
				// directly; otherwise a DOWNLOAD intent starts the service with the URI and the
				// autoplay flag true.
				case GROUP_CACHE:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent svcIntent = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								svcIntent.putExtra("com.galravik.usascannerradio.extra.FROM_URI",
										audioItem.getUri());
								svcIntent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", true);
								startService(svcIntent);
							}
						}
					}
					break;

				// Same as the group above, but with autoplay false in both the direct call and the
				// intent.
				case GROUP_CACHE_NO_AUTOPLAY:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent svcIntent = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								svcIntent.putExtra("com.galravik.usascannerradio.extra.FROM_URI",
										audioItem.getUri());
								svcIntent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", false);
								startService(svcIntent);
							}
						}
					}
					break;

				// Cancelling needs a bound cache service; there is no intent path for it.
				case GROUP_CANCEL_DOWNLOAD:
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;

				// Resets saved progress to 0. For the track the service is playing, the player is
				// released first; for any other track progress is reset only if the cache service
				// is bound.
				case GROUP_RESET_POSITION:
					if (audioService != null && playlist != null) {
						boolean reloadList = false;
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							audioService.releasePlayer();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(index), 0);
							}
							reloadList = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
							reloadList = true;
						}
						// The list is redrawn only when a reset actually happened.
						if (reloadList) {
							BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
							if (playlistAdapter != null) {
								playlistAdapter.notifyDataSetChanged();
							}
						}
					}
					break;

				// Deletes the cached copy, directly when bound, otherwise through a DELETE intent.
				case GROUP_DELETE:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(audioItem.getUri());
							} else {
								Intent svcIntent = new Intent("com.galravik.usascannerradio.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								svcIntent.putExtra("com.galravik.usascannerradio.extra.FROM_URI",
										audioItem.getUri());
								startService(svcIntent);
							}
						}
					}
					break;

				default:
					handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Try reloading or expanding the playlist now that we're running again
		if (playlistIsExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio97040_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAgeMillis = 24 * 60 * 60 * 1000; // 1 day in milliseconds
				loadPlaylist(maxAgeMillis);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Only stored here; onResume applies it after the adapter exists.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so later resumes keep the user's own scroll.
		if (listState != null) {
			ListView list = getListView();
			if (list != null) {
				list.onRestoreInstanceState(listState);
			}
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Records that the activity is being recreated for a configuration change; onPause resets
		// it.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		ListView list = getListView();
		// The list state is saved both in the bundle and in the field.
		listState = list.onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// The pending item is written only while a load is running; its presence in onCreate
		// triggers the immediate reload.
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll is read only while it is shown; otherwise the last stored value is
		// kept.
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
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
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);

		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
		// The saved default play mode is read on every start.
		playerType = PodcastPreferences.loadDefaultPlayMode(this);

		// Binds once per start; the flag stops a second bind while the first is still connecting.
		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent msgIntent = new Intent("com.galravik.usascannerradio.audio.action.START", null, this,
					AudioService.class);
			msgIntent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
			bindService(msgIntent, audioServiceConnection, BIND_AUTO_CREATE);
		}

		// Set up a receiver for changes to the playing state
		if (audioServiceReceiver == null) {
			// Receivers are registered on start and unregistered in onStop; the null checks keep
			// each one registered at most once at a time.
			IntentFilter filter = new IntentFilter("com.galravik.usascannerradio.broadcast.STATE_CHANGED");
			filter.addAction("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.galravik.usascannerradio.broadcast.POSITION_CHANGED");
			filter.addAction("com.galravik.usascannerradio.broadcast.TRACK_CHANGED");
			filter.addAction("com.galravik.usascannerradio.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.galravik.usascannerradio.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		// Playlist manager results are received only while started; a result that arrives while
		// stopped is missed and onRestart asks again.
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
						"com.galravik.usascannerradio.Radio97040.PlaylistManager.broadcast.PLAYLIST_LOADED");
				filter.addAction("com.galravik.usascannerradio.Radio97040.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				filter.addAction("com.galravik.usascannerradio.Radio97040.PlaylistManager.broadcast.PLAYLIST_SAVED");
				filter.addAction("com.galravik.usascannerradio.Radio97040.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
				filter.addAction("com.galravik.usascannerradio.Radio97040.PlaylistManager.broadcast.ERROR");
				filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Shows the current service state at once, without waiting for the next broadcast.
		refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Expandable playlists are saved on stop unless the manager is already saving or
		// expanding, which would write the file anyway.
		if (playlistIsExpandable && !Radio97040_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		// Cancels the cache sync task so it does not run after the activity is stopped.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinds whether the connection finished or is still pending, and resets both flags so
		// onStart binds again.
		if (serviceConnected || serviceBindRequested) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Dropping these views makes the next refresh look them up again.
		trackTitleView = null;
		seekBar = null;
		// Spinner state is cleared, so a menu rebuilt after stop shows no spinner.
		hideProgress();
		ActivityTracker.onStop(this);
	}

	private void saveListPosition() {
		// Saves the first visible row and its pixel top. With row 12 at the top and 30 px scrolled
		// off, the values are 12 and -30, which setSelectionFromTop puts back exactly.
		int position = getListView().getFirstVisiblePosition();
		int top;

		// An empty list has no child, so the offset falls back to 0.
		View firstVisible = getListView().getChildAt(0);
		if (firstVisible == null) {
			top = 0;
		} else {
			top = firstVisible.getTop();
		}

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// The player state is stored by enum name, together with the current index.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Receives cache broadcasts and performs no action on them.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache broadcasts need no handling here
		}
	}

	/**
	 * Follows the audio service's broadcasts and keeps the title, time, seek bar, buttons and list
	 * in step with playback.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts are ignored unless the service is playing this activity's playlist.
			if (isServicePlayingPlaylist()) {
				if ("com.galravik.usascannerradio.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.galravik.usascannerradio.extra.STATE");
					@SuppressWarnings("unused")
					int playerType = intent.getIntExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 0);
					// The state extra must name a PlayerState constant; valueOf throws on a null
					// or unknown name.
					switch (PlayerState.valueOf(stateName)) {
						case Playing:
							refreshPlaybackUi();
							updatePlayPauseButtons(true);
							if (progressHelper != null && currentTimeView != null) {
								progressHelper.stop();
								currentTimeView.setVisibility(View.VISIBLE);
							}
							break;

						// While preparing, the title changes and the time and seek bar go back to
						// zero before any position arrives.
						case Preparing:
							if (audioService != null) {
								setTrackTitle(audioService.getNowPlayingText());
							}
							updatePlayPauseButtons(true);
							if (progressHelper != null && currentTimeView != null) {
								progressHelper.stop();
								currentTimeView.setVisibility(View.VISIBLE);
							}
							if (seekBar != null) {
								seekBar.setProgress(0);
							}
							setCurrentTimeText("0:00");
							break;

						// Pausing starts the blinking of the elapsed time.
						case Paused:
							updatePlayPauseButtons(false);
							if (progressHelper != null) {
								progressHelper.start();
							}
							break;

						// Stopping resets time and seek bar; the title is blanked unless it
						// already shows the no-track text.
						case Stopped:
							if (seekBar == null) {
								seekBar = (SeekBar)findViewById(R.id.seekbar);
							}
							if (seekBar != null) {
								seekBar.setProgress(0);
							}
							setCurrentTimeText("0:00");
							updatePlayPauseButtons(false);
							if (progressHelper != null && currentTimeView != null) {
								progressHelper.stop();
								currentTimeView.setVisibility(View.VISIBLE);
							}
							if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
								setTrackTitle("");
							}
							break;

						default:
							break;
					}
					// Every state change redraws the list so row markers match the new state.
					BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.notifyDataSetChanged();
					}
				} else if ("com.galravik.usascannerradio.broadcast.POSITION_CHANGED".equals(action)) {
					// The time text follows the position extra whether or not a seek bar is
					// present.
					int currentPosition = 0;
					if (seekBar != null) {
						currentPosition = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
						seekBar.setProgress(currentPosition);
						setCurrentTimeText(TimeFormatter.format(currentPosition));
					} else {
						currentPosition = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
						setCurrentTimeText(TimeFormatter.format(currentPosition));
					}
				} else if ("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String trackText = intent.getStringExtra("com.galravik.usascannerradio.extra.NOW_PLAYING_TEXT");
					// Empty text becomes the no-track string; non-empty text is blanked when the
					// service is stopped and the title is not already the no-track string.
					if (trackText == null || trackText.length() == 0) {
						trackText = getString(R.string.no_track);
					} else {
						if (audioService != null && audioService.getState() == PlayerState.Stopped &&
								statusText != null && !statusText.equals(getString(R.string.no_track))) {
							trackText = "";
						}
					}
					setTrackTitle(trackText);
				} else if ("com.galravik.usascannerradio.broadcast.ERROR".equals(action)) {
					// Errors are shown in the title line; a broadcast with no message changes
					// nothing.
					String errorText = intent.getStringExtra("com.galravik.usascannerradio.extra.ERROR_MESSAGE");
					if (errorText != null) {
						setTrackTitle(errorText);
					}
				}
			}
		}
	}

	/**
	 * Takes results from the playlist manager: loaded and expanded playlists replace the current
	 * one, a failed load starts an expansion, and expansion errors hide the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.galravik.usascannerradio.Radio97040.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decided before the playlist is replaced: the service gets the new list only if
				// it had none or held the old version of this one.
				boolean playNow = audioService != null &&
						(audioService.getPlaylist() == null ||
						audioService.getPlaylist().isSameAs(playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				// Repeat is forced off, while the current shuffle mode carries over to the new
				// playlist.
				ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Radio97040_PlaylistManager.getPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setShuffleMode(shuffleMode);
					// Syncing comes before the adapter update, so the list shows the service's
					// current track right away.
					syncAudioPlaylist(playlist);
					updateListAdapter(getListView());
					// Writes the loaded playlist back to the JSON file.
					savePlaylist();
					if (playNow) {
						audioService.setPlaylist(playlist);
						audioService.updatePlaylist();
					}
					refreshPlaybackUi();
					// A paused service on this playlist needs the time blink restarted, since the
					// earlier pause broadcast may have been missed.
					if (audioService != null) {
						if (isServicePlayingPlaylist() &&
								audioService.getState() == PlayerState.Paused) {
							if (progressHelper != null) {
								progressHelper.start();
							}
						}
					}
				}
			} else if ("com.galravik.usascannerradio.Radio97040.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A playlist that could not be loaded is rebuilt by expansion.
				expandPlaylist();
			} else if ("com.galravik.usascannerradio.Radio97040.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playNow = audioService != null &&
						(audioService.getPlaylist() == null ||
						audioService.getPlaylist().isSameAs(playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Radio97040_PlaylistManager.getPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setShuffleMode(shuffleMode);
					syncAudioPlaylist(playlist);
					updateListAdapter(getListView());
					if (playNow) {
						audioService.setPlaylist(playlist);
						audioService.updatePlaylist();
					}
				}
				// The spinner is hidden even when the manager returned no playlist.
				hideProgress();
			} else if ("com.galravik.usascannerradio.Radio97040.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.galravik.usascannerradio.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING
					// leads to an action here.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
						case ERROR_EXPANDING:
							hideProgress();
							break;

						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Receives the outcome broadcasts from SetRingtoneService.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Neither outcome is shown to the user
			if ("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.galravik.usascannerradio.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
}
