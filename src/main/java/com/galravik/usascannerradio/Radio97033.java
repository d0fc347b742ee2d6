/*
 * Shows one station's playlist as a list and drives playback through a bound audio service, with
 * play, pause, stop, previous, next, shuffle and repeat controls, a context menu of per-track
 * actions, and a track-info dialog. The playlist is either built directly from resource arrays,
 * or, when the arrays say it can be expanded, loaded, expanded and saved by a separate playlist
 * manager service whose replies arrive as broadcasts. The audio service is bound and three
 * broadcast receivers are registered in onStart, and all of them are released in onStop.
 * Package-private fields and static accessors are shared with helper classes (connections,
 * receivers, runnables, listeners) that are given this activity. List position, dialog state and
 * menu flags are kept across recreation through the saved-instance Bundle and the activity's
 * private preferences.
 */
package com.galravik.usascannerradio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Radio97033 extends SherlockListActivity implements View.OnClickListener {

	private static boolean enabled = true;
	/**
	 * One day in milliseconds, 1000 * 60 * 60 * 24 = 86,400,000, used as the maximum age passed
	 * when loading a saved playlist.
	 */
	private static final long DAY_MILLISECONDS = 1000 * 60 * 60 * 24;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Dialog ids handled by onCreateDialog and onPrepareDialog;
	 * showDialog(DIALOG_TRACK_INFO_LOADING) is what starts a track-info lookup.
	 */
	private static final int DIALOG_ERROR = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_INFO_LOADING = 3;
	/**
	 * List scroll state captured in onSaveInstanceState or onRestoreInstanceState and applied once
	 * in onResume, then cleared.
	 */
	private Parcelable listState;
	/**
	 * Added to a list position to get a playlist index, and subtracted to go back; with 0, row 3
	 * is playlist index 3.
	 */
	private int listOffset;
	/**
	 * Bound audio service, set by the connection helper; null until bound and after onDestroy, so
	 * every use is null-checked.
	 */
	AudioService audioService;
	private AudioServiceReceiver97033 audioReceiver;
	private SetRingtoneReceiver97033 ringtoneReceiver;
	private PlaylistManagerReceiver97033 playlistReceiver;
	boolean audioConnected;
	/**
	 * Cache service, when bound; the cache actions fall back to sending intents to
	 * AudioCacheService while this is null.
	 */
	AudioCacheService audioCacheService;
	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, so onStart and playTrack do not bind a second time
	 * before the connection reports back; onStop unbinds when either this or serviceBound is set.
	 */
	private boolean serviceBindRequested = false;
	/**
	 * True only for a fresh create (no saved state); refreshList uses it to auto-start the first
	 * track once and then clears it.
	 */
	boolean initialLoad;
	/**
	 * -1 means no theme chosen yet; onCreate fills it from the activity theme and later theme
	 * calls reuse it.
	 */
	int displayMode = -1;
	Playlist playlist;
	private TextView trackTitleView;
	TextView timeCurrentView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	PendingRequest pendingLoadTask;
	private int displayRotation = -1;
	/**
	 * Non-null only while the options menu holds the refresh action; showProgress can draw the
	 * spinner only through it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh action; true only for an expandable
	 * playlist.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	private PlaybackSource playbackSource = PlaybackSource.STREAM;
	/**
	 * Flags that decide which per-track entries onCreateContextMenu adds and which groups
	 * onContextItemSelected acts on.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * When false the share action is removed from the options menu; sharing is still reachable
	 * through the context menu when shareAllowed.
	 */
	private boolean shareProviderEnabled = false;
	/**
	 * Records that the spinner was requested before the refresh action existed;
	 * onCreateOptionsMenu shows it once the item is found.
	 */
	private boolean progressPending;
	boolean resumeOnStart = false;
	/**
	 * Last text given to setTrackTitle, saved and restored so the title survives recreation.
	 */
	String statusText;
	/**
	 * Used to post dialog follow-ups so they run after onPrepareDialog has returned.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
	private ServiceConnection audioConnection = new AudioServiceConnection97033(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection97033(this);
	/**
	 * One reused Toast so rapid shuffle or repeat taps replace the message instead of queuing
	 * several.
	 */
	private Toast toast = null;
	private TrackInfoLoader trackInfoLoader;
	private View trackInfoView;
	/**
	 * Track-info dialog state; these values are written to and read from the saved-instance Bundle
	 * so the dialog can be rebuilt after recreation.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is being fetched; non-null means a lookup was in progress and is saved
	 * under "GettingTrackInfo".
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Running info lookup task, cancelled in onDestroy.
	 */
	TrackInfoTask infoTask;
	SeekBar seekBar;
    ProgressTimer seekTimer = new ProgressTimer(new BlinkRunnable97033(this));
    /**
     * Posted on the time view one second after refreshPlaybackUi finds the service playing this
     * playlist.
     */
    Runnable timeTicker = new ProgressUpdateRunnable97033(this);

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		// The list layout holds a ViewStub that is swapped for the radio control bar below.
		setContentView(R.layout.audio_list);
		ViewStub musicGroup = (ViewStub)findViewById(R.id.music_controls);
		if (musicGroup != null) {
			musicGroup.setLayoutResource(R.layout.radio_controls);
			// An inflated id of -1 (View.NO_ID) leaves the inflated controls with the ids from
			// their own layout, so lookups such as R.id.play still work.
			musicGroup.setInflatedId(-1);
			View music = musicGroup.inflate();
			if (music == null) {
				musicGroup.setVisibility(View.GONE);
			}
			else {
				View trackTitleView = music.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// A parse failure is swallowed, leaving the title with its layout color.
						int color = ColorParser.parse("#bebebe"); //$NON-NLS-1$
						((TextView)trackTitleView).setTextColor(color);
					}
					catch (IllegalArgumentException iae) {
						// ignore
					}
				}
			}
		}
		// Buttons are looked up only if not already cached, and each routes clicks to onClick.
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
		// The theme id is read only once, while still -1.
		if (displayMode == -1) {
			displayMode = ActionBarHelper.getThemeId(this);
		}
    	ActionBar ab = getSupportActionBar();
    	if (ab != null) {
    		boolean isMusic = false;
    		// The action bar is set up with the music flag false and the "button_grid" resource
    		// from the theme helper.
    		ActionBarHelper.configure(ab, isMusic, themeHelper.getResourceId(this, "button_grid")); //$NON-NLS-1$
    		ActionBarHelper.applyTheme(this, ab, displayMode);
    	}
    	ListView listView = getListView();

        // Long-pressing a row then goes through onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
    	if (frosting != null) {
    		// ARGB value with alpha 0x7F (127 of 255), so the dark gray frosting is about half
    		// transparent over the background.
    		int frostColor = 0x7F333333;
    		frosting.setBackgroundColor(frostColor);
    	}
    	// Becomes true when the info dialog was showing, or a lookup was pending, at save time; it
    	// forces the playlist load below to use a maximum age of 0.
    	boolean restoredTrackInfo = false;
    	if (savedInstanceState != null) {
    		showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo"); //$NON-NLS-1$
    		restoredTrackInfo = showingTrackInfo;
    		pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo"); //$NON-NLS-1$
    		if (pendingTrackInfoItem != null) {
    			restoredTrackInfo = true;
    		}
    		trackInfoTitle = savedInstanceState.getString("TrackInfoTitle"); //$NON-NLS-1$
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum"); //$NON-NLS-1$
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist"); //$NON-NLS-1$
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear"); //$NON-NLS-1$
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast"); //$NON-NLS-1$
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription"); //$NON-NLS-1$
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0); //$NON-NLS-1$
        	// The restored status text is pushed to the title view right away, before the service
        	// is bound.
        	statusText = savedInstanceState.getString("StatusText"); //$NON-NLS-1$
        	if (statusText != null) {
        		setTrackTitle(statusText);
        	}
    		progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady"); //$NON-NLS-1$
    		needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction"); //$NON-NLS-1$
    		playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable"); //$NON-NLS-1$
    	}
    	// Fresh creates only; a recreated activity must not auto-start playback again.
    	initialLoad = savedInstanceState == null;
    	// When the manager is not already loading, the playlist is either requested from it or
    	// built here; when it is loading, the running load is left alone and its broadcast will
    	// deliver the result.
    	if (!Radio97033_PlaylistManager.isLoading(this)) {
    		playlistExpandable = Playlist.isExpandable(this, R.array.Radio97033_track_types, R.array.Radio97033_track_files);
        	if (playlistExpandable) {
        		needRefreshAction = true;
	        	// Example: a plain start uses 86,400,000 ms; a recreation with the info dialog
	        	// open passes 0.
	        	long maxPlaylistAge = (showingTrackInfo || restoredTrackInfo)? 0 : DAY_MILLISECONDS;
	        	loadPlaylist(maxPlaylistAge);
        	}
        	else {
	        	// Built directly from the four resource arrays. audioService is still null here
	        	// because binding starts in onStart, so getPlaylistMode falls through to
	        	// SEQUENTIAL.
	        	playlist = new PlaylistBuilder(this).setFolder("Radio97033/radio_playlist_468312_504518_97033").setTracks(this, R.array.Radio97033_track_files, R.array.Radio97033_track_titles, R.array.Radio97033_track_descriptions, R.array.Radio97033_track_types).setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
	            refreshList(listView);
        	}
		}
		else {
        	// On recreation the restored flags are kept; only a fresh create recomputes them.
        	if (savedInstanceState == null) {
            	playlistExpandable = Playlist.isExpandable(this, R.array.Radio97033_track_types, R.array.Radio97033_track_files);
            	needRefreshAction = playlistExpandable;
        	}
    		// An expansion already under way shows the spinner, deferred through progressPending
    		// if the menu does not exist yet.
    		if (Radio97033_PlaylistManager.isExpanding(this)) {
    			showProgress();
    		}
		}


		// Hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	ActivityTracker.onCreate(this);

		StartupHelper.init(this);

		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			// Rotation at creation time, one of the Surface.ROTATION_* values.
			displayRotation = display.getRotation();
		}
    }

    @Override
    protected void onStart() {
    	super.onStart();

    	ActivityTracker.onStart(this);

    	ActionBar ab = getSupportActionBar();
    	ActionBarHelper.refreshTheme(ab, displayMode);

    	// Reloaded on every start so a preference change made elsewhere takes effect on return.
    	playbackSource = PodcastPreferences.loadDefaultPlayMode(this);

    	// Binds only once per start cycle; BIND_AUTO_CREATE creates the service if it is not
    	// running.
    	if (!serviceBound && !serviceBindRequested) {
    		serviceBindRequested = true;
    		Intent bindIntent = new Intent("com.galravik.usascannerradio.audio.action.START", null, this, AudioService.class); //$NON-NLS-1$
    		// The same player type value 3 is sent with the play intent in onClick.
    		bindIntent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3); //$NON-NLS-1$
    		bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
    	}

    	// Each receiver is registered only while its field is null, and onStop unregisters it and
    	// sets it back to null, so registrations stay paired with start/stop cycles.
    	if (audioReceiver == null) {
	    	IntentFilter filt = new IntentFilter("com.galravik.usascannerradio.broadcast.STATE_CHANGED"); //$NON-NLS-1$
	    	filt.addAction("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED"); //$NON-NLS-1$
	    	filt.addAction("com.galravik.usascannerradio.broadcast.POSITION_CHANGED"); //$NON-NLS-1$
	    	filt.addAction("com.galravik.usascannerradio.broadcast.TRACK_CHANGED"); //$NON-NLS-1$
	    	filt.addAction("com.galravik.usascannerradio.broadcast.ERROR"); //$NON-NLS-1$
	    	filt.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioReceiver = new AudioServiceReceiver97033(this);
	    	if (audioReceiver != null) {
	    		registerReceiver(audioReceiver, filt);
	    	}
    	}

    	if (ringtoneReceiver == null) {
	    	IntentFilter filt = new IntentFilter("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET"); //$NON-NLS-1$
	    	filt.addAction("com.galravik.usascannerradio.SetRingtoneService.ERROR"); //$NON-NLS-1$
	    	filt.addCategory(Intent.CATEGORY_DEFAULT);
	    	ringtoneReceiver = new SetRingtoneReceiver97033(this);
	    	if (ringtoneReceiver != null) {
	    		registerReceiver(ringtoneReceiver, filt);
	    	}
    	}
    	if (playlistReceiver == null) {
	    	IntentFilter filt = new IntentFilter("com.galravik.usascannerradio.Radio97033.PlaylistManager.broadcast.PLAYLIST_LOADED"); //$NON-NLS-1$
	    	filt.addAction("com.galravik.usascannerradio.Radio97033.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"); //$NON-NLS-1$
	    	filt.addAction("com.galravik.usascannerradio.Radio97033.PlaylistManager.broadcast.PLAYLIST_SAVED"); //$NON-NLS-1$
	    	filt.addAction("com.galravik.usascannerradio.Radio97033.PlaylistManager.broadcast.PLAYLIST_EXPANDED"); //$NON-NLS-1$
	    	filt.addAction("com.galravik.usascannerradio.Radio97033.PlaylistManager.broadcast.ERROR"); //$NON-NLS-1$
	    	filt.addCategory(Intent.CATEGORY_DEFAULT);
	    	playlistReceiver = new PlaylistManagerReceiver97033(this);
	    	if (playlistReceiver != null) {
	    		registerReceiver(playlistReceiver, filt);
	    	}
    	}

    	// Does nothing while audioService is still null, which is the usual case right after the
    	// bind request.
    	refreshPlaybackUi();
    }

    @Override
    protected void onResume() {
    	super.onResume();

    	// Applied once and then dropped, so later resumes do not jump back to an old scroll
    	// position.
    	if (listState != null) {
	    	getListView().onRestoreInstanceState(listState);
	    	listState = null;
    	}

    	ActivityTracker.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored both in the field and in the Bundle; onRestoreInstanceState reads it back before
        // onResume applies it.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
        	outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem); //$NON-NLS-1$
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo); //$NON-NLS-1$
        // Scroll offset is captured only while the info dialog is showing; otherwise the key is
        // absent and onCreate reads the default 0.
        if (showingTrackInfo && trackInfoView != null) {
        	View trackInfoScroll = trackInfoView.findViewById(R.id.scrollview);
        	if (trackInfoScroll != null) {
        		trackInfoScrollY = trackInfoScroll.getScrollY();
        		outState.putInt("TrackInfoScrollY", trackInfoScrollY); //$NON-NLS-1$
        	}
        }
    	// Keys mirror the ones read in onCreate; changing one side without the other loses that
    	// value on recreation.
    	outState.putString("TrackInfoTitle", trackInfoTitle); //$NON-NLS-1$
    	outState.putString("TrackInfoAlbum", trackInfoAlbum); //$NON-NLS-1$
    	outState.putString("TrackInfoArtist", trackInfoArtist); //$NON-NLS-1$
    	outState.putString("TrackInfoYear", trackInfoYear); //$NON-NLS-1$
    	outState.putString("TrackInfoShoutcast", trackInfoShoutcast); //$NON-NLS-1$
    	outState.putString("TrackInfoDescription", trackInfoDescription); //$NON-NLS-1$
    	outState.putBoolean("StartProgressWhenActionReady", progressPending); //$NON-NLS-1$
		outState.putBoolean("NeedRefreshAction", needRefreshAction); //$NON-NLS-1$
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable); //$NON-NLS-1$
		outState.putString("StatusText", statusText); //$NON-NLS-1$
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);

    	// Runs after onStart and before onResume, which is where the state is applied.
    	listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		// With the provider enabled the share item gets its intent up front; otherwise the item is
		// removed and share is offered only through the context menu.
		if (shareProviderEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
				if (shareProvider != null) {
				    // Set history filename for ShareActionProvider to use.
			        String historyFile = "share_history.xml"; //$NON-NLS-1$
			        shareProvider.setShareHistoryFileName(historyFile);

			        // Set default sharing Intent
			        Intent shareIntent = buildShareIntent();
			        shareProvider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
	    menuInflater.inflate(R.menu.default_options_menu, menu);
	    // Keeps the refresh action only for expandable playlists and shows any spinner requested
	    // before the menu existed.
	    if (needRefreshAction) {
	    	refreshMenuItem = menu.findItem(R.id.refresh);
	    	if (progressPending) {
	        	showProgress();
	    	}
	    }
	    else {
	    	refreshMenuItem = null;
	    	menu.removeItem(R.id.refresh);
	    }
        // Returns whatever the superclass returns for the menu.
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
    	switch (item.getItemId()) {
    	case R.id.share: {
    		// Launch a separate Activity to handle the Share
    		Intent shareIntent = buildShareIntent();
    		startActivity(shareIntent);
    		handled = true;
    		break;
    	}

		// The shuffle cases leave handled false, so the item is also passed to ActionBarHelper and
		// then to the superclass.
		case R.id.shuffle_mode_on: {
			setPlaylistMode(ShuffleMode.SHUFFLE, null);
			break;
		}

		case R.id.shuffle_mode_off: {
			setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
			break;
		}

		// Repeat choices count as handled only when a playlist exists; otherwise they fall through
		// to the helpers below.
		case R.id.repeat_mode_off: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		}

		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		}

		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		}

		case R.id.goto_current_track: {
			if (playlist != null && playlist.isValidIndex(playlist.getCurrentIndex())) {
				// Converts the playlist index back to a list row; with listOffset 0 and current
				// index 7 the list jumps to row 7.
				getListView().setSelection(playlist.getCurrentIndex() - listOffset);
				handled = true;
				break;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    	handled = true;
			break;
		}

		case R.id.refresh: {
			// The scroll position is stored first so refreshList can restore it when the expanded
			// playlist arrives.
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		}

    	case R.id.stop: {
    		if (audioService != null) {
	        	// Playback commands are sent as intents built from the service's own action
	        	// strings and class.
	        	Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	    		startService(intent);
    		}
    		handled = true;
    		break;
    	}

    	default: {
    		break;
    	}
    	}

    	// Items not consumed above go to ActionBarHelper first and to the superclass last.
    	if (!handled) {
    		handled = ActionBarHelper.handleMenuItem(this, item);
    	}
    	if (!handled) {
	    	handled = super.onOptionsItemSelected(item);
    	}
    	return handled;
    }

    @Override
    protected void onStop() {
    	super.onStop();

    	// Expandable playlists are saved on every stop unless a save is already running in the
    	// manager.
    	if (playlistExpandable && !Radio97033_PlaylistManager.isSaving(this)) {
    		savePlaylist();
    	}

    	// Cancels the info loader and drops the reference.
    	if (trackInfoLoader != null) {
    		trackInfoLoader.cancel(true);
    		trackInfoLoader = null;
    	}

    	// Both flags are cleared so the next onStart binds again.
    	if (serviceBound || serviceBindRequested) {
	        unbindService(audioConnection);
	        serviceBound = false;
	        serviceBindRequested = false;
    	}
        if (audioReceiver != null) {
        	unregisterReceiver(audioReceiver);
        	audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
        	unregisterReceiver(ringtoneReceiver);
        	ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
        	unregisterReceiver(playlistReceiver);
        	playlistReceiver = null;
        }

    	// A null title view marks the title as stale: refreshPlaybackUi sets the title only while
    	// this is null, and the views are looked up again on demand.
    	trackTitleView = null;
    	seekBar = null;

    	// Also clears progressPending, so a recreated menu does not show a stale spinner.
    	hideProgress();

    	ActivityTracker.onStop(this);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();

        // Save the current position.
		savePosition();

		// Reset here; onRetainNonConfigurationInstance sets it again when the pause is part of a
		// configuration change.
		retainingConfig = false;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
    	retainingConfig = true;
    	return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onDestroy() {
    	ActivityTracker.onDestroy(this);

    	super.onDestroy();

        // A lookup still running after destruction is cancelled, and the pending item is dropped.
        if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackInfoItem = null;

        audioService = null;

        // Drops the album art drawables before releasing the view.
        if (albumArtView != null) {
        	albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Each added item uses the list position as its item id and the action as its group id;
		// onContextItemSelected adds listOffset back.
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// The track-info entry is added only when the item itself exists.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry needs both the flag and a device with a phone radio.
			if (ringtoneAllowed && isCellularPhone()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// The item id holds the list row, and -1 means the item did not come from this menu's
		// rows.
		int trackIndex = item.getItemId();
		if (trackIndex != -1) {
			trackIndex += listOffset;
			// Every known group counts as handled, even when its action is not allowed.
			handled = true;
			int groupId = item.getGroupId();
			switch (groupId) {
			case 1:
				if (ringtoneAllowed) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationAllowed) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmAllowed) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				if (shareAllowed) {
	    			Intent i = null;
	    			AudioItem selItem = null;
	    			if (playlist != null) {
	    				selItem = playlist.getItem(trackIndex);
	    				if (selItem != null) {
			    			String listeningToText = describeItemText(selItem);
			    			// describeItemText(null) yields the listening-to text with an empty
			    			// title, so equality means the item had nothing to describe and the
			    			// station name is shared instead.
			    			if (listeningToText.equals(describeItemText(null))) {
			    				String stationText = ActionBarHelper.getStationName(this, displayMode);
			    				listeningToText = getString(R.string.listening_to, stationText);
			    			}
				    		i = new Intent(Intent.ACTION_SEND);
				    		i.setType("text/plain"); //$NON-NLS-1$
				    		i.putExtra(Intent.EXTRA_TEXT, listeningToText);
	    				}
	    				else {
		    				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	    				}
	    			}
	    			else {
	    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    			}
	    			if (i != null) {
	    				startActivity(i);
	    			}
				}
				break;

			case 6:
				if (playlist != null) {
					AudioItem selItem = playlist.getItem(trackIndex);
					if (selItem != null) {
						selItem.getSource().isLiveStream();
						// The selected track is stored before showDialog, because onPrepareDialog
						// for the loading dialog reads pendingTrackInfoItem to start the lookup.
						pendingTrackInfoItem = selItem;
						showDialog(DIALOG_TRACK_INFO_LOADING);
					}
				}
				break;

			case 11: {
				if (playlist != null) {
					AudioItem selItem = playlist.getItem(trackIndex);
					// Downloads only cacheable, non-live items; this group asks for autoplay,
					// group 12 does not.
					if (selItem != null && selItem.isCacheable() && !selItem.getSource().isLiveStream()) {
			    		if (audioCacheService != null) {
			    			audioCacheService.download(selItem.getUri(), false, true);
			    		}
				    	else {
				        	Intent intent = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class); //$NON-NLS-1$
				    		intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", selItem.getUri()); //$NON-NLS-1$
				    		intent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", true); //$NON-NLS-1$
				    		startService(intent);
				    	}
					}
				}
				break;
			}

			case 12: {
				if (playlist != null) {
					AudioItem selItem = playlist.getItem(trackIndex);
					if (selItem != null && selItem.isCacheable() && !selItem.getSource().isLiveStream()) {
			    		if (audioCacheService != null) {
			    			audioCacheService.download(selItem.getUri(), false, false);
			    		}
				    	else {
				        	Intent intent = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class); //$NON-NLS-1$
				    		intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", selItem.getUri()); //$NON-NLS-1$
				    		intent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", false); //$NON-NLS-1$
				    		startService(intent);
				    	}
					}
				}
				break;
			}

			case 13: {
				// Cancelling needs a bound cache service; there is no intent fallback here.
				if (playlist != null && audioCacheService != null) {
					AudioItem selItem = playlist.getItem(trackIndex);
					if (selItem != null) {
						audioCacheService.cancelDownload(selItem.getUri());
					}
				}
				break;
			}

			case 14: {
				playTrack(trackIndex);
				break;
			}

			case 15: {
				playTrack(trackIndex);
				break;
			}

			case 16: {
		    	if (audioService != null && playlist != null) {
		    		// Pause and stop act only when this list's playlist is the service's and the
		    		// row is its current track; auto-resume is turned off before the command is
		    		// sent.
		    		boolean playing = playlist.isSameAs(audioService.getPlaylist());
		    		if (playing && playlist.isCurrentIndex(trackIndex)) {
		    			// This is the currently playing track
				    	audioService.updatePlaylist();
				    	audioService.setAutoResume(false);
			        	Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
			    		startService(intent);
		    		}
		    	}
		    	break;
			}

			case 17: {
		    	if (audioService != null && playlist != null) {
		    		boolean playing = playlist.isSameAs(audioService.getPlaylist());
		    		if (playing && playlist.isCurrentIndex(trackIndex)) {
		    			// This is the currently playing track
		    	    	audioService.updatePlaylist();
		    	    	audioService.setAutoResume(false);
			        	Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			    		startService(intent);
		    		}
		    	}
		    	break;
			}

			case 18: {
		    	// Resets the stored playback progress to 0. For the current track the player is
		    	// released first; for any other row the reset, and so the list refresh, happens
		    	// only when the cache service is bound.
		    	boolean cleared = false;
	    		if (audioService != null && playlist != null) {
		    		boolean playing = playlist.isSameAs(audioService.getPlaylist());
		    		if (playing && playlist.isCurrentIndex(trackIndex)) {
		    			// This is the currently playing track, reset the player before clearing it.
		    	    	audioService.updatePlaylist();
		    	    	audioService.setAutoResume(false);
		    	    	audioService.releasePlayer();
				    	if (audioCacheService != null) {
				    		audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
				    	}
				    	cleared = true;
		    		}
		    		else {
				    	if (audioCacheService != null) {
				    		audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
					    	cleared = true;
				    	}
		    		}
		    		if (cleared) {
						BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
		    		}
	    		}
				break;
			}

			case 19: {
				if (playlist != null) {
					AudioItem selItem = playlist.getItem(trackIndex);
					if (selItem != null) {
						if (audioCacheService != null) {
							// Deletes directly through the bound cache service, or through a
							// DELETE intent when it is not bound.
							audioCacheService.deleteItem(selItem.getUri());
						}
				    	else {
					    	Intent intent = new Intent("com.galravik.usascannerradio.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class); //$NON-NLS-1$
				    		intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", selItem.getUri()); //$NON-NLS-1$
				    		startService(intent);
						}
					}
				}
				break;
			}

			default:
				// Unknown groups, and items with id -1, go to the superclass.
				handled = super.onContextItemSelected(item);
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
		LayoutInflater inflater = LayoutInflater.from(this);
    	switch (id) {
    	case DIALOG_ERROR: {
    		// The dialog objects are created once per id and reused; their content is set in
    		// onPrepareDialog on each show.
    		dialog = DialogFactory.create(this);
    		break;
    	}

    	case DIALOG_TRACK_INFO_LOADING: {
    		ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            // Cancelling the loading dialog is handled by a listener that is given this activity.
            pd.setOnCancelListener(new CancelTaskListener97033(this));
    		break;
    	}

    	case DIALOG_TRACK_INFO: {
    		// The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState can
    		// reach its text and scroll views.
    		trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
    		AlertDialog.Builder adb = new AlertDialog.Builder(this);
    		dialog = adb.setTitle(R.string.track_info_dialog_title)	.setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClickFlagListener97033(this)).setOnCancelListener(new CancelFlagListener97033(this)).create();
    		break;
    	}

    	default: {
    		dialog = super.onCreateDialog(id);
    		break;
    	}
    	}
    	return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	switch (id) {
    	case DIALOG_TRACK_INFO: {
    		// Filled only when showingTrackInfo is set and the view exists; otherwise the dialog
    		// keeps its previous content.
    		if (showingTrackInfo && trackInfoView != null) {
    			TextView titleTextView;
    			titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
    			if (titleTextView != null) {
    				// A null or empty title shows the "no title" string instead.
    				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
    					titleTextView.setText(trackInfoTitle);
    				}
    				else {
    					titleTextView.setText(getString(R.string.track_has_no_title));
    				}
    			}
    			View heading;
    			View line;
    			TextView textView;
    			heading = trackInfoView.findViewById(R.id.artist_heading);
    			line = trackInfoView.findViewById(R.id.artist_line);
    			textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
    			// Each of the artist, album, year, stream and description sections follows the
    			// same rule: heading, divider and text are shown only for a non-empty value and
    			// hidden together otherwise.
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
    				}
    			}
    			else {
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
    			heading = trackInfoView.findViewById(R.id.album_heading);
    			line = trackInfoView.findViewById(R.id.album_line);
    			textView = (TextView)trackInfoView.findViewById(R.id.album_text);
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
    				}
    			}
    			else {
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
    			heading = trackInfoView.findViewById(R.id.year_heading);
    			line = trackInfoView.findViewById(R.id.year_line);
    			textView = (TextView)trackInfoView.findViewById(R.id.year_text);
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
    				}
    			}
    			else {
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
    			heading = trackInfoView.findViewById(R.id.shoutcast_heading);
    			line = trackInfoView.findViewById(R.id.shoutcast_line);
    			textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
    				}
    			}
    			else {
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
    			heading = trackInfoView.findViewById(R.id.description_heading);
    			line = trackInfoView.findViewById(R.id.description_line);
    			textView = (TextView)trackInfoView.findViewById(R.id.description_text);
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
	    				ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
		    			if (scroll != null) {
		    				// Scrolling is posted so it runs after the dialog is laid out; the
		    				// runnable gets this activity and the scroll view.
		    				scroll.post(new ScrollToLineRunnable97033(this, scroll));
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
    				if (textView != null) {
	    				textView.setVisibility(View.GONE);
    				}
    			}
    		}
    		break;
    	}

    	case DIALOG_TRACK_INFO_LOADING: {
    		AudioItem item = pendingTrackInfoItem;
    		if (item != null) {
    			// Live streams go to a metadata task; other items go to an asset or file task,
    			// each with a callback that gets this activity and the item.
    			if (item.getSource().isLiveStream()) {
    				pendingTrackInfoItem = item;
    				MetadataCallback97033 mc = new MetadataCallback97033(this, item);
    				StreamLoadTask slt = new StreamLoadTask(mc);
    				infoTask = slt;
    				slt.execute(item.getUri());
    			}
    			else {
					pendingTrackInfoItem = item;
					TrackInfoCallback97033 cic = new TrackInfoCallback97033(this, item);
					if (item.isAsset()) {
						AssetLoadTask alt = new AssetLoadTask(cic);
						infoTask = alt;
	    				try {
	    					String assetPath = item.getUri();
	    					// Example: asset uri "a.mp3" with folder "F" opens "F/a.mp3"; a null
	    					// or empty folder opens the uri as given.
	    					String assetFolder = playlist != null ? playlist.getFolder()
	    							: "Radio97033/radio_playlist_468312_504518_97033";
	    					String openPath = assetPath;
	    					if (assetFolder != null && !"".equals(assetFolder)) {
	    						openPath = assetFolder + '/' + assetPath;
	    					}
							AssetFileDescriptor file2 = getAssets().openFd(openPath);
	    					alt.execute(file2);
	    				}
	    				catch (IOException e) {
	    					e.printStackTrace();
	    					infoTask = null;
	    					pendingTrackInfoItem = null;
	    					// On open failure the task and pending item are cleared and the info
	    					// dialog is posted straight away for the item.
	    					if (uiHandler != null) {
	    						uiHandler.post(new ShowTrackInfoRunnable97033(this, item));
	    					}
	    				}
					}
					else {
						FileLoadTask flt = new FileLoadTask(cic);
						infoTask = flt;
						flt.execute(item.getUri());
					}
    			}
			}
			else {
    			// Without a pending item an error runnable is posted rather than starting any
    			// task.
    			if (uiHandler != null) {
    				uiHandler.post(new ShowTrackInfoErrorRunnable97033(this));
    			}
			}
			break;
    	}
    	}
    }

    private void setAsRingtone(int index, int type) {
    	String extStorage = Environment.getExternalStorageState();
    	// Checks run in order: external storage mounted, playlist present, valid index, item not a
    	// live stream, then device type; the first failure shows its own toast.
    	if (Environment.MEDIA_MOUNTED.equals(extStorage)) {
	    	if (playlist != null) {
		    	AudioItem item = playlist.isValidIndex(index)? playlist.getItem(index) : null;
		    	if (item != null) {
		    		if (item.getSource().isLiveStream()) {
		    			String msg = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type));
		    			Toast.makeText(Radio97033.this, msg, Toast.LENGTH_LONG).show();
		    		}
		    		else if (isCellularPhone() || type != RingtoneManager.TYPE_RINGTONE) {
		    	        Intent intent = new Intent(Radio97033.this, SetRingtoneService.class);
		    	        intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_ITEM", item); //$NON-NLS-1$
		    	        intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder()); //$NON-NLS-1$
		    	        intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_TYPE", type); //$NON-NLS-1$
		    	        startService(intent);
		    		}
		    		else {
		    			Toast.makeText(Radio97033.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		    		}
		    	}
		    	else {
		    		Toast.makeText(Radio97033.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    	}
	    	}
	    	else {
	    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	}
    	}
    	else {
			String msg = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    	}
    }

    private void loadPlaylist(long maxAge) {
    	// Asks the manager to load the saved JSON playlist if it is no older than maxAge; the
    	// result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
    	Intent intent = new Intent("com.galravik.usascannerradio.Radio97033.PlaylistManager.action.LOAD", null, this, Radio97033_PlaylistManager.class); //$NON-NLS-1$
    	intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97033_playlist.json"); //$NON-NLS-1$ //$NON-NLS-2$
    	intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge); //$NON-NLS-1$
    	startService(intent);
    }

    final void expandPlaylist() {
    	// Builds an empty playlist with the station folder and modes, hands it to the manager as
    	// the current playlist, and asks it to fill it from the resource arrays and save it
    	// afterwards.
    	Intent intent = new Intent("com.galravik.usascannerradio.Radio97033.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio97033_PlaylistManager.class); //$NON-NLS-1$
		// This local shadows the playlist field; the field changes only when the manager's
		// broadcast delivers the result.
		Playlist playlist = new PlaylistBuilder(this).setFolder("Radio97033/radio_playlist_468312_504518_97033").setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (playlist != null) {
			Radio97033_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILES_RES_ID", R.array.Radio97033_track_files); //$NON-NLS-1$
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio97033_track_titles); //$NON-NLS-1$
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio97033_track_descriptions); //$NON-NLS-1$
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio97033_track_types); //$NON-NLS-1$
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97033_playlist.json"); //$NON-NLS-1$ //$NON-NLS-2$
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true); //$NON-NLS-1$
			startService(intent);
			// Spinner stays until hideProgress, which onStop also calls.
			showProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
    }

    /**
	 * Returns the shuffle mode of this station's playlist, else of the service, else sequential.
	 *
	 * @return the shuffle mode
	 */
	final ShuffleMode getPlaylistMode() {
		// Example: in onCreate, with no playlist and the service not yet bound, the result is
		// SEQUENTIAL.
		ShuffleMode shuffleMode = null;
		if (shuffleMode == (null)) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			}
			else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			}
			else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

    /**
     * Applies the mode to this playlist and to the service's playlist, then stores its name under
     * "PLAYLIST_MODE" in the shared preference file.
     */
    private void setPlaylistMode(ShuffleMode shuffleMode, String toast) {
    	if (playlist != null) {
    		playlist.setShuffleMode(shuffleMode);
    	}
    	if (audioService != null) {
    		Playlist servicePlaylist = audioService.getPlaylist();
    		if (servicePlaylist != null) {
    			servicePlaylist.setShuffleMode(shuffleMode);
    		}
    	}
    	SharedPreferences prefs = getSharedPreferences("com.galravik.usascannerradio.AudioActivity", MODE_PRIVATE); //$NON-NLS-1$
    	if (prefs != null) {
    		SharedPreferences.Editor edit = prefs.edit();
    		if (edit != null) {
                edit.putString("PLAYLIST_MODE", shuffleMode.name()); //$NON-NLS-1$
    			edit.commit();

    		}
    	}
		// Menu calls pass null and show no toast; the indicator taps pass a message.
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
    }

    /**
     * Service and playlist get the new mode, and its name is stored under "REPEAT_MODE" next to
     * the shuffle mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastString) {
    	if (audioService != null) {
    		audioService.setRepeatMode(repeatMode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(repeatMode);
    	}
    	SharedPreferences prefs = getSharedPreferences("com.galravik.usascannerradio.AudioActivity", MODE_PRIVATE); //$NON-NLS-1$
    	if (prefs != null) {
    		SharedPreferences.Editor edit = prefs.edit();
    		if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name()); //$NON-NLS-1$
    			edit.commit();
    		}
    	}
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
    }

	private void showToast(String text) {
		if (text != null && text.length() > 0) {
	        if (toast == null) {
	        	toast = Toast.makeText(this, "", Toast.LENGTH_SHORT); //$NON-NLS-1$
	        }
	        if (toast != null) {
	        	toast.setText(text);
	        	toast.show();
	        }
		}
	}

    void playTrack(int position) {
        if (playlist != null) {
	    	// The playlist is moved to the position before playback is requested, so the service
	    	// sees the new current index.
	    	playlist.setCurrentIndex(position);
        }
    	// The adapter is asked for the same position, so the track starts only when the adapter
    	// has an item there and the service is bound.
    	AudioItem item = (AudioItem)getListAdapter().getItem(position);
    	if (item != null && audioService != null) {
    		audioService.setPlaylist(playlist);
    		audioService.updatePlaylist();
    		audioService.setAutoResume(false);
        	Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    		intent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX", position); //$NON-NLS-1$
    		startService(intent);
    		// Clearing the title view makes refreshPlaybackUi fetch the new now-playing text.
    		trackTitleView = null;
    		// The play intent is also used to bind when not bound yet; otherwise the controls are
    		// refreshed right away.
    		if (!serviceBound) {
    			serviceBindRequested = true;
    			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    		}
    		else {
    			refreshPlaybackUi();
    		}
    	}
    }

    private Intent buildShareIntent() {
		String listeningToText = ""; //$NON-NLS-1$
		// Prefers the service's now-playing text, skipping the "no track" string, and appends the
		// uri for link items.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
    			listeningToText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.isLink()) {
				if (listeningToText.length() > 0) {
					listeningToText += ' ';
				}
				listeningToText += currentItem.getUri();
			}
		}
		else {
			// Without a current track in the service, the playlist's current item is described
			// instead, if it has one.
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem item = playlist.getCurrentItem();
				listeningToText = describeItemText(item);
			}
		}
		// Example: no track anywhere leaves "", which never equals the listening-to text with an
		// empty title, so this branch does not fire for ""; it fires when describeItemText
		// produced that empty-title text.
		if (listeningToText.equals(describeItemText(null))) {
			String stationText = ActionBarHelper.getStationName(this, displayMode);
			listeningToText = getString(R.string.listening_to, stationText);
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain"); //$NON-NLS-1$
		shareIntent.putExtra(Intent.EXTRA_TEXT, listeningToText);
		return shareIntent;
	}

	/**
	 * Shows the progress spinner on the refresh action, or defers it until the action exists.
	 */
	private void showProgress() {
		// Clears the pending flag once the spinner is on the action view.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	/**
	 * Removes the progress spinner from the refresh action.
	 */
	final void hideProgress() {
		// The flag is cleared even when there is no action item, so a later menu creation does not
		// show the spinner.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	void refreshList(ListView list) {
		if (list != null) {
			// The adapter is created once and later only given the new playlist.
			if (this.getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio97033);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
	    	// Restores the row and pixel offset written by savePosition; with no saved values both
	    	// are 0, the top of the list.
	    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
		    	int listIndex = prefs.getInt("listIndex", 0);
		    	int listTop = prefs.getInt("listTop", 0);
		        getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Auto-plays track 0 once on a fresh create, when the service is idle or stopped on
			// another playlist; initialLoad is cleared here even when nothing is started.
			if (initialLoad && playlist != null && audioService != null) {
		    	boolean playing = playlist.isSameAs(audioService.getPlaylist());
		        boolean startPlaying = audioService.isIdle() || (audioService.isStopped() && !playing);
		        if (startPlaying) {
		        	playTrack(0);
		        }
		        initialLoad = false;
			}
		}
	}

	/**
	 * Hands the new playlist to the audio service, keeping the service's selected track where possible.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service holds a different playlist instance, the new one is used only
				// if it matches the service's playlist; the selected index is carried over, or
				// found again by item and then by uri.
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int selTrack = servicePlaylist.getCurrentIndex();
					// Example: the service's index 4 no longer matches its current item, so the
					// playing item is searched in the new playlist; with no current item the index
					// becomes -1 and is not applied.
					if (selTrack == -1 || !AudioItem.isSame(servicePlaylist.getItem(selTrack), audioService.getCurrentItem())) {
						// The selected track is not the one playing, look the playing one up in the new playlist.
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							selTrack = newPlaylist.indexOf(currentTrack);
							if (selTrack == -1) {
								selTrack = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						}
						else {
							selTrack = -1;
						}
					}
					if (newPlaylist.isValidIndex(selTrack)) {
						newPlaylist.setCurrentIndex(selTrack);
					}
				}
				// Whenever the service has a playlist, the new one takes over the service's player
				// state before the hand-over.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

    final void savePlaylist() {
		Intent intent = new Intent("com.galravik.usascannerradio.Radio97033.PlaylistManager.action.SAVE", null, this, Radio97033_PlaylistManager.class); //$NON-NLS-1$
		intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97033_playlist.json"); //$NON-NLS-1$ //$NON-NLS-2$
		// The manager is given the current playlist directly, and the intent carries only the file
		// name.
		Radio97033_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
    }

    private void savePosition() {
        // Save the current position.
		View v;
        // Stores the first visible row and its top offset; for example row 5 drawn 20 px above the
        // top is saved as (5, -20) and restored with setSelectionFromTop.
        int i = getListView().getFirstVisiblePosition();
        v = getListView().getChildAt(0);
        int top = v == null ? 0 : v.getTop();
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	if (prefs != null) {
        	SharedPreferences.Editor ed = prefs.edit();
        	if (ed != null) {
        		ed.putInt("listIndex", i);
        		ed.putInt("listTop", top);
        		// Player state and current index are stored only when a playlist exists.
        		if (playlist != null) {
	        		ed.putString("playerState", playlist.getPlayerState().name()); //$NON-NLS-1$
	        		ed.putInt("currentTrack", playlist.getCurrentIndex()); //$NON-NLS-1$
        		}
        	    ed.commit();
        	}
    	}
    }

    final void refreshPlaybackUi() {
    	if (audioService != null) {
	    	final boolean playingThis = isPlayingThisPlaylist();
	    	// Only acts when the service is playing this activity's playlist; the title is
	    	// rewritten only while the title view is null.
	    	if (playingThis) {
	    		if (audioService.hasCurrentTrack()) {
		    		if (trackTitleView == null) {
		    			String title = audioService.getNowPlayingText();
		    			setTrackTitle(title);
		    		}
		    		int position = audioService.getPosition();
		    		// A position of -1 shows "0:00".
		    		if (position != -1) {
		    			setTimeText(TimeFormatter.format(position));
		    		}
		    		else {
		    			setTimeText("0:00"); //$NON-NLS-1$
		    		}
		    		if (audioService.isPlaying() && timeCurrentView != null) {
		        		timeCurrentView.postDelayed(timeTicker, 1000);
		    		}
	    		}
	    		else {
		    		setTimeText("0:00"); //$NON-NLS-1$
	    		}
	    		updatePlayPauseButtons(audioService.isPlaying());
	    	}
    	}
    }

	private String describeItemText(AudioItem item) {
		String title = ""; //$NON-NLS-1$
		boolean parens = false;
		String streamTitle = ""; //$NON-NLS-1$
		if (item != null) {
			// Builds "title (year, album, artist)" from the non-empty parts, adding the uri for
			// links; with no title the uri alone is used and the other fields are ignored.
			title = item.getTitle();
			if (title == null || title.length() == 0) {
				title = item.getUri();
				if (title != null && title.length() > 0) {
					title = item.getUri();
				}
				else {
					title = ""; //$NON-NLS-1$
				}
			}
			else {
				// The value called the stream title here is the item's year.
				streamTitle = item.getYear();
				String album = item.getAlbum();
				String artist = item.getArtist();
				boolean hasTitle = streamTitle != null && streamTitle.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				parens = hasTitle || hasAlbum || hasArtist;
				// Example: title "News", year empty, album "A", artist "B" gives "News (A, B)",
				// which is then wrapped in the listening-to string.
				if (parens) {
					title += " ("; //$NON-NLS-1$
				}
				if (hasTitle) {
					title += streamTitle;
					if (hasAlbum) {
						title += ", " + album; //$NON-NLS-1$
					}
					if (hasArtist) {
						title += ", " + artist; //$NON-NLS-1$
					}
				}
				else if (hasAlbum) {
					title += album;
					if (hasArtist) {
						title += ", " + artist; //$NON-NLS-1$
					}
				}
				else if (hasArtist) {
					title += artist;
				}
				if (parens) {
					title += ')';
				}
				if (item.isLink()) {
					if (title.length() > 0) {
						title += ' ';
					}
					title += item.getUri();
				}
			}
		}
		String listeningToText = getString(R.string.listening_to, title);
		return listeningToText;
	}

	void updatePlayPauseButtons(boolean playing) {
		// Pause is shown and play hidden only while this playlist is the one playing; every other
		// case shows play.
		boolean playingThis = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingThis) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingThis) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	final boolean isPlayingThisPlaylist() {
		boolean playingThis = false;
		// False when the service is unbound or there is no playlist.
		playingThis = audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
		return playingThis;
	}

	// Static accessors used by the helper classes of this activity.
	static boolean showsTime() { return true; }
	static RepeatMode getRepeatMode() { return RepeatMode.OFF; }
	static boolean showsCacheStatus() { return false; }
	/**
	 * These static accessors let the helper classes reach private behavior; each clear method
	 * resets its field and returns the cleared value so the caller can assign it.
	 */
	static void startTimeBlinking(Radio97033 r) { if (r.seekTimer != null) r.seekTimer.start(); }
	static boolean clearInitialLoad(Radio97033 r) { r.initialLoad = false; return false; }
	static PendingRequest clearPendingRequest(Radio97033 r) { r.pendingLoadTask = null; return null; }
	static AudioItem clearTrackInfoItem(Radio97033 r) { r.pendingTrackInfoItem = null; return null; }
	static TrackInfoTask clearInfoTask(Radio97033 r) { r.infoTask = null; return null; }
	static int clearTrackInfoScrollY(Radio97033 r) { r.trackInfoScrollY = 0; return 0; }

	/**
	 * True only when the cache service is bound and a cached file already exists for the URI.
	 */
	boolean isCached(String uri) {
		// The uri must be non-empty and the cache service bound before its file path is checked on
		// disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

    void setTimeText(String text) {
    	// The view is looked up lazily because onStop clears references and the control bar may be
    	// missing.
    	if (timeCurrentView == null) {
    		timeCurrentView = (TextView)findViewById(R.id.time_current);
    	}
    	if (timeCurrentView != null) {
    		timeCurrentView.setText(text);
    	}
    }

    void setTrackTitle(String text) {
    	// The text is kept even when the view is missing, so it is saved and restored anyway.
    	statusText = text;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
    }

    private String ringtoneTypeName(int type) {
    	String name = null;
        switch (type) {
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
        	// Only the three RingtoneManager types used by the context menu are accepted.
        	throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    private boolean isCellularPhone() {
    	// Defaults to true when no TelephonyManager is available; PHONE_TYPE_NONE marks a device
    	// without a phone radio.
    	boolean cellular = true;
    	TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    	if (tm != null) {
	    	cellular = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    	}
    	return cellular;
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

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists, an expanded-but-unsaved status re-runs the expansion, and a
		// saved status reloads the file with the one-day maximum age.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio97033_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
		        long maxAge = DAY_MILLISECONDS;
		        loadPlaylist(maxAge);
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.play: {
				if (audioService != null) {
			    	audioService.setPlaylist(playlist);
			    	audioService.updatePlaylist();
			    	Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Starts at the playlist's current index, or 0 when there is no playlist.
					intent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX", playlist != null? playlist.getCurrentIndex() : 0); //$NON-NLS-1$
					intent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3); //$NON-NLS-1$
		    		startService(intent);
				}
				break;
			}

			case R.id.pause: {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
			    	startService(intent);
				}
				break;
			}

			case R.id.stop: {
				if (audioService != null) {
		        	Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		    		startService(intent);
				}
				break;
			}

			case R.id.prev: {
				// isPlayingThisPlaylist already requires audioService to be non-null, so the
				// service is used directly here; otherwise only the playlist's own selection moves
				// and the list is redrawn.
				if (isPlayingThisPlaylist()) {
		        	Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
		    		startService(intent);
				}
				else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			}

			case R.id.next: {
				if (isPlayingThisPlaylist()) {
		        	Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
		    		startService(intent);
				}
				else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			}

			case R.id.indicator_shuffle_box: {
				// Toggles between SEQUENTIAL and SHUFFLE and shows which one is now in force.
				if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			}

			case R.id.indicator_repeat_box: {
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
				switch (repeatMode) {
				case OFF: {
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				}

				case ONE_TRACK: {
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				}

				case ALL_TRACKS: {
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}

				default:
					break;
				}
				break;
			}
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	int index = position + listOffset;
    	// Negative indexes are ignored, and the superclass is called either way.
    	if (index >= 0) {
    		playTrack(index);
    	}
		super.onListItemClick(l, v, position, id);
	}
}
