/*
 * Runs the station screen: a list of this station's tracks, play, pause and stop buttons, and a
 * context menu and options menu for playback, sharing, ringtones and track details. On start it
 * binds to AudioService and registers receivers for service, ringtone and playlist-manager
 * broadcasts; on stop it saves, unbinds and unregisters them again. The playlist is either built
 * at once from resource arrays or loaded and expanded by Radio97030_PlaylistManager, whose results
 * come back by broadcast. Track details flow from the context menu into pendingTrackItem, through
 * dialog 3 that starts a loader task, and into the trackInfo fields shown by dialog 2. Many fields
 * are package-visible so helper objects built with this activity, and the static helpers at the
 * end, can reach them.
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

public class Radio97030 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared by every instance; used here only to look up the action bar's "button_grid" resource
	 * in onCreate.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	private static boolean firstLaunch = true;
	
	/**
	 * -1 means no theme colour resolved yet; onCreate fills it from ActionBarHelper only while it
	 * still holds -1, and the same value themes the action bar and picks the station name for
	 * sharing.
	 */
	int accentColor = -1;
	
	Playlist playlist;
	
	/**
	 * Reloaded from PodcastPreferences on every onStart, so a preference change takes effect the
	 * next time the screen becomes visible.
	 */
	private PlaybackSource sourceType = PlaybackSource.STREAM;
	/**
	 * One Toast reused by showToast, so quick repeated shuffle or repeat taps replace the text
	 * instead of queueing several toasts.
	 */
	private Toast toast = null;
	
	/**
	 * serviceBound and bindRequested together stop onStart from binding twice, and onStop unbinds
	 * when either is set, then clears both so the next onStart binds again.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * The same connection object is passed to every bindService and unbindService call, which
	 * Android needs in order to match an unbind to its bind.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnection97030(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection97030(this);
	/**
	 * Null until the service connection supplies it and cleared in onDestroy, so every use in this
	 * class checks it for null first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView backgroundView;
	
	boolean trackChangePending = false;
	/**
	 * List scroll state taken in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume, then dropped so a later resume does not jump back.
	 */
	private Parcelable listState;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Added to list positions to get playlist indexes: entry = listOffset + position in the click
	 * handler, context menus and ringtone actions, and subtracted again when scrolling to the
	 * current track.
	 */
	private int listOffset;
	/**
	 * These flags gate both the entries added in onCreateContextMenu and their handling in
	 * onContextItemSelected, so an action runs only when its flag is set.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareVisible = false;
	/**
	 * True when the resource arrays describe a playlist that must be expanded by the playlist
	 * manager; it decides whether onStop saves the playlist and whether onRestart reloads or
	 * re-expands it, and is kept across recreation.
	 */
	private boolean playlistExpandable;

	private AudioServiceReceiver97030 audioServiceReceiver;
	private SetRingtoneReceiver97030 ringtoneReceiver;
	private PlaylistManagerReceiver97030 playlistManagerReceiver;
	private final Handler handler = new Handler();
	/**
	 * Screen rotation read in onCreate.
	 */
	private int displayRotation = -1;
	boolean playbackActive;
	String statusText;
	/**
	 * Started by startTimeBlinking; the blink task it runs is built with this activity.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkVisibilityTask(this));
	SeekBar seekBar;
	/**
	 * needRefreshAction keeps the refresh item in the options menu; refreshItem holds that item so
	 * the spinner can be set on it; progressPending remembers a spinner request made before the
	 * menu existed.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshItem;
	private boolean progressPending;
	/**
	 * True only when the activity starts without saved state; bindListView uses it to start
	 * playback once and then clears it.
	 */
	boolean initialSyncPending;
	private CacheRefreshTask97030 refreshTask;
	PendingRequest syncTask;
	
	private View trackInfoView;
	/**
	 * Posted on the time view one second after refreshPlaybackUi runs while the service is
	 * playing.
	 */
	Runnable positionUpdater = new PlaybackProgressTask(this);
	/**
	 * The trackInfo strings hold the last metadata read for the details dialog; they are written
	 * to and read from the saved state bundle so dialog 2 can be refilled after recreation.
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
	 * Item whose details are being read while dialog 3 is shown; onPrepareDialog reads it to
	 * choose a loader, and it is saved under "GettingTrackInfo" so a rebuilt activity knows a read
	 * was under way.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Loader currently reading track details; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;
	
	/**
	 * Builds the "listening to" text from an item: its title, or its uri when the title is empty,
	 * or an empty string for a null item; a parenthetical and a link suffix are only added when a
	 * title exists.
	 */
	private String buildTrackLabel(AudioItem item) {
		String song = "";
		
		if (item != null) {
			song = item.getTitle();
			
			// No title falls back to the uri; an empty uri gives an empty song, so the result
			// equals buildTrackLabel(null), which callers check for to switch to the station name.
			if (song == null || song.length() <= 0) {
				song = item.getUri();
				if (song != null && song.length() > 0)
					song = item.getUri();
				else
					song = "";
			}
			else {
				String album = item.getAlbum();
				String year = item.getYear();
				// The third bracket part is the item's artist value.
				String shoutcast = item.getArtist();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				boolean hasShoutcast = shoutcast != null && shoutcast.length() > 0;
				
				// Non-empty parts are joined with ", " in album, year, artist order; e.g. title
				// "Song", no album, year "1999", artist "X" gives "Song (1999, X)".
				if (hasAlbum || hasYear || hasShoutcast) {
					song += " (";
					
					if (hasAlbum) {
						song += album;
						if (hasYear)
							song += ", " + year;
						if (hasShoutcast)
							song += ", " + shoutcast;
					}
					else if (hasYear) {
						song += year;
						if (hasShoutcast)
							song += ", " + shoutcast;
					}
					else if (hasShoutcast)
						song += shoutcast;
					
					song += ")";
				}
				
				// Link items also carry their uri, after one space, so shared text contains the
				// address.
				if (item.isLink()) {
					if (song.length() > 0)
						song += " ";
					song += item.getUri();
				}
			}
		}
		
		// The assembled text is slotted into the listening_to string resource.
		return getString(R.string.listening_to, song);
	}
	
	// Whether the cache service holds a local copy of the given item.
	boolean isCached(String uri) {
		// False when the cache service is not bound or the uri is empty; otherwise checks that the
		// file at the service's path for this uri exists on disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The tracker is told first, before the default handling finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// With no playlist the service is asked to start at index 0.
					intent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null)
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			else if (id == R.id.stop) {
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			else if (id == R.id.prev) {
				// isPlayingPlaylist returns true only when audioService is non-null, so the
				// service calls inside need no further check; otherwise only the list's
				// highlighted track moves and nothing is played.
				if (isPlayingPlaylist())
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist())
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as shuffle on, so a tap switches it back
				// to sequential.
				if (getPlaybackOrder() == ShuffleMode.SEQUENTIAL)
					setPlaybackOrder(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaybackOrder(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat_box) {
		    	// A missing playlist is treated as OFF, so the first tap turns on single-track
		    	// repeat; the cycle is OFF, ONE_TRACK, ALL_TRACKS, back to OFF.
		    	RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
		    	
		    	switch (mode) {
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
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed;
		int entry = item.getItemId();
		
		// An id of -1 carries no list position, so the item is left to the default handling.
		if (entry != -1) {
			entry = listOffset + entry;
			
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneAllowed)
						setRingtone(entry, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					if (notificationAllowed)
						setRingtone(entry, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					if (alarmAllowed)
						setRingtone(entry, RingtoneManager.TYPE_ALARM);
					break;
				case 4: {
					if (shareAllowed) {
						Intent intent = null;

						if (playlist != null) {
							AudioItem selection = playlist.getItem(entry);

							if (selection != null) {
								String song = buildTrackLabel(selection);

								// A label built from an item with neither title nor uri matches
								// the empty label, so the station name is shared instead.
								if (song.equals(buildTrackLabel(null)))
									song = getString(R.string.listening_to, ActionBarHelper.getStationName(this, accentColor));

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, song);
							}
							else
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
						else
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

						if (intent != null)
							startActivity(intent);
					}
				}
					break;
				case 6:  // Track info
					if (playlist != null) {
						AudioItem selection = playlist.getItem(entry);

						if (selection != null) {
							selection.getSource().isLiveStream();
							pendingTrackItem = selection;
							// Showing dialog 3 makes onPrepareDialog start reading details for
							// pendingTrackItem.
							showDialog(3);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem selection = playlist.getItem(entry);

						// Only cacheable, non-live items are downloaded. With the cache service
						// bound the call is direct; otherwise the service is started with a
						// DOWNLOAD intent carrying the uri and the same autoplay flag as the
						// direct call (true here, false in group 12).
						if (selection != null && selection.isCacheable() && !selection.getSource().isLiveStream()) {
							if (audioCacheService != null)
								audioCacheService.download(selection.getUri(), false, true);
							else {
								Intent intent = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", selection.getUri());
								intent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem selection = playlist.getItem(entry);

						if (selection != null && selection.isCacheable() && !selection.getSource().isLiveStream()) {
							if (audioCacheService != null)
								audioCacheService.download(selection.getUri(), false, false);
							else {
								Intent intent = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", selection.getUri());
								intent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs a bound cache service; there is no intent fallback for it.
					if (playlist != null && audioCacheService != null) {
						AudioItem selection = playlist.getItem(entry);

						if (selection != null)
							audioCacheService.cancelDownload(selection.getUri());
					}
					break;
				case 14:
					playTrack(entry);
					break;
				case 15:
					playTrack(entry);
					break;
				case 16:
					// Pause acts only when the chosen entry is the current track of the playlist
					// the service is playing; auto-resume is switched off before the pause action
					// is sent.
					if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(entry)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case 17:
					if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(entry)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				case 18: {
					if (audioService != null && playlist != null) {
						boolean update = false;

						// When the entry is the track now loaded, its player is released as well
						// as its saved position set to 0; for other entries only the position is
						// reset, and that needs the cache service. The list is redrawn only if
						// something changed.
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(entry)) {
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							audioService.releasePlayer();
							update = true;

							if (audioCacheService != null)
								audioCacheService.setProgress(playlist.getItemUri(entry), 0);
						}
						else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(entry), 0);
							update = true;
						}

						if (update) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();

							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
				}
					break;
				case 19:
					if (playlist != null) {
						AudioItem selection = playlist.getItem(entry);

						if (selection != null) {
							// Deletion goes straight to a bound cache service, or else starts the
							// service with a DELETE intent for the uri.
							if (audioCacheService != null)
								audioCacheService.deleteItem(selection.getUri());
							else {
								Intent intent = new Intent("com.galravik.usascannerradio.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", selection.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}

			processed = true;
		}
		else
			processed = super.onContextItemSelected(item);

		return processed;
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid and
	 * the item is not a live stream; a toast names the first check that fails. Ringtones also need
	 * telephony, while notification and alarm sounds do not. The work is handed to
	 * SetRingtoneService, whose result broadcasts are received by ringtoneReceiver.
	 */
	private void setRingtone(int position, int type) {
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem selection = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
				
				if (selection != null) {
					if (selection.getSource().isLiveStream()) {
						// ringtoneTypeName throws for unknown types; every caller in this class
						// passes one of the three RingtoneManager constants.
						String temp = ringtoneTypeName(type);
		
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, temp), Toast.LENGTH_LONG).show();
					}
					else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
						Intent serviceIntent = new Intent(this, SetRingtoneService.class);
						serviceIntent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_ITEM", selection);
						serviceIntent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						serviceIntent.putExtra("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_TYPE", type);
						startService(serviceIntent);
					}
					else
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else {
			String temp = ringtoneTypeName(type);
			
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, temp), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 lets the inflated controls keep the id given in their own layout.
			stub.setInflatedId(-1);

			View inflated = stub.inflate();

			if (inflated == null)
				stub.setVisibility(View.GONE);
			else {
				TextView textView = (TextView)inflated.findViewById(R.id.track_title);

				if (textView != null) {
					// If the colour string cannot be parsed the exception is swallowed and the
					// title keeps its layout colour.
					try {
						textView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException iae) {
					}
				}
			}
		}
		
		// Buttons are looked up once and cached; updatePlayPauseButtons uses the same lazy lookup.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		
		if (stopButton == null)
			stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		
		if (accentColor == -1)
			accentColor = ActionBarHelper.getThemeId(this);
		
		ActionBar bar = getSupportActionBar();
		
		if (bar != null) {
			ActionBarHelper.configure(bar, false, themeHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, bar, accentColor);
		}
		
		ListView list = getListView();
		// Without this registration long presses on rows would not call onCreateContextMenu.
		registerForContextMenu(list);
		View background = findViewById(R.id.background_frosting);
		
		if (background != null)
			background.setBackgroundColor(0x7f333333);
		
		boolean trackInfoActive = false;
		
		// Keys read here match those written in onSaveInstanceState; the status text is put back
		// on screen at once.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoActive = pendingTrackItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		initialSyncPending = savedInstanceState == null;
		
		// When the manager is not loading, an expandable playlist is requested from storage,
		// accepting a saved copy up to one day old (24*60*60*1000 = 86,400,000 ms), or passing 0
		// when track details were open or being read. A non-expandable playlist is built now from
		// the resource arrays and bound to the list.
		if (!Radio97030_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio97030_track_types, R.array.Radio97030_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !trackInfoActive ? (24 * 60 * 60 * 1000L) : 0L);
			}
			else {
				playlist = new PlaylistBuilder(this)
									.setFolder("Radio97030/radio_playlist_468312_504518_97030")
									.setTracks(this, R.array.Radio97030_track_files, R.array.Radio97030_track_titles, R.array.Radio97030_track_descriptions,
											R.array.Radio97030_track_types)
									.setSource(PlaylistSource.AUTOMATIC)
                                    .setShuffleMode(getPlaybackOrder())
									.setRepeatMode(RepeatMode.OFF)
									.setOwner(getClass().getName())
									.build();
				bindListView(list);
			}
		}
		else {
			// While the manager is loading, a fresh start recomputes both flags from the resource
			// arrays; a restored start keeps the saved ones. The spinner is requested if the
			// manager is expanding.
			if (savedInstanceState == null)
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio97030_track_types, R.array.Radio97030_track_files);
			
			if (Radio97030_PlaylistManager.isExpanding(this))
				showProgressAction();
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		StartupHelper.init(this);
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		
		if (display != null)
			displayRotation = display.getRotation();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast relies on the menu being registered only for the list view, whose adapter views
		// supply this info type.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int entry = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(entry)) {
			AudioItem selection = playlist.getItem(entry);

			if (selection != null) {
				menu.setHeaderTitle(selection.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			if (ringtoneAllowed && hasTelephony())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			
			if (notificationAllowed)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			
			if (alarmAllowed)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);

			if (shareAllowed)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;
			case 3: {  // Progress while the track info is being read
				dialog = new ProgressDialog(this);
				((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
				((ProgressDialog)dialog).setIndeterminate(true);
				((ProgressDialog)dialog).setOnCancelListener(new LoadCancelListener(this));
			}
				break;
			case 2:  // Track info
				// Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
				// its scroll position.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
									.setTitle(R.string.track_info_dialog_title)
									.setView(trackInfoView)
									.setPositiveButton(android.R.string.ok, new DialogClickFlagReset(this))
									.setOnCancelListener(new DialogCancelFlagReset(this))
									.create();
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
		
		if (shareVisible) {
			MenuItem shareMenu = menu.findItem(R.id.share);
			
			if (shareMenu != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenu.getActionProvider();
				String HISTORY_FILE_NAME = "share_history.xml";
				
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName(HISTORY_FILE_NAME);
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);

			if (progressPending)
				showProgressAction();
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		
		
		// Cancelling stops a running detail read from finishing after the activity is gone.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		pendingTrackItem = null;
		audioService = null;
		
		// Clearing both drawables lets the background images be released with the activity.
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// A negative index is not played, but the click still reaches the default handler.
		int entry = listOffset + position;
		if (entry >= 0)
			playTrack(entry);
		
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				processed = true;
				break;
            case R.id.refresh: {
            	// The scroll position is saved first so bindListView can restore it when the
            	// expanded playlist arrives.
            	saveListState();
    			expandPlaylist();
				processed = true;
            }
                break;
			case R.id.share:
				startActivity(createShareIntent());
				processed = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaybackOrder(ShuffleMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaybackOrder(ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					processed = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					processed = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					processed = true;
				}
				break;
			case R.id.goto_current_track: {
				if (playlist != null && playlist.isValidIndex(playlist.getCurrentIndex())) {
					// The playlist index is turned back into a list position by subtracting
					// listOffset.
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					processed = true;
					break;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				processed = true;
			}
				break;
			default:
				break;
			}

        // Items not handled above go to ActionBarHelper and then to the default handling.
        if (!processed)
        	processed = ActionBarHelper.handleMenuItem(this, item);
    	
        if (!processed)
        	processed = super.onOptionsItemSelected(item);
    	
    	return processed;
	}
    
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Scroll position, player state and current track go to preferences so a later
		// bindListView can put the list back.
		saveListState();
		retainingInstance = false;
	}
	
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == 2) {
        	if (showingTrackInfo && trackInfoView != null) {
        		{
		        	TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
		    
		        	if (titleText != null) {
		        		if (trackInfoTitle != null && trackInfoTitle.length() > 0)
		        			titleText.setText(trackInfoTitle);
		        		else
		        			titleText.setText(getString(R.string.track_has_no_title));
		        	}
        		}
        		
        		{
		        	View heading = trackInfoView.findViewById(R.id.artist_heading);
		        	View line = trackInfoView.findViewById(R.id.artist_line);
		        	TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
		        	
		        	if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
		        		if (heading != null)
		        			heading.setVisibility(View.VISIBLE);
		        		if (line != null)
		        			line.setVisibility(View.VISIBLE);
		        		if (artistText != null) {
		        			artistText.setText(trackInfoArtist);
		        			artistText.setVisibility(View.VISIBLE);
		        		}
		        	}
		        	else {
		        		if (heading != null)
		        			heading.setVisibility(View.GONE);
		        		if (line != null)
		        			line.setVisibility(View.GONE);
		        		if (artistText != null)
		        			artistText.setVisibility(View.GONE);
		        	}
        		}
        		
        		{
        			View heading = trackInfoView.findViewById(R.id.album_heading);
        			View line = trackInfoView.findViewById(R.id.album_line);
        			TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
		        	
		        	if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
		        		if (heading != null)
		        			heading.setVisibility(View.VISIBLE);
		        		if (line != null)
		        			line.setVisibility(View.VISIBLE);
		        		if (albumText != null) {
		        			albumText.setText(trackInfoAlbum);
		        			albumText.setVisibility(View.VISIBLE);
		        		}
		        	}
		        	else {
		        		if (heading != null)
		        			heading.setVisibility(View.GONE);
		        		if (line != null)
		        			line.setVisibility(View.GONE);
		        		if (albumText != null)
		        			albumText.setVisibility(View.GONE);
		        	}
        		}
        		
        		{
		        	View heading = trackInfoView.findViewById(R.id.year_heading);
		        	View line = trackInfoView.findViewById(R.id.year_line);
		        	TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
		        	
		        	if (trackInfoYear != null && trackInfoYear.length() > 0) {
		        		if (heading != null)
		        			heading.setVisibility(View.VISIBLE);
		        		if (line != null)
		        			line.setVisibility(View.VISIBLE);
		        		if (yearText != null) {
		        			yearText.setText(trackInfoYear);
		        			yearText.setVisibility(View.VISIBLE);
		        		}
		        	}
		        	else {
		        		if (heading != null)
		        			heading.setVisibility(View.GONE);
		        		if (line != null)
		        			line.setVisibility(View.GONE);
		        		if (yearText != null)
		        			yearText.setVisibility(View.GONE);
		        	}
        		}
        		
        		{
		        	View heading = trackInfoView.findViewById(R.id.shoutcast_heading);
		        	View line = trackInfoView.findViewById(R.id.shoutcast_line);
		        	TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
		        	
		        	if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
		        		if (heading != null)
		        			heading.setVisibility(View.VISIBLE);
		        		if (line != null)
		        			line.setVisibility(View.VISIBLE);
		        		if (shoutcastText != null) {
		        			shoutcastText.setText(trackInfoShoutcast);
		        			shoutcastText.setVisibility(View.VISIBLE);
		        		}
		        	}
		        	else {
		        		if (heading != null)
		        			heading.setVisibility(View.GONE);
		        		if (line != null)
		        			line.setVisibility(View.GONE);
		        		if (shoutcastText != null)
		        			shoutcastText.setVisibility(View.GONE);
		        	}
        		}
        		
        		{
		        	View heading = trackInfoView.findViewById(R.id.description_heading);
		        	View line = trackInfoView.findViewById(R.id.description_line);
		        	TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
		        	
		        	if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
		        		if (heading != null)
		        			heading.setVisibility(View.VISIBLE);
		        		if (line != null)
		        			line.setVisibility(View.VISIBLE);
		        		if (descriptionText != null) {
		        			descriptionText.setText(trackInfoDescription);
		        			descriptionText.setVisibility(View.VISIBLE);
		        			
		        			// The scroll is posted so it runs after the current UI work, once the
		        			// newly set text is in the scroll view.
		        			ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
		        			
		        			if (scrollView != null)
		        				scrollView.post(new ScrollToLastPosition(this, scrollView));
		        		}
		        	}
		        	else {
		        		if (heading != null)
		        			heading.setVisibility(View.GONE);
		        		if (line != null)
		        			line.setVisibility(View.GONE);
		        		if (descriptionText != null)
		        			descriptionText.setVisibility(View.GONE);
		        	}
        		}
        	}
        }
        else if (id == 3) {
    		AudioItem item = pendingTrackItem;
    		
    		if (item != null) {
	    		// Live streams are read from their uri by StreamLoadTask; asset items are opened
	    		// from the app assets; anything else is read as a file from its uri.
	    		if (item.getSource().isLiveStream()) {
	    			pendingTrackItem = item;
	    			StreamInfoCallback callback = new StreamInfoCallback(this, item);
	    			StreamLoadTask task = new StreamLoadTask(callback);
	    			trackInfoTask = task;
	    			task.execute(item.getUri());
	    		}
	    		else {
	    			pendingTrackItem = item;
	    			TrackInfoCallback97030 callback = new TrackInfoCallback97030(this, item);

	    			if (item.isAsset()) {
	    				AssetLoadTask task = new AssetLoadTask(callback);
	    				trackInfoTask = task;

		    			try {
		    				AssetFileDescriptor afd;
		    				String fileName = item.getUri();
		    				// The playlist folder, or the fixed station folder when there is no
		    				// playlist, is put in front of the uri: folder "F" and uri "a.mp3"
		    				// open "F/a.mp3"; an empty folder leaves the uri as it is.
		    				String relativePath = playlist != null ? playlist.getFolder()
		    						: "Radio97030/radio_playlist_468312_504518_97030";

		    				if (relativePath != null && !"".equals(relativePath))
		    					fileName = relativePath + "/" + fileName;

		    				afd = getAssets().openFd(fileName);
		    				task.execute(afd);
		    			} catch (IOException e) {
		    				e.printStackTrace();
		    				trackInfoTask = null;
		    				pendingTrackItem = null;
		    				if (handler != null)
		    					handler.post(new ApplyTrackInfoTask(this, item));
		    			}
	    			}
	    			else {
	    				FileLoadTask task = new FileLoadTask(callback);
	    				trackInfoTask = task;
		    			task.execute(item.getUri());
	    			}
	    		}
    		}
    		else {
    			// No pending item means nothing to read, so an error toast is posted instead.
    			if (handler != null)
    				handler.post(new TrackInfoErrorToast(this));
    		}
        }
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean success = super.onPrepareOptionsMenu(menu);
		
		return success;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio97030_PlaylistManager.readStatus(this);
			
			if (status == PlaylistStatus.EXPANDED)
	            expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(24 * 60 * 60 * 1000L);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Held until onResume, when the list is ready to take it.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The flag is cleared again in onPause.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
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
		
		ActivityTracker.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), accentColor);
		sourceType = PodcastPreferences.loadDefaultPlayMode(this);
		
		// Skipped while a bind is already done or in progress, so repeated starts do not stack
		// bindings.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.galravik.usascannerradio.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.galravik.usascannerradio.broadcast.STATE_CHANGED");
			filter.addAction("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.galravik.usascannerradio.broadcast.POSITION_CHANGED");
			filter.addAction("com.galravik.usascannerradio.broadcast.TRACK_CHANGED");
			filter.addAction("com.galravik.usascannerradio.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver97030(this);
			
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.galravik.usascannerradio.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver97030(this);
			
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.galravik.usascannerradio.Radio97030.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.galravik.usascannerradio.Radio97030.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.galravik.usascannerradio.Radio97030.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.galravik.usascannerradio.Radio97030.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.galravik.usascannerradio.Radio97030.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver97030(this);
			
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
		
		refreshPlaybackUi();
    }

	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable && !Radio97030_PlaylistManager.isSaving(this))
			savePlaylist();
		
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		
		// Both flags are cleared so the next onStart binds again.
		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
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
		
		// With the title view cleared, the next refreshPlaybackUi rewrites the title from the
		// service.
		trackTitleView = null;
		seekBar = null;
		
		hideProgressAction();
		ActivityTracker.onStop(this);
	}
	
	/**
	 * Moves the playlist cursor, then asks the service to play that index with auto-resume off.
	 * Nothing is sent unless the adapter has an item at the position and the service is bound; if
	 * the service is not yet connected it is bound with the same intent.
	 */
	void playTrack(int position) {
		if (playlist != null)
			playlist.setCurrentIndex(position);
		
		AudioItem selection = (AudioItem)getListAdapter().getItem(position);
		
		if (selection != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX", position);
			startService(intent);
			// Cleared so refreshPlaybackUi rewrites the title for the new track.
			trackTitleView = null;
		
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else
				refreshPlaybackUi();
		}
	}
    
    /**
     * The text is also kept in statusText so onSaveInstanceState can save it.
     */
    void setTrackTitle(String title) {
		statusText = title;
		
    	if (trackTitleView == null)
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	
    	if (trackTitleView != null)
    		trackTitleView.setText(title);
    }

    /**
     * Builds a playlist with folder, modes and owner but no tracks, publishes it as the manager's
     * current playlist, then asks the manager to expand it from the resource arrays and save it as
     * "Radio97030_playlist.json". The spinner shows while this runs.
     */
    final void expandPlaylist() {
    	Intent serviceIntent = new Intent("com.galravik.usascannerradio.Radio97030.PlaylistManager.action.EXPAND", null, getApplicationContext(),
									Radio97030_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
									.setFolder("Radio97030/radio_playlist_468312_504518_97030")
									.setSource(PlaylistSource.AUTOMATIC)
								    .setShuffleMode(getPlaybackOrder())
									.setRepeatMode(RepeatMode.OFF)
									.setOwner(getClass().getName())
									.build();

		if (playlist != null) {
			Radio97030_PlaylistManager.setCurrentPlaylist(playlist);
			
			serviceIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILES_RES_ID", R.array.Radio97030_track_files);
			serviceIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio97030_track_titles);
			serviceIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio97030_track_descriptions);
			serviceIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio97030_track_types);
			serviceIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97030_playlist.json");
			serviceIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(serviceIntent);
			showProgressAction();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView list = getListView();
			bindListView(list);
		}
	}
	
	/**
	 * Prefers the local playlist's mode, then the service's, and defaults to SEQUENTIAL when
	 * neither exists.
	 */
	final ShuffleMode getPlaybackOrder() {
		ShuffleMode order = null;
		
		if (order == null) {
			if (playlist != null)
				order = playlist.getShuffleMode();
			else if (audioService != null)
				order = audioService.getShuffleMode();
			else
				order = ShuffleMode.SEQUENTIAL;
		}
		
		return order;
	}
	
	/**
	 * Applies the mode to the local playlist and to the service's playlist, which may be the same
	 * object, and stores it under PLAYLIST_MODE; the menu passes null for the message, so no toast
	 * appears.
	 */
	private void setPlaybackOrder(ShuffleMode order, String toast) {
		if (playlist != null)
			playlist.setShuffleMode(order);
		Playlist audioPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		
		if (audioPlaylist != null)
			audioPlaylist.setShuffleMode(order);
		
		SharedPreferences prefs = getSharedPreferences("com.galravik.usascannerradio.AudioActivity", Context.MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}
		
    	if (toast != null && toast.length() > 0)
    		showToast(toast);
	}

	/**
	 * Stores the first visible row and its top offset in pixels, which is negative when the row is
	 * partly scrolled off; e.g. row 5 at -20 is later restored by setSelectionFromTop(5, -20) in
	 * bindListView.
	 */
	private void saveListState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int listTop = (view == null) ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}

	/**
	 * Applied to the service and the local playlist, then stored under REPEAT_MODE in the same
	 * preference file as the shuffle mode.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
    	if (audioService != null)
    		audioService.setRepeatMode(mode);
    	
    	if (playlist != null)
    		playlist.setRepeatMode(mode);
    	
		SharedPreferences prefs = getSharedPreferences("com.galravik.usascannerradio.AudioActivity", Context.MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
    	if (toast != null && toast.length() > 0)
    		showToast(toast);
    }
	
	/**
	 * Empty or null text shows nothing.
	 */
	private void showToast(String string) {
		if (string != null && string.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			
			if (toast != null) {
				toast.setText(string);
				toast.show();
			}
		}
	}
	
	/**
	 * The playlist is published to the manager before the SAVE intent is sent, so it is in place
	 * when the service handles the request.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.galravik.usascannerradio.Radio97030.PlaylistManager.action.SAVE", null, this, Radio97030_PlaylistManager.class);
		intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97030_playlist.json");
		Radio97030_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Updates the controls only while the service plays this playlist. The title is written only
	 * when no title view is cached, so a title already set is not overwritten; a position of -1
	 * shows "0:00"; the position updater is scheduled one second ahead only while playing.
	 */
	final void refreshPlaybackUi() {
		AudioService service = audioService;
	
		if (service != null && isPlayingPlaylist()) {
			if (service.hasCurrentTrack()) {
				if (trackTitleView == null)
					setTrackTitle(service.getNowPlayingText());
				int current = service.getPosition();
				if (current != -1)
					setTimeText(TimeFormatter.format(current));
				else
					setTimeText("0:00");

				if (service.isPlaying() && timeCurrentView != null)
					timeCurrentView.postDelayed(positionUpdater, 1000L);
			}
			else
				setTimeText("0:00");
			
			updatePlayPauseButtons(service.isPlaying());
		}
	}
	
	final boolean isPlayingPlaylist() {
		// Compares playlists with isSameAs rather than by reference, so an equal list loaded again
		// still counts as the one playing.
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}
	
	void updatePlayPauseButtons(boolean playing) {
		// A playing service counts only if it is playing this playlist; then pause shows and play
		// hides, otherwise the reverse.
		playing = playing && isPlayingPlaylist();
		
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
        	playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        
        if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
        	pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
	}
	
	final void hideProgressAction() {
		// Also drops any pending request, so an options menu built later shows no spinner.
		if (refreshItem != null)
			refreshItem.setActionView(null);
		
		progressPending = false;
	}
	
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE reports
		// none.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	private String ringtoneTypeName(int type) {
		String temp;
		
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				temp = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				temp = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				temp = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return temp;
	}
	
	/**
	 * Prefers the service's now-playing text, skipping empty text and the no_track placeholder,
	 * plus a link's uri; without a current service track it uses the local current item's label; a
	 * label equal to the empty one falls back to the station name.
	 */
	private Intent createShareIntent() {
		String song = "";
		AudioService service = audioService;
		
		if (service != null && service.hasCurrentTrack()) {
			String title = service.getNowPlayingText();
			
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
				song = getString(R.string.listening_to, title);
			
			AudioItem item = service.getCurrentItem();
			
			if (item != null && item.isLink()) {
				if (song.length() > 0)
					song += " ";
				song += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			song = buildTrackLabel(playlist.getCurrentItem());
		}
		
		if (song.equals(buildTrackLabel(null)))
			song = getString(R.string.listening_to, ActionBarHelper.getStationName(this, accentColor));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, song);
		return intent;
	}
	
	/**
	 * When the refresh item does not exist yet, the request is remembered and onCreateOptionsMenu
	 * applies it.
	 */
	private void showProgressAction() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
			progressPending = true;
	}
	
	void setTimeText(String string) {
    	if (timeCurrentView == null)
    		timeCurrentView = (TextView)findViewById(R.id.time_current);
    	
    	if (timeCurrentView != null)
    		timeCurrentView.setText(string);
	}
	
	/**
	 * Asynchronous: the manager reports through broadcasts such as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED, which the receiver registered in onStart listens for.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.galravik.usascannerradio.Radio97030.PlaylistManager.action.LOAD", null, this, Radio97030_PlaylistManager.class);
		intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97030_playlist.json");
		intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Creates the adapter the first time and afterwards only swaps the playlist into it, then
	 * restores the saved scroll position (row 0, offset 0 when none is stored). On a fresh start
	 * it may begin playback, clearing initialSyncPending only once a playlist and the service are
	 * both available.
	 */
	void bindListView(ListView list) {
		if (list != null) {
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio97030));
			else {
				PlaylistAdapter audioAdapter = (PlaylistAdapter)getListAdapter();

				if (audioAdapter != null)
					audioAdapter.setPlaylist(playlist);
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				ListView listView = getListView();
				listView.setSelectionFromTop(listIndex, listTop);
			}

			if (initialSyncPending && playlist != null && audioService != null) {
				AudioService service = audioService;
				boolean sync = playlist.isSameAs(service.getPlaylist());

				// && binds tighter than ||: playback starts at track 0 when the service is idle,
				// or when it is stopped and holds a different playlist.
				if (service.isIdle() || service.isStopped() && !sync)
					playTrack(0);

				initialSyncPending = false;
			}
		}
	}
	
	/**
	 * Hands a newly arrived playlist to the service. If the service holds another object
	 * describing the same list, the new list's cursor is moved to the service's current item; if
	 * it holds an unrelated list, the method returns without handing anything over.
	 */
	static void syncPlaylist(Radio97030 activity, Playlist playlist) {
		AudioService service = activity.audioService;
		
		if (service != null && playlist != null) {
			Playlist serviceList = service.getPlaylist();
			
			if (serviceList != null) {
				Playlist.checkState();
				
				if (!serviceList.isSameInstance(activity.playlist)) {
					if (!serviceList.isSameAs(playlist))
						return;
					
					int pos = serviceList.getCurrentIndex();

					// The service list's index is trusted only when its item there matches the
					// service's current item; otherwise the item is searched for in the new list,
					// first as an object and then by uri. E.g. the service list says 3 but its
					// current item sits at 5 in the new list, so 5 is used.
					if (pos == -1 || !AudioItem.isSame(serviceList.getItem(pos), service.getCurrentItem())) {
						AudioItem serviceItem = service.getCurrentItem();
						
						if (serviceItem != null) {
							pos = playlist.indexOf(serviceItem);
							
							if (pos == -1)
								pos = playlist.indexOfUri(serviceItem.getUri());
						}
						else
							pos = -1;
					}
					
					if (playlist.isValidIndex(pos))
						playlist.setCurrentIndex(pos);
				}
				
				// The player state is copied even when the service already holds the activity's
				// own playlist object.
				playlist.setPlayerState(service.getState());
			}
			
			// A service with no playlist of its own still receives this one.
			service.setPlaylist(playlist);
			service.updatePlaylist();
		}
	}

	static boolean showsTime() { return true; }
	static RepeatMode getRepeatMode() { return RepeatMode.OFF; }
	static boolean showsCacheStatus() { return false; }
	/**
	 * The static helpers below give fixed answers for this station, or reset one field and return
	 * the value it was reset to.
	 */
	static void startTimeBlinking(Radio97030 r) { if (r.progressTimer != null) r.progressTimer.start(); }
	static boolean clearInitialLoad(Radio97030 r) { r.initialSyncPending = false; return false; }
	static PendingRequest clearPendingRequest(Radio97030 r) { r.syncTask = null; return null; }
	static AudioItem clearTrackInfoItem(Radio97030 r) { r.pendingTrackItem = null; return null; }
	static TrackInfoTask clearInfoTask(Radio97030 r) { r.trackInfoTask = null; return null; }
	static int clearTrackInfoScrollY(Radio97030 r) { r.trackInfoScrollY = 0; return 0; }
}
