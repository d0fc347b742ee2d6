/*
 * Shows a station's tracks as a list and drives an audio playback service from that list. The
 * playlist is either built directly from resource arrays or loaded and expanded by a playlist
 * manager service, which reports back through broadcasts. Playback commands go to the bound audio
 * service as started-service intents, and its state broadcasts update the title, time and
 * play/pause buttons. A long press on a track opens a context menu for ringtones, sharing, cache
 * downloads and a track info dialog, which is filled by background load tasks. Scroll position,
 * repeat and shuffle modes and dialog contents are kept in preferences and instance state so they
 * survive restarts and recreation.
 */
package com.galravik.usascannerradio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Radio97027 extends SherlockListActivity
		implements View.OnClickListener {
	/**
	 * Holds -1 until onCreate resolves the theme through ActionBarHelper; onStart and the share
	 * fallback then reuse the resolved value.
	 */
	int themeId = -1;

	private static ThemeHelper buttonGridHelper = new ThemeHelper();

	/**
	 * Starts as STREAM and is replaced from PodcastPreferences on every onStart.
	 */
	private PlaybackSource playbackSource = PlaybackSource.STREAM;

	Playlist playlist;

	/**
	 * A single toast is reused so that quick repeated mode changes replace the shown message
	 * instead of queueing several toasts; showToast creates it on first use.
	 */
	private Toast toast = null;

	AudioService audioService;

	/**
	 * Only cleared in onStop within this class; playTrack reads it to choose between binding and
	 * refreshing the now-playing display at once.
	 */
	boolean serviceBound = false;

	/**
	 * Set before each bindService call so onStart does not bind a second time while a bind is
	 * pending; onStop unbinds when either this or serviceBound is set.
	 */
	private boolean serviceBindRequested = false;

	private ServiceConnection audioServiceConnection;

	private AudioServiceReceiver97027 audioServiceReceiver;

	/**
	 * These flags gate the context menu entries and are checked again when an entry is chosen:
	 * ringtone, notification and alarm start off, share starts on.
	 */
	private boolean ringtoneEnabled = false;

	private boolean notificationEnabled = false;

	private boolean alarmEnabled = false;

	private boolean shareEnabled = true;

	/**
	 * Decides whether onCreateOptionsMenu keeps the share action provider or removes the share
	 * item.
	 */
	private boolean shareProviderEnabled = false;

	private SetRingtoneReceiver97027 setRingtoneReceiver;

	/**
	 * True when the track list comes from the playlist manager service rather than straight from
	 * resources; it is saved in instance state and controls loading in onCreate and onRestart and
	 * saving in onStop.
	 */
	private boolean playlistExpandable;

	private PlaylistManagerReceiver97027 playlistManagerReceiver;

	private CacheSyncTask infoTask;

	/**
	 * True only on a fresh creation; refreshList uses it once to start the first track and then
	 * clears it, so a rotation does not restart playback.
	 */
	boolean needsListRefresh;

	private boolean retainingConfig;

	/**
	 * Carries the list's scroll state from onRestoreInstanceState to onResume, where it is applied
	 * and dropped.
	 */
	private Parcelable savedListState;

	private MenuItem refreshMenuItem;

	/**
	 * Records a spinner request made before the options menu existed; onCreateOptionsMenu starts
	 * the spinner once the refresh item is found.
	 */
	private boolean startProgressWhenReady;

	/**
	 * Whether the options menu keeps the refresh item; it is set in onCreate when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;

	/**
	 * The track info fields below feed dialog 2 in onPrepareDialog and are written to and read
	 * from instance state under matching keys.
	 */
	boolean showingTrackInfo;

	PendingRequest playlistTask;

	TrackInfoTask currentTask;

	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * The item whose info is being loaded; context menu group 6 sets it, onPrepareDialog for
	 * dialog 3 reads it, and it is cleared on load errors and in onDestroy.
	 */
	AudioItem trackInfoItem;

	int trackInfoScrollY;

	private ImageView frostingView;

	private View trackInfoView;

	/**
	 * Added to list row positions to turn them into playlist indices, and subtracted again when
	 * selecting the current track in the list.
	 */
	private int listOffset;

	boolean headerFlag = false;

	/**
	 * Used in onPrepareDialog to post error runnables instead of running them inside the dialog
	 * preparation.
	 */
	private final Handler uiHandler = new Handler();

	TextView currentTimeView;

	SeekBar seekBar;

	ProgressTimer progressTimer;

	String statusText;

	/**
	 * Stays -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	private TextView trackTitleView;

	AudioCacheService audioCacheService;

	boolean audioCacheBound;

	private ServiceConnection audioCacheConnection;

	/**
	 * Each helper receives this activity. The same ServiceConnection object is kept for the life
	 * of the activity, which matters because unbindService must be given the connection that was
	 * passed to bindService.
	 */
	public Radio97027()
	{
		this.audioServiceConnection = new AudioServiceConnection97027(this);
		this.audioCacheConnection = new AudioCacheConnection(this);
		this.progressTimer = new ProgressTimer(new ProgressListener(this));
		this.timeUpdater = new TimeUpdater(this);
	}
	/**
	 * Precedence is the local playlist's shuffle mode, then the service's, then SEQUENTIAL when
	 * neither exists.
	 */
	final ShuffleMode getPlaylistMode() {
		ShuffleMode mode = null;
		if (mode == null) {
			if (this.playlist != null)
				mode = this.playlist.getShuffleMode();
			else if (this.audioService != null)
				mode = this.audioService.getShuffleMode();
			else
				mode = ShuffleMode.SEQUENTIAL;
		}
		return mode;
	}
	/**
	 * A null manager counts as having telephony. Phone type PHONE_TYPE_NONE marks a device
	 * with no phone radio, which blocks setting a ringtone.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService("phone");
		return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	/**
	 * Attaches the playlist to the list, restores the saved scroll position, and on a fresh launch
	 * may start the first track.
	 */
	void refreshList(ListView listView) {
		if (listView == null)
			return;
		// The adapter is created once with the row layout; later calls only swap the playlist into
		// the existing adapter so the list keeps its state.
		if (getListAdapter() == null) {
			Playlist p = this.playlist;
			PlaylistAdapter a = new PlaylistAdapter(this, p, R.layout.audio_list_row_radio97027);
			setListAdapter(a);
		} else {
			PlaylistAdapter a = (PlaylistAdapter) getListAdapter();
			if (a != null)
				a.setPlaylist(this.playlist);
		}
		// Reads the position written by savePlaybackState; with no saved values both default to 0,
		// which scrolls to the top row.
		SharedPreferences settings = getPreferences(0);
		if (settings != null) {
			int ix = settings.getInt("listIndex", 0);
			int top = settings.getInt("listTop", 0);
			ListView lv = getListView();
			lv.setSelectionFromTop(ix, top);
		}

		// Autoplay needs the first-launch flag, a playlist and a connected service; if any is
		// missing the flag stays set and a later call can try again.
		if ((!this.needsListRefresh) || (this.playlist == null) || (this.audioService == null))
			return;
		// Example: the service is stopped while holding another playlist, so isActive is false and
		// track 0 starts; stopped on this same playlist, nothing starts; idle, track 0 starts
		// either way.
		boolean isActive = this.playlist.isSameAs(this.audioService.getPlaylist());
		if ((this.audioService.isIdle()) || ((this.audioService.isStopped()) && (!isActive)))
			playTrack(0);
		this.needsListRefresh = false;
	}
	/**
	 * Text comes from the service's now-playing text when it has a track, with the stream URI
	 * appended for link items; otherwise from the local playlist's current item. When that text
	 * equals the description of no item, the station name is used instead.
	 */
	private Intent createShareIntent() {
		String displayString = "";
		if ((this.audioService != null) && (this.audioService.hasCurrentTrack())) {
			String title = this.audioService.getNowPlayingText();
			// A title equal to the no_track string counts as no title, so the share text does not
			// announce that nothing is playing.
			if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track))))
				displayString = getString(R.string.listening_to, title);
			AudioItem audioItem = this.audioService.getCurrentItem();
			if ((audioItem != null) && (audioItem.isLink())) {
				if (displayString.length() > 0)
					displayString = displayString + " ";
				displayString = displayString + audioItem.getUri();
			}
		} else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
			displayString = describeItem(this.playlist.getCurrentItem());
		}
		// describeItem(null) gives the listening_to text with an empty description, so an equal
		// result means no title or URI was found.
		if (displayString.equals(describeItem(null))) {
			String radioName = ActionBarHelper.getStationName(this, this.themeId);
			displayString = getString(R.string.listening_to, radioName);
		}
		Intent shareIntent = new Intent("android.intent.action.SEND");
		shareIntent.setType("text/plain");
		shareIntent.putExtra("android.intent.extra.TEXT", displayString);
		return shareIntent;
	}
	/**
	 * Builds the listening_to text for an item. Example: title "Song", album empty, artist "Band",
	 * year "1999" gives "Song (Band, 1999)"; with none of the three the parentheses are left out.
	 * Link items get their URI appended. An item with no title falls back to its URI, and a null
	 * item or one with neither gives an empty description.
	 */
	private String describeItem(AudioItem audioItem) {
		String description;
		if (audioItem != null) {
			description = audioItem.getTitle();
			if ((description != null) && (description.length() > 0)) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				if ((hasAlbum) || (hasArtist) || (hasYear)) {
					description = description + " (";
					if (hasAlbum) {
						description = description + album;
						if (hasArtist)
							description = description + ", " + artist;
						if (hasYear)
							description = description + ", " + year;
					} else if (hasArtist) {
						description = description + artist;
						if (hasYear)
							description = description + ", " + year;
					} else if (hasYear) {
						description = description + year;
					}
					description = description + ")";
				}
				if (audioItem.isLink())
					description = description + " " + audioItem.getUri();
			} else {
				String name = audioItem.getUri();
				if ((name != null) && (name.length() > 0)) {
					description = audioItem.getUri();
				} else {
					description = "";
				}

			}

		} else {
			description = "";
		}
		return getString(R.string.listening_to, description);
	}
	/**
	 * Checks run in order and each failure shows a toast and returns: storage not mounted, no
	 * playlist, bad index, live stream, and a ringtone request on a device without telephony. On
	 * success SetRingtoneService gets the item, the playlist folder and the type, and its result
	 * comes back as a broadcast to the receiver registered in onStart.
	 */
	private void setAsRingtone(int position, int type) {
		String state = Environment.getExternalStorageState();
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		if (!"mounted".equals(state)) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { ringtoneTypeName(type) }), Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (this.playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
					.show();
			return;
		}
		AudioItem audioItem = this.playlist.isValidIndex(position) ? this.playlist.getItem(position) : null;
		if (audioItem == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (audioItem.getSource().isLiveStream()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { ringtoneTypeName(type) }), Toast.LENGTH_LONG).show();
			return;
		}
		// Only the ringtone type needs a phone radio; notification and alarm sounds can still be
		// set on such devices.
		if ((!hasTelephony()) && (type == RingtoneManager.TYPE_RINGTONE)) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}

		Intent intent = new Intent(this, SetRingtoneService.class);
		intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_ITEM", audioItem);
		intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
		intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_TYPE", type);
		startService(intent);
	}
	/**
	 * Accepts only RingtoneManager's TYPE_RINGTONE (1), TYPE_NOTIFICATION (2) and TYPE_ALARM (4);
	 * any other value throws, so callers must pass one of those constants.
	 */
	private String ringtoneTypeName(int type) {
		switch (type) {
		case 1:
			return getString(R.string.ringtone);
		case 2:
			return getString(R.string.notification_sound);
		case 4:
			return getString(R.string.alarm_sound);
		}

		throw new IllegalArgumentException("Invalid type: " + type);
	}
	
	/**
	 * Applies the mode to the service and the local playlist, then stores the enum name under
	 * REPEAT_MODE in a private preferences file. Menu callers pass a null message, so showToast
	 * shows nothing for them.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (this.audioService != null)
			this.audioService.setRepeatMode(mode);
		if (this.playlist != null)
			this.playlist.setRepeatMode(mode);
		SharedPreferences prefs = getSharedPreferences("com.galravik.usascannerradio.AudioActivity", MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs != null ? prefs.edit() : null;

		if (editor != null) {
			editor.putString("REPEAT_MODE", mode.name());
			editor.commit();
		}
		showToast(toastMessage);
	}
	
	/**
	 * Unlike setRepeatMode, this updates the playlist object the service holds, which may be a
	 * different instance from the local one, and stores the enum name under PLAYLIST_MODE.
	 */
	private void setPlaylistMode(ShuffleMode mode, String toastMessage) {
		if (this.playlist != null)
			this.playlist.setShuffleMode(mode);
		Playlist p = this.audioService != null ? this.audioService.getPlaylist() : null;

		if (p != null)
			p.setShuffleMode(mode);
		SharedPreferences prefs = getSharedPreferences("com.galravik.usascannerradio.AudioActivity", MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs != null ? prefs.edit() : null;

		if (editor != null) {
			editor.putString("PLAYLIST_MODE", mode.name());
			editor.commit();
		}
		showToast(toastMessage);
	}
	/**
	 * Null or empty messages are ignored, which lets callers turn the toast off by passing null.
	 */
	private void showToast(String message) {
		if ((message == null) || (message.length() <= 0))
			return;
		if (this.toast == null)
			this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		if (this.toast != null) {
			this.toast.setText(message);
			this.toast.show();
		}
	}
	/**
	 * Compares by content with isSameAs, not by reference, so a reloaded copy of the service's
	 * playlist still counts as active. Many controls choose between commanding the service and
	 * moving the local cursor based on this.
	 */
	final boolean isPlaylistActive() {
		return (this.audioService != null) && (this.playlist != null)
				&& (this.playlist.isSameAs(this.audioService.getPlaylist()));
	}
	// True when the given URI already has a file in the audio cache.
	boolean isCached(String uri) {
		// The cache service is asked for a path only once it is bound and the URI is non-empty;
		// the file must then exist on disk.
		return (this.audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(this.audioCacheService.getFilePath(uri)).exists();
	}
	/**
	 * When both buttons are found, one is shown and the other hidden: pause appears only while
	 * playing from this playlist. Visibility 8 is View.GONE and 0 is View.VISIBLE. The buttons are
	 * looked up once and cached.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause = (isPlaying) && (isPlaylistActive());
		if (this.playButton == null)
			this.playButton = ((ImageButton) findViewById(R.id.play));

		if (this.playButton != null)
			if (showPause) {
				this.playButton.setVisibility(8);
			} else {
				this.playButton.setVisibility(0);
			}
		if (this.pauseButton == null)
			this.pauseButton = ((ImageButton) findViewById(R.id.pause));

		if (this.pauseButton != null)
			if (showPause) {
				this.pauseButton.setVisibility(0);
			} else {
				this.pauseButton.setVisibility(8);
			}
	}
	// Carries the service's current track and state over to a newly loaded playlist.
	void syncServicePlaylist(Playlist newPlaylist) {
		if ((this.audioService == null) || (newPlaylist == null))
			return;
		Playlist current = this.audioService.getPlaylist();
		if (current != null) {
			Playlist.checkState();
			// When the service holds a different instance with the same content, the current track
			// is found again in the new list: first the service playlist's index, if it still
			// points at the service's current item, else a search by item, then by URI. Example:
			// index 3 holds another item, indexOf gives -1, so indexOfUri finds the track.
			if (!current.isSameInstance((Object) this.playlist)) {
				if (!current.isSameAs(newPlaylist))
					return;
				int index = current.getCurrentIndex();
				if ((index == -1) || !AudioItem.isSame(current.getItem(index), this.audioService.getCurrentItem())) {
					AudioItem audioItem = this.audioService.getCurrentItem();
					if (audioItem != null) {
						index = newPlaylist.indexOf(audioItem);
						if (index == -1)
							index = newPlaylist.indexOfUri(audioItem.getUri());
					} else {
						index = -1;
					}
				}
				if (newPlaylist.isValidIndex(index))
					newPlaylist.setCurrentIndex(index);
			}
			// The player state is copied whenever the service had a playlist, including when it
			// was the same instance as the local one.
			newPlaylist.setPlayerState(this.audioService.getState());
		}
		// Whenever both are non-null the service ends up holding the new playlist and is told to
		// refresh from it.
		this.audioService.setPlaylist(newPlaylist);
		this.audioService.updatePlaylist();
	}
	/**
	 * Builds a playlist with folder, automatic source, the current shuffle mode and repeat off,
	 * and hands it to the manager through a static setter before starting it. The EXPAND intent
	 * carries the resource ids of the track arrays, the file name and a flag to save afterwards.
	 * If the build fails, a toast is shown and the existing list is refreshed.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.galravik.usascannerradio.Radio97027.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio97027_PlaylistManager.class);

		Playlist thePlaylist = new PlaylistBuilder(this).setFolder("Radio97027/radio_playlist_468312_504518_97027").setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

		if (thePlaylist != null) {
			Radio97027_PlaylistManager.setCurrentPlaylist(thePlaylist);
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILES_RES_ID", R.array.Radio97027_track_files);

			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio97027_track_titles);

			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio97027_track_descriptions);

			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio97027_track_types);

			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97027_playlist.json");

			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			// The spinner is shown right away, or deferred until the options menu exists.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
					.show();
			refreshList(getListView());
		}
	}
	/**
	 * Asks the manager to load the saved playlist file with the given maximum age. onCreate passes
	 * 0 while track info is being restored and 86400000 ms, which is 24 hours, otherwise; the
	 * outcome arrives as a broadcast to playlistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeMilliSecs) {
		Intent intent = new Intent("com.galravik.usascannerradio.Radio97027.PlaylistManager.action.LOAD", null, this, Radio97027_PlaylistManager.class);

		intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97027_playlist.json");

		intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);

		startService(intent);
	}
	void playTrack(int position) {
		// The index is set first so that updatePlaylist below carries the chosen track to the
		// service.
		if (this.playlist != null)
			this.playlist.setCurrentIndex(position);
		// The item is taken from the adapter; a null item means nothing is sent to the service.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (this.audioService != null) {
				this.audioService.setPlaylist(this.playlist);
				this.audioService.updatePlaylist();
				// Auto-resume is turned off before the explicit play request is sent.
				this.audioService.setAutoResume(false);
				String serviceAction = this.audioService.getPlayAction();
				Intent intent = new Intent(serviceAction, null, this, this.audioService.getClass());

				intent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX", position);

				startService(intent);
				// Clearing the cached title view makes updateNowPlaying look it up again and set
				// the new title, since it only sets the title when no view is cached.
				this.trackTitleView = null;
				// When not yet bound, the same play intent is used to bind and the now-playing
				// refresh is left for later; when bound, the display is refreshed at once.
				if (!this.serviceBound) {
					this.serviceBindRequested = true;
					bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}

			}

		}

	}
	/**
	 * The playlist is handed to the manager through the static setter before the SAVE intent
	 * starts, so the manager can find what to save.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.galravik.usascannerradio.Radio97027.PlaylistManager.action.SAVE", null, this, Radio97027_PlaylistManager.class);

		intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97027_playlist.json");

		Radio97027_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}
	/**
	 * Stores the first visible row and its pixel offset. Example: row 5 is first and its top is
	 * -12, giving listIndex 5 and listTop -12, which refreshList restores with
	 * setSelectionFromTop. The player state and current track index are stored as well when a
	 * playlist exists.
	 */
	private void savePlaybackState() {
		int ix = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = v == null ? 0 : v.getTop();

		SharedPreferences settings = getPreferences(0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings != null ? settings.edit()
					: null;

			if (editor != null) {
				editor.putInt("listIndex", ix);
				editor.putInt("listTop", top);
				if (this.playlist != null) {
					editor.putString("playerState", this.playlist.getPlayerState().name());

					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	/**
	 * The text is also kept in statusText so onSaveInstanceState can restore it after recreation.
	 */
	void setTrackTitle(String title) {
		this.statusText = title;

		if (this.trackTitleView == null)
			this.trackTitleView = ((TextView) findViewById(R.id.track_title));

		if (this.trackTitleView != null)
			this.trackTitleView.setText(title);
	}
	/**
	 * Posted after a 1000 ms delay from updateNowPlaying while the service is playing, which ticks
	 * the time display.
	 */
	Runnable timeUpdater;
	/**
	 * If the refresh item does not exist yet, the request is recorded and onCreateOptionsMenu
	 * starts the spinner later; the flag is also saved in instance state.
	 */
	private void showRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

			this.startProgressWhenReady = false;
		} else {
			this.startProgressWhenReady = true;
		}
	}
	private static boolean DEBUG = true;

	/**
	 * Clears the deferred flag too, so a spinner requested earlier does not appear when the menu
	 * is next built.
	 */
	final void hideRefreshProgress() {
		if (this.refreshMenuItem != null)
			this.refreshMenuItem.setActionView(null);
		this.startProgressWhenReady = false;
	}
	/**
	 * Does nothing unless this list is what the service plays. A position of -1 is shown as
	 * "0:00", as is the case with no current track. The play/pause buttons are updated in both
	 * cases.
	 */
	final void updateNowPlaying() {
		if (this.audioService == null)
			return;
		if (isPlaylistActive()) {
			if (this.audioService.hasCurrentTrack()) {
				if (this.trackTitleView == null)
					setTrackTitle(this.audioService.getNowPlayingText());

				int dur = this.audioService.getPosition();
				if (dur != -1)
					setTimeText(TimeFormatter.format(dur));
				else {
					setTimeText("0:00");
				}
				if ((this.audioService.isPlaying()) && (this.currentTimeView != null))
					this.currentTimeView.postDelayed(this.timeUpdater, 1000L);
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(this.audioService.isPlaying());
		}
	}
	void setTimeText(String text) {
		if (this.currentTimeView == null)
			this.currentTimeView = ((TextView) findViewById(R.id.time_current));
		if (this.currentTimeView != null)
			this.currentTimeView.setText(text);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		if (v == null)
			return;
		int id = v.getId();
		if (id == R.id.play) {
			if (this.audioService != null) {
				this.audioService.setPlaylist(this.playlist);
				this.audioService.updatePlaylist();
				Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());

				intent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX", this.playlist == null ? 0 : this.playlist.getCurrentIndex());

				intent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);

				startService(intent);
			}
		} else if (id == R.id.pause) {
			if (this.audioService != null) {
				Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());

				startService(intent);
			}
		} else if (id == R.id.stop) {
			if (this.audioService != null) {
				Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());

				startService(intent);
			}
		} else if (id == R.id.prev) {
			// With an active playlist the service moves to the previous track; otherwise only the
			// local cursor moves and the adapter redraws to show it.
			if (isPlaylistActive()) {
				Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());

				startService(intent);
			} else if (this.playlist != null) {
				this.playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();

				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
			}
		} else if (id == R.id.next) {
			if (isPlaylistActive()) {
				Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());

				startService(intent);
			} else if (this.playlist != null) {
				this.playlist.moveToNext(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();

				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
			}
		}
		else if (id == R.id.indicator_shuffle_box) {
			if (getPlaylistMode() == ShuffleMode.SEQUENTIAL)
				setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			else
				setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		} else if (id == R.id.indicator_repeat_box) {
			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from OFF when
			// there is no playlist.
			RepeatMode mode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
			switch (mode) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));

				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));

				break;
			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));

			}
		}
	}
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		Intent intent;
		boolean result = false;

		int id = item.getItemId();
		if (id != -1) {
			int position = item.getItemId() + this.listOffset;

			switch (item.getGroupId()) {
			case 1:
				if (this.ringtoneEnabled)
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				result = true;

				break;
			case 2:
				if (this.notificationEnabled)
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				result = true;

				break;
			case 3:
				if (this.alarmEnabled)
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				result = true;

				break;
			case 4:
				if (this.shareEnabled) {
					intent = null;
					if (this.playlist != null) {
						// The share text uses describeItem with the same station-name fallback as
						// createShareIntent, but for the chosen row rather than the current track.
						AudioItem audioItem = this.playlist == null ? null : this.playlist.getItem(position);

						if (audioItem != null) {
							String displayString = describeItem(audioItem);
							if (displayString.equals(describeItem(null))) {
								String radioName = ActionBarHelper.getStationName(this, this.themeId);
								displayString = getString(R.string.listening_to, radioName);
							}
							intent = new Intent("android.intent.action.SEND");
							intent.setType("text/plain");
							intent.putExtra("android.intent.extra.TEXT", displayString);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
					if (intent != null)
						startActivity(intent);
				}
				result = true;

				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			// Only stores the item and shows dialog 3; onPrepareDialog for that id starts the task
			// that loads the track info.
			case 6:
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getSource().isLiveStream();
						this.trackInfoItem = audioItem;
						showDialog(3);
					}
				}
				result = true;
				break;
			case 11:
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(position);
					// Only cacheable, non-live items are downloaded. Without a bound cache service
					// a DOWNLOAD intent carries the URI and the autoplay flag; with one, download
					// is called directly with the same flag as its third argument. Group 11
					// autoplays and 12 does not.
					if ((audioItem != null) && (audioItem.isCacheable()) && (!audioItem.getSource().isLiveStream())) {
						if (Radio97027.this.audioCacheService == null) {
							Intent cacheIntent = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

							cacheIntent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", audioItem.getUri());

							cacheIntent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", true);

							startService(cacheIntent);
						} else {
							Radio97027.this.audioCacheService.download(audioItem.getUri(), false, true);
						}
					}

				}

				result = true;
				break;
			case 12:
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(position);
					if ((audioItem != null) && (audioItem.isCacheable()) && (!audioItem.getSource().isLiveStream())) {
						if (Radio97027.this.audioCacheService == null) {
							Intent cacheIntent = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

							cacheIntent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", audioItem.getUri());

							cacheIntent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", false);

							startService(cacheIntent);
						} else {
							Radio97027.this.audioCacheService.download(audioItem.getUri(), false, false);
						}
					}

				}

				result = true;
				break;
			case 13:
				if ((this.playlist != null) && (this.audioCacheService != null)) {
					AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null)
						this.audioCacheService.cancelDownload(audioItem.getUri());
				}
				result = true;
				break;
			case 14:
				playTrack(position);
				result = true;
				break;
			case 15:
				playTrack(position);
				result = true;
				break;
			case 16:
				// Pause is sent only when the row is the current track of the playlist the service
				// plays; for any other row nothing happens.
				if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist()))
						&& (this.playlist.isCurrentIndex(position))) {
					this.audioService.updatePlaylist();
					this.audioService.setAutoResume(false);
					intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());

					startService(intent);
				}
				result = true;
				break;
			case 17:
				if ((this.playlist != null)
						&& (this.audioService != null)
						&& (this.playlist.isSameAs(this.audioService.getPlaylist()))
						&& (this.playlist.isCurrentIndex(position))) {
					this.audioService.updatePlaylist();
					this.audioService.setAutoResume(false);
					intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());

					startService(intent);
				}

				result = true;
				break;
			case 18:
				// For the current track of the active playlist the player is released and the
				// saved progress is set to 0; for other rows only the progress is reset, which
				// needs the cache service. The list redraws only when something changed.
				if ((this.audioService != null) && (this.playlist != null)) {
					boolean changed;
					if ((this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(position))) {
						this.audioService.updatePlaylist();
						this.audioService.setAutoResume(false);
						this.audioService.releasePlayer();
						if (this.audioCacheService != null)
							this.audioCacheService.setProgress(this.playlist.getItemUri(position), 0);
						changed = true;
					} else if (this.audioCacheService != null) {
						this.audioCacheService.setProgress(this.playlist.getItemUri(position), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				result = true;
				break;
			case 19:
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null) {
						// Deletes through the bound cache service, or through a DELETE intent that
						// starts the service when it is not bound.
						if (this.audioCacheService != null) {
							this.audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent cacheIntent = new Intent("com.galravik.usascannerradio.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

							cacheIntent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", audioItem.getUri());

							startService(cacheIntent);
						}
					}

				}

				result = true;
				break;

			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// An inflated id of -1, View.NO_ID, lets the inflated layout keep its own view ids, so
			// the later findViewById calls for play and track_title still work.
			stub.setInflatedId(-1);
			View infView = stub.inflate();
			if (infView == null) {
				stub.setVisibility(8);
			} else {
				TextView tv = (TextView) infView.findViewById(R.id.track_title);
				if (tv != null)
					try {
						String color = "#bebebe";

						tv.setTextColor(ColorParser.parse(color));
					}
					catch (IllegalArgumentException ignored)
					{
					}
			}
		}
		if (this.playButton == null)
			this.playButton = ((ImageButton) findViewById(R.id.play));

		if (this.playButton != null)
			this.playButton.setOnClickListener(this);
		if (this.pauseButton == null)
			this.pauseButton = ((ImageButton) findViewById(R.id.pause));

		if (this.pauseButton != null)
			this.pauseButton.setOnClickListener(this);
		if (this.stopButton == null)
			this.stopButton = ((ImageButton) findViewById(R.id.stop));

		if (this.stopButton != null)
			this.stopButton.setOnClickListener(this);
		if (this.themeId == -1)
			this.themeId = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean prominentForPhone = buttonGridHelper.getResourceId(this, "button_grid");

			ActionBarHelper.configure(actionBar, false, prominentForPhone);

			ActionBarHelper.applyTheme(this, actionBar, this.themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		boolean configSaved = false;
		View view = findViewById(R.id.background_frosting);
		if (view != null) {
			view.setBackgroundColor(2134061875);
		}
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			this.trackInfoItem = ((AudioItem) savedInstanceState.getParcelable("GettingTrackInfo"));

			// A saved track-info item means info was being loaded when the state was saved; this
			// makes the load below pass 0 instead of 24 hours.
			if (this.trackInfoItem != null)
				configSaved = true;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");

			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");

			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");

			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");

			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");

			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null)
				setTrackTitle(this.statusText);

			this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");

			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");

		}

		// True only for a first creation, not after a configuration change.
		this.needsListRefresh = savedInstanceState == null;
		if (!Radio97027_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio97027_track_types, R.array.Radio97027_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				long maxAgeMilliSecs = (this.showingTrackInfo)
						|| (configSaved) ? 0L : 86400000L;
				loadPlaylist(maxAgeMilliSecs);
			} else {
				// A non-expandable playlist is built straight from the four track resource arrays
				// and shown at once, without a round trip through the manager.
				Playlist p = new PlaylistBuilder(this).setFolder("Radio97027/radio_playlist_468312_504518_97027").setTracks(this, R.array.Radio97027_track_files, R.array.Radio97027_track_titles, R.array.Radio97027_track_descriptions, R.array.Radio97027_track_types).setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				this.playlist = p;
				refreshList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				// On a fresh start while the manager is busy, the expandable state still has to be
				// worked out for the refresh item; after recreation it was already restored from
				// the bundle.
				boolean needOptionsMenu = this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio97027_track_types, R.array.Radio97027_track_files);
				this.needRefreshAction = needOptionsMenu;
			}
			if (Radio97027_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		// 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys adjust music volume while
		// this screen is shown.
		setVolumeControlStream(3);
		ActivityTracker.onCreate(this);
		StartupHelper.init(this);
		Display display = ((WindowManager) getSystemService("window"))
				.getDefaultDisplay();

		if (display != null)
			this.displayRotation = display.getRotation();
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int position = info.position + this.listOffset;
		if ((this.playlist == null) || (!this.playlist.isValidIndex(position)))
			return;

		AudioItem audioItem = this.playlist.getItem(position);
		if (audioItem != null) {
			menu.setHeaderTitle(audioItem.getTitle());
			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		if ((this.ringtoneEnabled) && (hasTelephony())) {
			menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
		}
		if (this.notificationEnabled) {
			menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
		}
		if (this.alarmEnabled) {
			menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (this.shareEnabled) {
			menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}
	@Override
	protected Dialog onCreateDialog(int id)
	{
		ProgressDialog pd;
		Dialog retval;
		switch (id) {
		case 2:
			this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			AlertDialog.Builder m_DialogBuilder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this)).setOnCancelListener(new TrackInfoCancelListener97027(this));

			retval = m_DialogBuilder.create();
			break;
		case 3:
			pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new CancelTaskOnCancelListener(this));
			retval = pd;
			break;
		case 0:
			retval = DialogFactory.create(this);
			break;
		default:
			retval = super.onCreateDialog(id);
		}
		return retval;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater;
		inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (this.shareProviderEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();

				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");

					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
	@Override
	protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		if (this.currentTask != null) {
			this.currentTask.cancel(true);
			this.currentTask = null;
		}
		this.trackInfoItem = null;
		this.audioService = null;
		if (this.frostingView != null) {
			this.frostingView.setImageDrawable(null);
			this.frostingView.setBackgroundDrawable(null);
			this.frostingView = null;
		}
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int index = position + this.listOffset;
		if (index >= 0)
			playTrack(index);
		super.onListItemClick(l, v, position, id);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean retval = false;
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());

				startService(intent);
			}
			result = true;
			break;
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			result = true;

			break;

		case R.id.repeat_mode_all:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_off:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(ShuffleMode.SHUFFLE, null);
			break;
		case R.id.goto_current_track:
			if (this.playlist != null && this.playlist.isValidIndex(this.playlist.getCurrentIndex())) {
				getListView().setSelection(this.playlist.getCurrentIndex() - this.listOffset);
				result = true;
				break;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			result = true;
		}

		if ((result) || (ActionBarHelper.handleMenuItem(this, item)) || (super.onOptionsItemSelected(item))) {
			retval = true;
		}
		return retval;
	}
	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);
		super.onPause();
		savePlaybackState();
		this.retainingConfig = false;
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
				TextView tv = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0))
						tv.setText(this.trackInfoTitle);
					else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = this.trackInfoView.findViewById(R.id.artist_heading);

				View line = this.trackInfoView.findViewById(R.id.artist_line);

				TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);

				if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
					if (heading != null)
						heading.setVisibility(0);
					if (line != null)
						line.setVisibility(0);
					if (artistText != null) {
						artistText.setText(this.trackInfoArtist);

						artistText.setVisibility(0);
					}
				} else {
					if (heading != null)
						heading.setVisibility(8);
					if (line != null)
						line.setVisibility(8);
					if (artistText != null) {
						artistText.setVisibility(8);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.album_heading);

				line = this.trackInfoView.findViewById(R.id.album_line);

				TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);

				if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
					if (heading != null)
						heading.setVisibility(0);
					if (line != null)
						line.setVisibility(0);
					if (albumText != null) {
						albumText.setText(this.trackInfoAlbum);

						albumText.setVisibility(0);
					}
				} else {
					if (heading != null)
						heading.setVisibility(8);
					if (line != null)
						line.setVisibility(8);
					if (albumText != null) {
						albumText.setVisibility(8);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.year_heading);

				line = this.trackInfoView.findViewById(R.id.year_line);

				TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);

				if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
					if (heading != null)
						heading.setVisibility(0);
					if (line != null)
						line.setVisibility(0);
					if (yearText != null) {
						yearText.setText(this.trackInfoYear);

						yearText.setVisibility(0);
					}
				} else {
					if (heading != null)
						heading.setVisibility(8);
					if (line != null)
						line.setVisibility(8);
					if (yearText != null) {
						yearText.setVisibility(8);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);

				line = this.trackInfoView.findViewById(R.id.shoutcast_line);

				TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);

				if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0)) {
					if (heading != null)
						heading.setVisibility(0);
					if (line != null)
						line.setVisibility(0);
					if (shoutcastText != null) {
						shoutcastText.setText(this.trackInfoShoutcast);

						shoutcastText.setVisibility(0);
					}
				} else {
					if (heading != null)
						heading.setVisibility(8);
					if (line != null)
						line.setVisibility(8);
					if (shoutcastText != null) {
						shoutcastText.setVisibility(8);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.description_heading);

				line = this.trackInfoView.findViewById(R.id.description_line);

				TextView descText = (TextView) this.trackInfoView.findViewById(R.id.description_text);

				if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0)) {
					if (heading != null)
						heading.setVisibility(0);
					if (line != null)
						line.setVisibility(0);
					if (descText != null) {
						descText.setText(this.trackInfoDescription);

						descText.setVisibility(0);

						// The scroll is posted so it runs after the description is laid out; the
						// runnable takes the activity and the scroll view.
						ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);

						if (scrollView != null)
							scrollView.post(new ScrollToOffsetRunnable(this, scrollView));
					}
				}
				else
				{
					if (heading != null)
						heading.setVisibility(8);
					if (line != null)
						line.setVisibility(8);
					if (descText != null) {
						descText.setVisibility(8);
					}
				}

			}

		}
		else if (id == 3) {
			AudioItem audioItem = this.trackInfoItem;
			if (audioItem != null) {
				if (audioItem.getSource().isLiveStream()) {
					this.trackInfoItem = audioItem;
					StreamLoadListener listener = new StreamLoadListener(this, audioItem);

					StreamLoadTask task = new StreamLoadTask(listener);

					this.currentTask = task;
					task.execute(new String[] { audioItem.getUri() });
				} else {
					this.trackInfoItem = audioItem;
					LoadListener listener = new LoadListener(this, audioItem);

					if (audioItem.isAsset()) {
						AssetLoadTask task = new AssetLoadTask(listener);

						this.currentTask = task;
						try {
							String filename = audioItem.getUri();

							// Example: folder "F" and URI "a.mp3" open "F/a.mp3"; an empty folder
							// opens the URI alone, and without a playlist the station's default
							// folder is used.
							String filePath = this.playlist != null ? this.playlist.getFolder() : "Radio97027/radio_playlist_468312_504518_97027";
							if ((filePath != null) && (!"".equals(filePath)))
								filename = filePath + "/" + filename;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(filename) });
						}
						catch (IOException ioe)
						{
							// When the asset can't be opened, the task and item are cleared and
							// the error is reported by a runnable posted to the UI handler.
							ioe.printStackTrace();
							this.currentTask = null;
							this.trackInfoItem = null;
							if (this.uiHandler != null)
								this.uiHandler.post(new LoadErrorRunnable(this, audioItem));
						}
					}
					else {
						FileLoadTask task = new FileLoadTask(listener);
						this.currentTask = task;
						task.execute(new String[] { audioItem.getUri() });
					}
				}
			}
			else if (this.uiHandler != null)
				this.uiHandler.post(new NoItemRunnable97027(this));
		}
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (this.playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio97027_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle inState)
	{
		super.onRestoreInstanceState(inState);
		// The list state is held until onResume, where it is applied to the list.
		this.savedListState = inState.getParcelable("listState");
	}
	@Override
	protected void onResume()
	{
		super.onResume();

		if (this.savedListState != null) {
			getListView().onRestoreInstanceState(this.savedListState);

			this.savedListState = null;
		}
		ActivityTracker.onResume(this);
	}
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that a configuration change is in progress; onPause clears the flag again.
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The keys match those read in onCreate. The dialog's scroll offset is captured only while
		// the info dialog is showing, and the item only when a load was in progress.
		super.onSaveInstanceState(outState);
		this.savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.savedListState);
		if (this.trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();

				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), this.themeId);
		this.playbackSource = PodcastPreferences.loadDefaultPlayMode(this);
		if ((!this.serviceBound) && (!this.serviceBindRequested)) {
			this.serviceBindRequested = true;
			Intent intent = new Intent("com.galravik.usascannerradio.audio.action.START", null, this, AudioService.class);

			intent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);

			bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
		}
		if (this.audioServiceReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.galravik.usascannerradio.broadcast.STATE_CHANGED");

			iFilter.addAction("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED");

			iFilter.addAction("com.galravik.usascannerradio.broadcast.POSITION_CHANGED");

			iFilter.addAction("com.galravik.usascannerradio.broadcast.TRACK_CHANGED");

			iFilter.addAction("com.galravik.usascannerradio.broadcast.ERROR");

			iFilter.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new AudioServiceReceiver97027(this);
			if (this.audioServiceReceiver != null)
				registerReceiver(this.audioServiceReceiver, iFilter);
		}
		if (this.setRingtoneReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET");

			iFilter.addAction("com.galravik.usascannerradio.SetRingtoneService.ERROR");

			iFilter.addCategory("android.intent.category.DEFAULT");
			this.setRingtoneReceiver = new SetRingtoneReceiver97027(this);
			if (this.setRingtoneReceiver != null)
				registerReceiver(this.setRingtoneReceiver, iFilter);
		}
		if (this.playlistManagerReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.galravik.usascannerradio.Radio97027.PlaylistManager.broadcast.PLAYLIST_LOADED");

			iFilter.addAction("com.galravik.usascannerradio.Radio97027.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

			iFilter.addAction("com.galravik.usascannerradio.Radio97027.PlaylistManager.broadcast.PLAYLIST_SAVED");

			iFilter.addAction("com.galravik.usascannerradio.Radio97027.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

			iFilter.addAction("com.galravik.usascannerradio.Radio97027.PlaylistManager.broadcast.ERROR");

			iFilter.addCategory("android.intent.category.DEFAULT");
			this.playlistManagerReceiver = new PlaylistManagerReceiver97027(this);
			if (this.playlistManagerReceiver != null)
				registerReceiver(this.playlistManagerReceiver, iFilter);
		}
		updateNowPlaying();
	}
	@Override
	protected void onStop()
	{
		super.onStop();

		if (this.playlistExpandable) {
			if (!Radio97027_PlaylistManager.isSavingOrExpanding(this))
				savePlaylist();
		}
		if (this.infoTask != null) {
			this.infoTask.cancel(true);
			this.infoTask = null;
		}
		// Unbinding is done when bound or requested, and both flags are reset so onStart can bind again.
		if (this.serviceBound || this.serviceBindRequested) {
			unbindService(this.audioServiceConnection);
			this.serviceBound = false;
			this.serviceBindRequested = false;
		}
		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);

			this.audioServiceReceiver = null;
		}
		if (this.setRingtoneReceiver != null) {
			unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		// Clearing the cached title view makes the next updateNowPlaying set the title again.
		this.trackTitleView = null;
		this.seekBar = null;
		// Clearing the spinner and its deferred flag keeps a stale spinner from showing once the
		// menu is rebuilt.
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}
	static boolean showsTime() { return true; }
	static RepeatMode getRepeatMode() { return RepeatMode.OFF; }
	static boolean showsCacheStatus() { return false; }
	/**
	 * Starts the progress timer when one exists.
	 */
	static void startTimeBlinking(Radio97027 r) { if (r.progressTimer != null) r.progressTimer.start(); }
	/**
	 * Clears the first-launch autoplay flag and always returns false.
	 */
	static boolean clearInitialLoad(Radio97027 r) { r.needsListRefresh = false; return false; }
	/**
	 * Each of these clears one field and returns the cleared value.
	 */
	static PendingRequest clearPendingRequest(Radio97027 r) { r.playlistTask = null; return null; }
	static AudioItem clearTrackInfoItem(Radio97027 r) { r.trackInfoItem = null; return null; }
	static TrackInfoTask clearInfoTask(Radio97027 r) { r.currentTask = null; return null; }
	static int clearTrackInfoScrollY(Radio97027 r) { r.trackInfoScrollY = 0; return 0; }
}
