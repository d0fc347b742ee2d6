/*
 * Runs a station's playlist screen: a list of tracks with transport controls, a context menu per
 * track, and share, refresh, shuffle and repeat actions. Playback is delegated to AudioService,
 * which is bound in onStart and unbound in onStop, with three broadcast receivers registered and
 * removed over the same span. The playlist is either built at once from four resource arrays or,
 * when Playlist.isExpandable says so, loaded, expanded and saved through
 * Radio97029_PlaylistManager, with results arriving as broadcasts. Track details load in the
 * background behind progress dialog 3 and are shown in dialog 2. List position, track info text
 * and refresh flags survive recreation through the instance bundle and the activity preferences.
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
import java.util.concurrent.TimeUnit;

public class Radio97029 extends SherlockListActivity implements View.OnClickListener {
	static private boolean defaultEnabled = true;
	/**
	 * Shared by every instance of this activity; onCreate uses it only to look up the
	 * "button_grid" resource id for the action bar.
	 */
	static private ThemeHelper themeHelper = new ThemeHelper();
	// Theme used for the action bar and the share text; -1 until it has been read.
	int themeId = -1;
	/**
	 * Reloaded from PodcastPreferences in each onStart, so changes made elsewhere apply when the
	 * screen returns.
	 */
	private PlaybackSource playbackSource = PlaybackSource.STREAM;
	/**
	 * The list shown here; null until it is built in onCreate or loaded by the playlist manager.
	 * The same object can be handed to the audio service by playTrack, onClick and
	 * attachToService.
	 */
	Playlist playlist;
	/**
	 * Created lazily in showToast and reused, so each new shuffle or repeat message reuses the one
	 * toast.
	 */
	private Toast toast = null;
	/**
	 * Last text passed to setTrackTitle; saved as "StatusText" and put back on the title view in
	 * onCreate.
	 */
	String statusText;
	/**
	 * Set only when onCreateOptionsMenu keeps the refresh item, and null otherwise;
	 * showRefreshProgress falls back to progressWhenReady while it is null.
	 */
	private MenuItem refreshMenuItem;
	boolean serviceBound = false;
	/**
	 * Set whenever bindService is called here. onStop unbinds if either this or serviceBound is
	 * set, so a bind that has not connected yet is released too; both are cleared there.
	 */
	private boolean bindRequested = false;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * True while the track info dialog is meant to be shown; saved and restored, and when set at
	 * creation onCreate loads the playlist with a maximum age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the track info dialog, read from its scroll view in onSaveInstanceState
	 * and reset by clearTrackInfoScrollY.
	 */
	int trackInfoScrollY;
	private TextView trackTitleView;
	TextView currentTimeView;
	private ImageView albumArtView;
	/**
	 * Null until the service connection supplies it and again after onDestroy, so the methods here
	 * test it before use.
	 */
	AudioService audioService;
	private AudioServiceReceiver97029 audioReceiver;
	private SetRingtoneReceiver97029 ringtoneReceiver;
    /**
     * The ringtone, notification and alarm flags each gate both adding the matching context menu
     * entry and acting on it in onContextItemSelected.
     */
    private boolean ringtoneAllowed = false;
    /**
     * Item whose details are being fetched; it is set before showDialog(3), saved as
     * "GettingTrackInfo", and cleared when an asset cannot be opened.
     */
    AudioItem trackInfoItem;
    /**
     * The six trackInfo strings fill dialog 2 in onPrepareDialog, where a null or empty one hides
     * its heading, divider and text; all six go into the instance bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;

	private boolean shareAllowed = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item, so the ShareActionProvider is never
	 * set up.
	 */
	private boolean shareMenuEnabled = false;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTask97029 cacheSyncTask;
	boolean cacheReady;
	/**
	 * When non-null, download, cancel, progress and delete requests call it directly; otherwise
	 * most of them go out as intents to AudioCacheService.
	 */
	AudioCacheService cacheService;
	private PlaylistManagerReceiver97029 playlistReceiver;
	/**
	 * True when Playlist.isExpandable reports the resource arrays need expanding; then the
	 * playlist comes from the manager service, is saved in onStop and re-checked in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Built while the activity is constructed on the main thread, so posted tasks run there after
	 * the current callback, here after onPrepareDialog returns.
	 */
	private final Handler uiHandler = new Handler();
	// Keys for the saved instance state and the preferences.
	private static final String CURRENT_TRACK_INDEX = "currentTrack";
	
	private static final String LIST_STATE = "listState";
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_TOP = "listTop";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYER_STATE = "playerState";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	
	
	/**
	 * Display rotation captured at the end of onCreate; -1 if no display was returned.
	 */
	private int rotation = -1;
    private ServiceConnection playerConnection = new AudioServiceConnection97029(this);
    private ServiceConnection playlistConnection = new CacheServiceConnection97029(this);
    /**
     * The running metadata load started in onPrepareDialog; cancelled and cleared in onDestroy.
     */
    TrackInfoTask fetchTask;
	/**
	 * Started through startTimeBlinking.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable97029(this));
	/**
	 * Posted one second ahead by updatePlaybackUi while the service is playing this playlist.
	 */
	Runnable progressRunnable = new LegacyPlaybackProgressTask(this);
	/**
	 * Added to list positions to get playlist indexes and subtracted to go back; with an offset of
	 * 2, row 0 is playlist index 2.
	 */
	private int listOffset;
    private View trackInfoView;

	
	SeekBar seekBar;
	/**
	 * True only when onCreate ran without saved state. refreshList may start track 0 once and then
	 * clears it; clearInitialLoad also clears it.
	 */
	boolean initialLoad;
	/**
	 * A request to show refresh progress made before the refresh item existed; onCreateOptionsMenu
	 * honours it and it is saved across recreation.
	 */
	private boolean progressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; set from playlistExpandable in
	 * onCreate.
	 */
	private boolean refreshNeeded;
	boolean alternateFlag = false;	
	PendingRequest setListAdapterTask;
	
	/**
	 * List view state from onRestoreInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable listState;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean configRetained;
	
	// Builds the "listening to" text for an item: its title, the year, album and artist in parentheses, 
	// and the URI where the item asks for it.
	private String getListeningToText(AudioItem item) {
		String result;
		if (item != null) {
			String activity = item.getTitle();
			if (activity != null && activity.length() > 0) {
				boolean haveTitle;
				boolean haveAlbum;
				boolean haveArtist;
				// The local named title holds the year, so the year comes first inside the
				// parentheses, then the album, then the artist, each separated by a comma.
				String title = item.getYear();
				String album = item.getAlbum();
				String artist = item.getArtist();
				haveTitle = title != null && title.length() > 0;
				haveAlbum = album != null && album.length() > 0;
				haveArtist = artist != null && artist.length() > 0;
				// Example: title "Station", year "1999", artist "A" and no album give "Station (1999,
				// A)".
				if (haveTitle || haveAlbum || haveArtist) {
					activity += " (";
					if (haveTitle) {
						activity += title;
						if (haveAlbum) {
							activity += ", " + album;
						}
						if (haveArtist) {
							activity += ", " + artist;
						}
					} else if (haveAlbum) {
						activity += album;
						if (haveArtist) {
							activity += ", " + artist;
						}
					} else if (haveArtist) {
						activity += artist;
					}
					activity += ")";
				}
				// The URI follows after a space, even when only the title comes before it.
				if (item.isLink()) {
					if (activity.length() > 0) {
						activity += " ";
					}
					activity += item.getUri();
				}
			} else {
				// Without a title, fall back to the URI.
				String suffix;
				String title = item.getUri();
				if (title != null && title.length() > 0) {
					suffix = item.getUri();
				} else {
					suffix = "";
				}
				activity = suffix;
			}
			result = activity;
		} else {
			result = "";
		}
		// A null item yields the listening_to string with an empty argument; callers compare
		// against that value to detect that there was nothing to describe.
		return getString(R.string.listening_to, result);
	}
	
	// Asks the SetRingtoneService to use the item at the given index as a ringtone, notification or alarm sound.
	private void setItemAsSound(int index, int soundType) {
		// Every refusal ends with a long toast and no service call; refusals for missing storage
		// and live streams name the sound type.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				// An out-of-range index gives a null item, which leads to the could-not-get-item
				// message instead of an exception.
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				} else {
					item = null;
				}
				if (item != null) {
					// A live stream cannot become a sound, whatever the type; soundType must be
					// one of the three RingtoneManager types, or getSoundTypeName throws.
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The item, the playlist folder and the type go to SetRingtoneService; the
						// RINGTONE_SET or ERROR broadcast that follows reaches ringtoneReceiver,
						// which onStart registers.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * @return true unless the device reports that it has no phone radio.
	 */
	private boolean hasPhoneService() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service counts as having a phone, so only an explicit
		// PHONE_TYPE_NONE gives false; that hides the ringtone entry in onCreateContextMenu and
		// blocks TYPE_RINGTONE in setItemAsSound.
		boolean result = telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return result;
	}
	
	/**
	 * Create the Intent used to share what we are listening to.
	 * @return the Intent to use for sharing.
	 */
	private Intent createShareIntent() {
		String intentText = "";
		// Prefers the service's now-playing text, but skips it when it is empty or equals the
		// no_track placeholder; a link item's URI is still appended after a space.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String status = audioService.getNowPlayingText();
			if (status != null && status.length() > 0 && !status.equals(getString(R.string.no_track))) {
				intentText = getString(R.string.listening_to, status);
			}
			AudioItem nowPlaying = audioService.getCurrentItem();
			if (nowPlaying != null && nowPlaying.isLink()) {
				if (intentText.length() > 0) {
					intentText += " ";
				}
				intentText += nowPlaying.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem nowPlaying = playlist.getCurrentItem();
			intentText = getListeningToText(nowPlaying);
		}
		// With nothing to describe, share the station name instead.
		String shareText = intentText.equals(getListeningToText(null))
				? getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeId)) : intentText;
		// Used both by the ShareActionProvider set up in onCreateOptionsMenu and by the share
		// options item.
		Intent result = new Intent(Intent.ACTION_SEND);
		result.setType("text/plain");
		result.putExtra(Intent.EXTRA_TEXT, shareText);
		return result;
	}
	
	/**
	 * Start the playlist manager service and load the playlist.
	 * @param cacheTime the maximum age of a saved playlist that may be used.
	 */
	private void loadPlaylist(long cacheTime) {
		// The manager reads the named JSON file, the same one savePlaylist and expandPlaylist
		// write. onCreate passes one day or 0 as the maximum age, and onRestart passes
		// TimeUnit.DAYS.toMillis(1).
		Intent playlistIntent = new Intent("com.galravik.usascannerradio.Radio97029.PlaylistManager.action.LOAD", null, this, Radio97029_PlaylistManager.class);
		playlistIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97029_playlist.json");
		playlistIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheTime);
		// The result comes back through the PlaylistManagerReceiver.
		startService(playlistIntent);
	}
	
	/**
	 * Creates the adapter on the first call and otherwise swaps in the current playlist, then
	 * scrolls to the row and offset that saveListPosition stored, defaulting to row 0 at offset 0.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio97029));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restore the saved list position.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int currentIndex = prefs.getInt(LIST_INDEX, 0);
				int currentTop = prefs.getInt(LIST_TOP, 0);
				ListView list = getListView();
				list.setSelectionFromTop(currentIndex, currentTop);
			}
			// Runs only on a fresh start with a connected service: track 0 is started when the
			// service is idle, or is stopped while holding a different playlist. A paused or
			// playing session is left alone, and initialLoad is cleared either way, so this
			// happens at most once. If the service is not connected yet, the flag stays set for a
			// later call.
			if (initialLoad && playlist != null && audioService != null) {
				boolean isActivePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !isActivePlaylist)) {
					playTrack(0);
				}
				initialLoad = false;
			}
		}
	}

	// True when the cache service has a local file for the given URI.
	boolean isCachedLocally(String uri) {
		// Needs a connected cache service and a non-empty URI; the file existing at the path the
		// service gives for that URI decides the result.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}

	///////////////////////////////////////////////////////////////////
	// UI interaction code.
	///////////////////////////////////////////////////////////////////
	
	private void applyShuffleMode(ShuffleMode shuffle, String toastMessage) {
		if (playlist != null) {
			playlist.setShuffleMode(shuffle);
		}
		Playlist currentPlaylist = null;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		}
		if (currentPlaylist != null) {
			currentPlaylist.setShuffleMode(shuffle);
		}
		SharedPreferences prefs = getSharedPreferences("com.galravik.usascannerradio.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffle.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Unlike shuffle, repeat is set on the service itself and on the shown playlist, then stored
	 * under REPEAT_MODE by enum name.
	 */
	private void applyRepeatMode(RepeatMode repeat, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeat);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeat);
		}
		SharedPreferences prefs = getSharedPreferences("com.galravik.usascannerradio.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeat.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	
	// Called by the shuffle and repeat mode change methods whenever the user wants us to show a change.
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				// Create once and reuse.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	// Shows the pause button while this playlist is playing, the play button otherwise.
	void updatePlayPauseButtons(boolean playing) {
		// With another playlist playing, the play button stays visible; pressing it makes onClick
		// hand this playlist to the service.
		boolean showPause = playing && isPlayingThisPlaylist();
		// Buttons are looked up on first use and cached; a layout without them is skipped quietly.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Hands the playlist to the audio service and starts playing the track at the given index.
	void playTrack(int index) {
		if (playlist != null) {
			// The index is stored on the playlist even if the service is not connected or the row
			// is missing.
			playlist.setCurrentIndex(index);
		}
		// Both an adapter row at the index and a connected service are needed; otherwise no play
		// command is sent.
		if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);
			// The start command carries the index in TRACK_INDEX; binding is separate and only
			// keeps a connection for the screen.
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX", index);
			startService(playIntent);
			// Clearing the cached title view makes updatePlaybackUi set the title again from the
			// service's now-playing text.
			trackTitleView = null;
			// Without a binding, a new bind is requested and bindRequested is set so onStop
			// releases it; with one, the controls are refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(playIntent, playerConnection, BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}
	
	/**
	 * The view is looked up on first use; without it the text is dropped.
	 */
	void setCurrentTimeText(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	// The display name of a sound type, used in messages about setting it.
	private String getSoundTypeName(int soundType) {
		// Only the three RingtoneManager types are accepted; any other value throws
		// IllegalArgumentException. The callers here pass only those three.
		String result;
		switch (soundType) {
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return result;
	}

	void setTrackTitle(String message) {
		// The text is kept in statusText even when the view is missing, so onSaveInstanceState can
		// still save it.
		statusText = message;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(message);
		}
	}

	// Hands the new playlist to the audio service, keeping the track that is playing selected.
	void attachToService(Playlist newPlaylist) {
		// Does nothing without a connected service or a new playlist.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.checkState();
				// When the service already holds the activity's own playlist object, index
				// matching is skipped and only the player state is copied.
				if (!oldPlaylist.isSameInstance(playlist)) {
					// A service playlist whose content differs from newPlaylist is kept: the
					// method returns without replacing it, leaving that other playback running.
					if (!oldPlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int currentIndex = oldPlaylist.getCurrentIndex();
					// The old index is reused only when it points at the item the service reports
					// as current. Otherwise the current item is searched in newPlaylist, first
					// with indexOf and then by URI. For example, if the old index is 4 but the
					// item now sits at 6 in the new list, indexOf gives 6.
					if (currentIndex == -1 || !AudioItem.isSame(oldPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// A result of -1 or out of range leaves newPlaylist's own current index
					// untouched.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// With no old playlist, the new one is installed without any matching or state copy.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}
	
	///////////////////////////////////////////////////////////////////
	// Task routine code.
	///////////////////////////////////////////////////////////////////
	
	// Rebuilds the playlist from the resource arrays and saves it afterwards.
	final void expandPlaylist() {
		// The application context is used for this intent, unlike the other manager intents here.
		Intent intent = new Intent("com.galravik.usascannerradio.Radio97029.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio97029_PlaylistManager.class);
		// Built without setTracks, unlike in onCreate; the four resource array ids go to the
		// manager, which fills the playlist and saves it because SAVE_AFTER_EXPANDING is true.
		Playlist track = new PlaylistBuilder(this).setFolder("Radio97029/radio_playlist_468312_504518_97029").setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (track != null) {
			// The playlist object travels through the manager's static setter, because the intent
			// carries only ids and the file name.
			Radio97029_PlaylistManager.setCurrentPlaylist(track);
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILES_RES_ID", R.array.Radio97029_track_files);
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio97029_track_titles);
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio97029_track_descriptions);
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio97029_track_types);
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97029_playlist.json");
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The indicator stays until hideRefreshProgress runs, which onStop also calls.
			showRefreshProgress();
		} else {
			// If the builder returns null, the list is refreshed with whatever playlist is
			// current, after a long toast.
			int message = R.string.unable_to_expand_playlist;
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Takes the mode from the shown playlist, then from the service, and uses SEQUENTIAL when
	 * neither exists.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode result = null;
		if (result == null) {
			if (playlist != null) {
				result = playlist.getShuffleMode();
			} else if (audioService != null) {
				result = audioService.getShuffleMode();
			} else {
				result = ShuffleMode.SEQUENTIAL;
			}
		}
		return result;
	}

	private void saveListPosition() {
		// Stores the first visible row and its pixel offset, which refreshList restores with
		// setSelectionFromTop; for example, row 12 scrolled up by 30 pixels is stored as index 12,
		// top -30. The player state and current index are stored too.
		int currentIndex = getListView().getFirstVisiblePosition();
		View listItem = getListView().getChildAt(0);
		int currentTop = (listItem == null) ? 0 : listItem.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX, currentIndex);
				editor.putInt(LIST_TOP, currentTop);
				if (playlist != null) {
					editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK_INDEX, playlist.getCurrentIndex());
				}
				// commit writes before returning, so the position is stored by the time onPause
				// continues.
				editor.commit();
			}
		}
	}

	final boolean isPlayingThisPlaylist() {
		// Needs a connected service and a playlist for which isSameAs holds against the service's
		// playlist; it decides button visibility, UI refreshes, and whether previous and next go
		// to the service.
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	// Shows a progress indicator on the refresh action, or remembers to do so once the menu exists.
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			// onCreateOptionsMenu checks this flag once it finds the refresh item and calls back
			// here.
			progressWhenReady = true;
		}
	}

	/**
	 * Clears both the indicator and any deferred request, so a later menu build does not show
	 * progress.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}
	
	final void updatePlaybackUi() {
		// Only acts when the service holds this playlist, so another playlist's progress is never
		// shown here.
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is set only when the cached view is null, as after playTrack or onStop
				// cleared it; otherwise the current text is kept.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				// A position of -1 shows 0:00; otherwise TimeFormatter formats the position.
				if (position != -1) {
					setCurrentTimeText(TimeFormatter.format(position));
				} else {
					setCurrentTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					// Schedules the next update of the current time.
					if (currentTimeView != null) {
						// The repeat is posted on the time view, so nothing is scheduled while
						// that view is missing.
						currentTimeView.postDelayed(progressRunnable, 1000);
					}
				}
			} else {
				setCurrentTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	final void savePlaylist() {
		// The manager writes to the same JSON file that loadPlaylist reads; onStop calls this for
		// expandable playlists unless a save is already under way.
		Intent saveIntent = new Intent("com.galravik.usascannerradio.Radio97029.PlaylistManager.action.SAVE", null, this, Radio97029_PlaylistManager.class);
		saveIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97029_playlist.json");
		// As in expandPlaylist, the playlist object goes through the static setter before the
		// intent is sent.
		Radio97029_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tracker hears about the back press before super runs.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
    }

	@Override
	public void onClick(View button) {
		// Dispatches by view id; a null view is ignored, and unknown ids do nothing.
		if (button != null) {
			int viewId = button.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					// Play hands this playlist to the service first, so pressing it switches the
					// service to this list. The index sent is the playlist's current index, or 0
					// without a playlist, and PLAYER_TYPE 3 is the same value onStart sends.
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int currentId;
					if (playlist != null) {
						currentId = playlist.getCurrentIndex();
					} else {
						currentId = 0;
					}
					playIntent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX", currentId);
					playIntent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
					startService(playIntent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					// Pause and stop go to the service whatever playlist it holds.
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (viewId == R.id.prev) {
				// When the service plays this playlist, previous and next go to the service;
				// otherwise only the selection moves and the list is redrawn.
				if (isPlayingThisPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else {
					if (playlist != null) {
						// Not playing this playlist: only move its selection.
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}				
				}
			} else if (viewId == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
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
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two modes and confirms the change with a toast.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					applyShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					applyShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a
				// playlist it counts as OFF, so the first press picks ONE_TRACK.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
					case OFF:
						applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ALL_TRACKS:
						applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					case ONE_TRACK:
						applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * @param item The selected context menu item; its group tells the action.
	 * @return true if the action was handled here.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		int id = item.getItemId();
		// Item ids hold the list position given in onCreateContextMenu; adding listOffset turns
		// that into a playlist index. An id of -1 goes straight to super.
		if (id != -1) {
			id += listOffset;
			switch (item.getGroupId()) {
				case 1:
					// Ringtone.
					if (ringtoneAllowed) {
						setItemAsSound(id, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					// Notification sound.
					if (notificationAllowed) {
						setItemAsSound(id, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					// Alarm sound.
					if (alarmAllowed) {
						setItemAsSound(id, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					// Share.
					if (shareAllowed) {
						Intent share = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(id);
							if (audioItem != null) {
								String intentText = getListeningToText(audioItem);
								// Same fallback as createShareIntent: an item with neither title
								// nor URI gives the empty text, which is replaced by the station
								// name.
								if (intentText.equals(getListeningToText(null))) {
									intentText = getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeId));
								}
								share = new Intent(Intent.ACTION_SEND);
								share.setType("text/plain");
								share.putExtra(Intent.EXTRA_TEXT, intentText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (share != null) {
							startActivity(share);
						}
					}
					break;
				case 6:
					// Track info.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null) {
							audioItem.getSource().isLiveStream();
							// Only records the item; onPrepareDialog for dialog 3 starts the load.
							trackInfoItem = audioItem;
							showDialog(3);
						}
					}
					break;
				case 11:
					// Download and play.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(id);
						// Only cacheable items that are not live streams are downloaded. A
						// connected cache service is called directly; otherwise a DOWNLOAD intent
						// goes to AudioCacheService, with AUTOPLAY true here and false in the
						// background case.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent asyncIntent = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								asyncIntent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", audioItem.getUri());
								asyncIntent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", true);
								startService(asyncIntent);
							}
						}
					}
					break;
				case 12:
					// Download in the background.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent asyncIntent = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								asyncIntent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", audioItem.getUri());
								asyncIntent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", false);
								startService(asyncIntent);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs a connected cache service; there is no intent fallback.
					if (playlist != null && cacheService != null) {
						AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					// Groups 14 and 15 both play the chosen index.
					playTrack(id);
					break;
				case 15:
					playTrack(id);
					break;
				case 16:
					// Pause the selected track if it is the one playing.
					if (audioService != null && playlist != null) {
						boolean currentlyPlaying = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
						if (currentlyPlaying) {
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(pause);
						}
					}
					break;
				case 17:
					// Stop the selected track if it is the one playing.
					if (audioService != null && playlist != null) {
						boolean currentlyPlaying = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
						if (currentlyPlaying) {
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stop);
						}
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						boolean changed;
						// Resets the stored progress of the item to 0. If it is the playing item,
						// the player is released first. The list is redrawn only when something
						// changed.
						boolean currentlyPlaying = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
						if (currentlyPlaying) {
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							audioService.releasePlayer();
							if (cacheService != null) {
								cacheService.setProgress(playlist.getItemUri(id), 0);
							}
							changed = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(id), 0);
							changed = true;
						} else {
							changed = false;
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					// Delete the cached copy.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null) {
							// Deletes directly through a connected cache service, otherwise
							// through a DELETE intent.
							if (cacheService != null) {
								cacheService.deleteItem(audioItem.getUri());
							} else {
								Intent asyncIntent = new Intent("com.galravik.usascannerradio.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								asyncIntent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", audioItem.getUri());
								startService(asyncIntent);
							}
						}
					}
					break;
				default:
					// Unknown groups return super's answer directly instead of true.
					return super.onContextItemSelected(item);
			}
			// Every group handled above reports true, even when a guard skipped the action.
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// The controls come from a ViewStub in audio_list that is inflated with radio_controls.
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// View.NO_ID, so the inflated controls keep the ids from their own layout, which the
			// findViewById calls below rely on.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView timeText = (TextView) inflated.findViewById(R.id.track_title);
				if (timeText != null) {
					// If the colour string is rejected, the title keeps its layout colour.
					try {
						timeText.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		// Only play, pause and stop get this activity as click listener here.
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

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId((Context) this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}
		// logRestore is set when a track info load was pending or the dialog was showing; either
		// case makes the playlist load below use a maximum age of 0.
		boolean logRestore = false;
		if (savedInstance != null) {
			// Without this flag the track info dialog cannot be restored.
			showingTrackInfo = savedInstance.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstance.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				logRestore = true;
			} else {
				logRestore = showingTrackInfo;
			}
			trackInfoTitle = savedInstance.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstance.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstance.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstance.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstance.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstance.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstance.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstance.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstance.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			refreshNeeded = savedInstance.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstance.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		// A recreation keeps the current session, so the automatic start in refreshList is limited
		// to first launches.
		initialLoad = savedInstance == null;
		// If the manager is already loading, no second load starts: a fresh start only decides
		// whether refresh is offered, and progress is shown while an expansion runs.
		if (!Radio97029_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio97029_track_types, R.array.Radio97029_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				// Example: a normal launch passes 86400000 ms, one day, and a restore during track
				// info passes 0.
				loadPlaylist(!showingTrackInfo && !logRestore ? 86400000 : 0);
			} else {
				// A playlist that does not need expanding is built at once from the four resource
				// arrays and shown without waiting for the manager.
				playlist = new PlaylistBuilder(this).setFolder("Radio97029/radio_playlist_468312_504518_97029").setTracks(this, R.array.Radio97029_track_files, R.array.Radio97029_track_titles, R.array.Radio97029_track_descriptions, R.array.Radio97029_track_types).setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			if (savedInstance == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio97029_track_types, R.array.Radio97029_track_files);
				refreshNeeded = playlistExpandable;
			}
			if (Radio97029_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// The volume keys then change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		StartupHelper.init(this);
        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
                rotation = display.getRotation();
        }
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
        // The item id is the list position, not the playlist index; onContextItemSelected adds
        // listOffset again. A valid index with a null item still gets the sound and share entries
        // under the generic title, but no info entry, and the ringtone entry also needs a phone
        // radio.
        AdapterView.AdapterContextMenuInfo contextItemInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int id = contextItemInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(id)) {
			AudioItem item = playlist.getItem(id);
			if (item != null) {
        		menu.setHeaderTitle(item.getTitle());
        		menu.add(6, contextItemInfo.position, 0, R.string.audio_context_menu_track_info);
        	} else {
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
        	if (ringtoneAllowed && hasPhoneService()) {
        		menu.add(1, contextItemInfo.position, 0, R.string.audio_context_menu_ringtone);
        	}
        	if (notificationAllowed) {
        		menu.add(2, contextItemInfo.position, 0, R.string.audio_context_menu_notification_sound);
        	}
        	if (alarmAllowed) {
        		menu.add(3, contextItemInfo.position, 0, R.string.audio_context_menu_alarm_sound);
        	}
        	if (shareAllowed) {
        		menu.add(4, contextItemInfo.position, 0, R.string.audio_context_menu_share);
        	}
         }
	}

	/**
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		// Dialog 0 comes from DialogFactory, 2 shows the track info and 3 is the progress shown
		// while loading; the content of dialog 2 is filled in onPrepareDialog.
		switch (id) {
			case 0:
				result = DialogFactory.create(this);
				break;
			case 2:
				{
					// Track info dialog.
					LayoutInflater inflater = LayoutInflater.from(this);
		            // The inflated view is kept so onPrepareDialog and onSaveInstanceState can
		            // reach its fields and scroll view.
		            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			        result = new AlertDialog.Builder(this)
			        .setTitle(R.string.track_info_dialog_title)
			        .setView(trackInfoView)
			        .setPositiveButton(android.R.string.ok, new LegacyDialogClickFlagReset(this))
	 				.setOnCancelListener(new LegacyDialogCancelFlagReset(this))
	 				.create();					
				}
				break;
			case 3:
				{
					// Shown while the track info is fetched.
					ProgressDialog progress = new ProgressDialog(this);
					result = progress;
					progress.setMessage(getString(R.string.getting_track_info));
					progress.setIndeterminate(true);
					progress.setOnCancelListener(new LegacyLoadCancelListener(this));
				}
				break;
			default:
				 result = super.onCreateDialog(id);
				break;
		}
		return result;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
       MenuInflater menuInflater = getSupportMenuInflater();
       menuInflater.inflate(R.menu.radio_list_options_menu, menu);
       // The share provider gets a history file and the share intent built right now, so it
       // describes whatever is playing when the menu is created.
       if (shareMenuEnabled) {
           MenuItem shareMenuItem = menu.findItem(R.id.share);
           if (shareMenuItem != null) {
               ShareActionProvider actionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
               if (actionProvider != null) {
                   actionProvider.setShareHistoryFileName("share_history.xml");
                   actionProvider.setShareIntent(createShareIntent());
               }
           }
       } else {
           menu.removeItem(R.id.share);
       }
		// The default menu is added after the station menu, so its items follow.
		menuInflater.inflate(R.menu.default_options_menu, menu);
		// refreshMenuItem is captured here for showRefreshProgress, and a deferred progress
		// request is applied at once.
		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			menu.removeItem(R.id.refresh);
			refreshMenuItem = null;
		}
		return super.onCreateOptionsMenu(menu);
	}
	
    @Override
    protected void onDestroy() {
    	ActivityTracker.onDestroy(this);
		super.onDestroy();
		// The task is cancelled after super.onDestroy, and the service, item and album art
		// references are dropped.
		if (fetchTask != null) {
    		fetchTask.cancel(true);
    		fetchTask = null;
    	}
    	trackInfoItem = null;
		audioService = null;
    	if (albumArtView != null) {
    		albumArtView.setImageDrawable(null);
    		albumArtView.setBackgroundDrawable(null);
    		albumArtView = null;
    	}
    }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position plus listOffset gives the playlist index; a negative result is ignored, but
		// super is still called.
		int listIndex = position + listOffset;
		if (listIndex >= 0) {
			playTrack(listIndex);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shuffle items leave consumed false, so they still go on to ActionBarHelper and super
		// after the mode is applied.
		boolean consumed = false;
		switch (item.getItemId()) {
			case R.id.refresh:
				// The position is saved before expanding so refreshList can restore it when the
				// new list arrives.
				saveListPosition();
				expandPlaylist();
				consumed = true;
				break;
			case R.id.shuffle_mode_on:
				applyShuffleMode(ShuffleMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				applyShuffleMode(ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.OFF, null);
					consumed = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ONE_TRACK, null);
					consumed = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ALL_TRACKS, null);
					consumed = true;
				}
				break;
			case R.id.share:
				startActivity(createShareIntent());
				consumed = true;
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				consumed = true;
				break;
			case R.id.goto_current_track:
				// The list row is the playlist index minus listOffset; without a valid current
				// index a toast is shown instead.
				if (playlist != null && playlist.isValidIndex(playlist.getCurrentIndex())) {
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					consumed = true;
					break;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				consumed = true;
				break;
		}
		if (consumed || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) {
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// The list position and player state are written on every pause.
		saveListPosition();
		configRetained = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 sets the title, or a placeholder when empty; each optional row shows its
		// heading, divider and text only when its value is non-empty.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0){
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
				View artistDivider = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.VISIBLE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.GONE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeader = trackInfoView.findViewById(R.id.album_heading);
				View albumDivider = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeader != null) {
						albumHeader.setVisibility(View.VISIBLE);
					}
					if (albumDivider != null) {
						albumDivider.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeader != null) {
						albumHeader.setVisibility(View.GONE);
					}
					if (albumDivider != null) {
						albumDivider.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeader = trackInfoView.findViewById(R.id.year_heading);
				View yearDivider = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeader != null) {
						yearHeader.setVisibility(View.VISIBLE);
					}
					if (yearDivider != null) {
						yearDivider.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeader != null) {
						yearHeader.setVisibility(View.GONE);
					}
					if (yearDivider != null) {
						yearDivider.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeader != null) {
						shoutcastHeader.setVisibility(View.VISIBLE);
					}
					if (shoutcastDivider != null) {
						shoutcastDivider.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeader != null) {
						shoutcastHeader.setVisibility(View.GONE);
					}
					if (shoutcastDivider != null) {
						shoutcastDivider.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
				View descriptionDivider = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeader != null) {
						descriptionHeader.setVisibility(View.VISIBLE);
					}
					if (descriptionDivider != null) {
						descriptionDivider.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted to the scroll view so it runs after the current
							// pass, once the new text has been set.
							scrollView.post(new LegacyScrollToLastPosition(this, scrollView));
						}
					}
				} else {
					if (descriptionHeader != null) {
						descriptionHeader.setVisibility(View.GONE);
					}
					if (descriptionDivider != null) {
						descriptionDivider.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Starts the task that fetches the track info.
			AudioItem item = trackInfoItem;
			if (item != null) {
				// Three loaders are used: a stream task for live URIs, an asset task fed with an
				// opened file descriptor, and a file task for other URIs. Each is kept in
				// fetchTask.
				if (item.getSource().isLiveStream()) {
					trackInfoItem = item;
					MetadataLoadedHandler callback = new MetadataLoadedHandler(this, item);
					StreamLoadTask task = new StreamLoadTask(callback);
					fetchTask = task;
					task.execute(item.getUri());
				} else {
					trackInfoItem = item;
					LegacyTrackInfoCallback callback = new LegacyTrackInfoCallback(this, item);
					if (item.isAsset()) {
						AssetLoadTask task = new AssetLoadTask(callback);
						fetchTask = task;
				        try {
					        String fileName = item.getUri();
							// Asset names are relative to the playlist folder; for example, folder
							// F and uri a.mp3 open F/a.mp3. An empty folder leaves the name
							// unchanged.
							String playlistUri = playlist != null ? playlist.getFolder()
									: "Radio97029/radio_playlist_468312_504518_97029";
							if (playlistUri != null && !"".equals(playlistUri)) {
								fileName = playlistUri + "/" + fileName;
							}
							AssetFileDescriptor file = getAssets().openFd(fileName);
							task.execute(file);
						} catch (IOException e) {
							e.printStackTrace();
							fetchTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new LegacyApplyTrackInfoTask(this, item));
							}
						}
					} else {
						FileLoadTask task = new FileLoadTask(callback);
						fetchTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// Without an item, an error toast is posted instead of a load.
				if (uiHandler != null) {
					uiHandler.post(new LegacyTrackInfoErrorToast(this));
				}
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
		// Only for expandable playlists: an EXPANDED status starts a new expansion, SAVED reloads
		// with a one-day limit, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio97029_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
    			this.expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
    			this.loadPlaylist(TimeUnit.DAYS.toMillis(1));
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs before onResume, which applies the state once the list exists.
		listState = savedInstanceState.getParcelable(LIST_STATE);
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
		// The flag stays set until the next onPause clears it.
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}
	
    @Override
    public void onSaveInstanceState(Bundle tracksToSave) {
    	super.onSaveInstanceState(tracksToSave);
    	// The list state is kept in the field as well as in the bundle.
    	listState = getListView().onSaveInstanceState();
    	tracksToSave.putParcelable(LIST_STATE, listState);
  		// A pending load is saved so the next onCreate loads the playlist with maximum age 0 and
  		// can reopen the dialog.
  		if (trackInfoItem != null) {
    		tracksToSave.putParcelable("GettingTrackInfo", trackInfoItem);
    	}
     	tracksToSave.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	// The scroll is read from the live view only while the dialog shows; otherwise the key is
    	// left out and onCreate reads 0.
    	if (showingTrackInfo && trackInfoView != null) {
	        View scrollView = trackInfoView.findViewById(R.id.scrollview);
	        if (scrollView != null) {
	            trackInfoScrollY = scrollView.getScrollY();
				tracksToSave.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
    	}
    	tracksToSave.putString(TRACK_INFO_TITLE, trackInfoTitle);
    	tracksToSave.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
       	tracksToSave.putString(TRACK_INFO_ARTIST, trackInfoArtist);
       	tracksToSave.putString(TRACK_INFO_YEAR, trackInfoYear);
       	tracksToSave.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
       	tracksToSave.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
       	tracksToSave.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressWhenReady);
       	tracksToSave.putBoolean(NEED_REFRESH_ACTION, refreshNeeded);
       	tracksToSave.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
      	tracksToSave.putString("StatusText", statusText);
    }

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
		playbackSource = PodcastPreferences.loadDefaultPlayMode(this);
		// Binds only when neither a binding nor a pending request exists, so repeated starts do
		// not stack binds.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent start = new Intent("com.galravik.usascannerradio.audio.action.START", null, this, AudioService.class);
			start.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
			bindService(start, playerConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is registered once per start and removed and nulled in onStop, so each
		// start and stop pair adds and removes one of each.
		if (audioReceiver == null) {
			// Receives state, text, position and track changes and errors from the audio service.
			IntentFilter errorFilter = new IntentFilter("com.galravik.usascannerradio.broadcast.STATE_CHANGED");
			errorFilter.addAction("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED");
			errorFilter.addAction("com.galravik.usascannerradio.broadcast.POSITION_CHANGED");
			errorFilter.addAction("com.galravik.usascannerradio.broadcast.TRACK_CHANGED");
			errorFilter.addAction("com.galravik.usascannerradio.broadcast.ERROR");
			errorFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver97029(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, errorFilter);
			}
		}
		
		if (ringtoneReceiver == null) {
			// Receives the results of setting a ringtone.
			IntentFilter errorFilter = new IntentFilter("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET");
			errorFilter.addAction("com.galravik.usascannerradio.SetRingtoneService.ERROR");
			errorFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver97029(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, errorFilter);
			}
		}
		
		if (playlistReceiver == null) {
			// Receives the results of loading, saving and expanding the playlist.
			IntentFilter errorFilter = new IntentFilter("com.galravik.usascannerradio.Radio97029.PlaylistManager.broadcast.PLAYLIST_LOADED");
			errorFilter.addAction("com.galravik.usascannerradio.Radio97029.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			errorFilter.addAction("com.galravik.usascannerradio.Radio97029.PlaylistManager.broadcast.PLAYLIST_SAVED");
			errorFilter.addAction("com.galravik.usascannerradio.Radio97029.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			errorFilter.addAction("com.galravik.usascannerradio.Radio97029.PlaylistManager.broadcast.ERROR");
			errorFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver97029(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, errorFilter);
			}
		}
		// Refreshes the controls when the service is already bound; with audioService still null
		// it does nothing.
		updatePlaybackUi();		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The expandable playlist is saved on every stop unless the manager is already saving.
		if (playlistExpandable && !Radio97029_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbind from the service; it keeps running on its own.
		if (serviceBound || bindRequested) {
			// bindRequested also covers a bind that has not connected yet, so it is released as
			// well.
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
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
		// The cleared views are looked up again when needed; a null trackTitleView also makes
		// updatePlaybackUi reset the title.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}
	

	/**
	 * Fixed settings and small helpers; each clear method resets one field on the given activity
	 * and returns the cleared value, false, null or 0.
	 */
	static boolean showsTime() { return true; }
	static RepeatMode getRepeatMode() { return RepeatMode.OFF; }
	static boolean showsCacheStatus() { return false; }
	/**
	 * Starts the progress timer when one exists.
	 */
	static void startTimeBlinking(Radio97029 r) { if (r.progressTimer != null) r.progressTimer.start(); }
	static boolean clearInitialLoad(Radio97029 r) { r.initialLoad = false; return false; }
	static PendingRequest clearPendingRequest(Radio97029 r) { r.setListAdapterTask = null; return null; }
	static AudioItem clearTrackInfoItem(Radio97029 r) { r.trackInfoItem = null; return null; }
	static TrackInfoTask clearInfoTask(Radio97029 r) { r.fetchTask = null; return null; }
	static int clearTrackInfoScrollY(Radio97029 r) { r.trackInfoScrollY = 0; return 0; }
}
