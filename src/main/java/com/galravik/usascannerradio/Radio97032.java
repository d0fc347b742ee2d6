/*
 * List screen for one station's playlist: it builds or loads the playlist, shows it in a list, and
 * drives playback through an AudioService reference and downloads through AudioCacheService.
 * Expandable playlists are loaded, saved and expanded by Radio97032_PlaylistManager through
 * service intents, and the answers come back through PlaylistManagerReceiver. Fixed playlists are
 * built directly from resource arrays in onCreate. Playback state flows the other way through
 * AudioServiceReceiver, which calls setTrackTitle, setTimeText, updatePlayPause and
 * refreshPlayback here. onStart binds and registers the receivers; onStop saves, unbinds and
 * unregisters them. List and context-menu positions plus listOffset give playlist indexes.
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

public class Radio97032 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean enabled = true;
	TrackInfoTask playbackTask;
	/**
	 * Whether the manager can expand the track list. It decides whether onStop saves and whether
	 * onRestart reloads or re-expands.
	 */
	private boolean playlistExpandable;
	/**
	 * True only on a fresh create. The first refreshList that finds both a playlist and the
	 * service may start track 0, and then clears it.
	 */
	boolean initialLoad;
	private boolean retainingInstance;
	private Parcelable listState;
	/**
	 * Track-info fields shown by the info dialog; onSaveInstanceState saves them and onCreate
	 * restores them.
	 */
	String trackTitle, trackArtist, trackAlbum, trackYear, trackShoutcast, trackDescription;
	/**
	 * The action bar refresh item, or null when the menu has no refresh action. showProgress and
	 * hideProgress swap its action view.
	 */
	private MenuItem refreshItem;
	/**
	 * Set when progress is asked for before the options menu exists; onCreateOptionsMenu then
	 * replays it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item. It is only ever set from playlistExpandable
	 * or from saved state.
	 */
	private boolean needRefreshAction;
	private static ThemeHelper theme = new ThemeHelper();
	int themeId = -1;
	/**
	 * Scroll offset of the track info dialog, saved as TrackInfoScrollY.
	 */
	int scrollOffset;
	/**
	 * Item whose info is being fetched. A non-null value marks a pending request, which is saved
	 * across recreation and read by onPrepareDialog.
	 */
	AudioItem gettingTrackInfo;
	boolean showingTrackInfo;
	private View trackInfoView;
	private TextView trackTitleView;
	/**
	 * Added to list positions to get playlist indexes and subtracted to go back. It is never
	 * assigned here, so it stays 0.
	 */
	private int listOffset;
	Playlist playlist;
	PendingRequest pendingLoad;
	SeekBar seekBar;
	TextView timeCurrent;
	private SetRingtoneReceiver ringtoneReceiverPlaceholder;
	private CacheSyncTask97032 playlistLoadTask;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * The last text passed to setTrackTitle. AudioServiceReceiver compares it with no_track, and
	 * it is saved as StatusText.
	 */
	String statusText;
	private PlaybackSource playbackSource = PlaybackSource.STREAM;
	/**
	 * A single toast is reused, so quick repeated mode changes replace its text instead of queuing
	 * new toasts.
	 */
	private Toast toast = null;
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	AudioCacheService cacheService;
	/**
	 * bindPending stops onStart from binding a second time while a bind is outstanding. onStop
	 * unbinds when either flag is set.
	 */
	boolean serviceReady, serviceBound = false;
	private boolean bindPending = false;
	/**
	 * refreshPlayback posts this on timeCurrent one second ahead while the service is playing.
	 */
	Runnable positionUpdater;
	/**
	 * Context-menu switches. With these values only the share entry, besides track info, is added.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareAvailable = false;
	private ServiceConnection audioConnection;
	private ServiceConnection cacheConnection;
	/**
	 * Ticker for the time text: started while paused and stopped in every other playback state.
	 */
	ProgressTimer progressTicker;
	boolean flag = false;
	private final Handler handler = new Handler();
	private int rotation = -1;

	/**
	 * The service connections and runnables are made once per activity. unbindService in onStop
	 * needs the same audioConnection object that bindService was given.
	 */
	public Radio97032()
	{
		super();
		this.audioConnection = new AudioServiceConnection97032(this);
		this.cacheConnection = new CacheServiceConnection97032(this);
		this.positionUpdater = new ProgressUpdateRunnable97032(this);
		this.progressTicker = new ProgressTimer(new BlinkRunnable97032(this));
	}

	/**
	 * Builds the listening_to text: the title, then album, artist and year in parentheses joined
	 * by commas, then the uri for link items. Without a title the uri alone is used. For example,
	 * title A with artist B and year C and no album gives "A (B, C)". A null item, or one with
	 * neither title nor uri, yields listening_to of an empty string, and callers compare against
	 * describeItem(null) to spot that case.
	 */
	private String describeItem(AudioItem item)
	{
		String description = "";
		String title;
		String uri;
		String album;
		String artist;
		String year;
		boolean hasAny;
		boolean hasAlbum;
		boolean hasArtist;
		boolean hasYear;

		if (item != null)
		{
			title = item.getTitle();
			if (title != null && title.length() > 0)
			{
				description = title;
				
				album = item.getAlbum();
				artist = item.getArtist();
				year = item.getYear();

				hasAlbum = album != null && album.length() > 0;
				hasArtist = artist != null && artist.length() > 0;
				hasYear = year != null && year.length() > 0;
				
				hasAny = hasAlbum || hasArtist || hasYear;
				
				if (hasAny)
				{
					description += " (";
					if (hasAlbum)
					{
						description += album;
						if (hasArtist)
							description += ", " + artist;
						if (hasYear)
							description += ", " + year;
					}
					else if (hasArtist)
					{
						description += artist;
						if (hasYear)
							description += ", " + year;
					}
					else if (hasYear)
						description += year;
					description += ")";
				}
				
				if (item.isLink())
				{
					if (description.length() > 0)
						description += ' ';
					description += item.getUri();
				}
			}
			else
			{
				uri = item.getUri();
				if (uri != null && uri.length() > 0)
					description = item.getUri();
			}
		}
		return getString(R.string.listening_to, description);
	}

	/**
	 * Sends a playlist item to SetRingtoneService as a ringtone, notification or alarm sound.
	 * External storage must be mounted, the item must not be a live stream, and ringtones also
	 * need a device with a phone type. pos is already a playlist index. A type other than the
	 * three RingtoneManager types makes ringtoneName throw as soon as a message is built.
	 */
	private void setAs(int pos, int type)
	{
		Intent setter;
		String state = Environment.getExternalStorageState();
		Playlist playlist;
		AudioItem item;

		if (! Environment.MEDIA_MOUNTED.equals(state))
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneName(type)), Toast.LENGTH_LONG).show();
			return;
		}

		playlist = this.playlist;
		if (playlist != null)
		{
			item = null;
			if (playlist.isValidIndex(pos))
				item = playlist.getItem(pos);
			if (item != null)
			{
				if (item.getSource().isLiveStream())
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneName(type)), Toast.LENGTH_LONG).show();
				else if (!isCellularCapable() && type == RingtoneManager.TYPE_RINGTONE)
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				else
				{
					setter = new Intent(this, SetRingtoneService.class);
					setter.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_ITEM", item);
					setter.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					setter.putExtra("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_TYPE", type);
					startService(setter);
				}
			}
			else
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	}

	/**
	 * Asks the playlist manager to load the saved playlist file. onCreate passes 0 while track
	 * info is pending and one day otherwise. The reply comes back to PlaylistManagerReceiver as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void requestLoad(long maxAgeMillis)
	{
		Intent load = new Intent("com.galravik.usascannerradio.Radio97032.PlaylistManager.action.LOAD", null, this, Radio97032_PlaylistManager.class);
		load.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97032_playlist.json");
		load.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(load);
	}
	
	/**
	 * Installs a PlaylistAdapter on the first call and swaps the current playlist into it on later
	 * calls. It then restores the scroll from the listIndex and listTop values that saveListState
	 * wrote, defaulting to row 0 at offset 0.
	 */
	void refreshList(ListView listView)
	{
		int index;
		int top;
		boolean stopAutoPlay;

		if(listView != null)
		{
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio97032));
			else
			{
				PlaylistAdapter a = (PlaylistAdapter) getListAdapter();
				if (a != null)
					a.setPlaylist(playlist);
			}
			
			SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
			if (sp != null)
			{
				index = sp.getInt("listIndex", 0);
				top = sp.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// The autoplay check waits until both the playlist and the service exist. initialLoad
			// stays set until then, so a later call can still start playback.
			if (initialLoad && playlist != null && audioService != null)
			{
				stopAutoPlay = playlist.isSameAs(audioService.getPlaylist());
				// && binds tighter than ||, so this reads isIdle() || (isStopped() &&
				// !stopAutoPlay). While the service is idle, track 0 is started whether or not
				// the playlists match.
				if (audioService.isIdle() || audioService.isStopped() && !stopAutoPlay)
					playTrack(0);
				initialLoad = false;
			}
		}
	}
	
	/**
	 * The order goes to both this playlist and the service's playlist, since the two can be
	 * different objects. It is persisted by enum name under "PLAYLIST_MODE", so renaming a
	 * ShuffleMode constant changes what is read back. A null or empty message applies the change
	 * without a toast.
	 */
	private void setPlayOrder(ShuffleMode playMode, String message)
	{
		Playlist currentPlaylist;
		SharedPreferences state;
		SharedPreferences.Editor prefs;
		
		if (playlist != null)
			playlist.setShuffleMode(playMode);
		
		if (audioService != null)
			currentPlaylist = audioService.getPlaylist();
		else
			currentPlaylist = null;
		
		if (currentPlaylist != null)
			currentPlaylist.setShuffleMode(playMode);
		
		// The same preferences file and commit pattern as setRepeatMode; commit writes
		// synchronously on this thread.
		state = getSharedPreferences("com.galravik.usascannerradio.AudioActivity", Context.MODE_PRIVATE);
		if (state != null)
		{
			prefs = state.edit();
			if (prefs != null)
			{
				prefs.putString("PLAYLIST_MODE", playMode.name());
				prefs.commit();
			}
		}
		
		if (message != null && message.length() > 0)
			showToast(message);
	}
	
	/**
	 * Unlike setPlayOrder, the mode goes to the service itself rather than to the service's
	 * playlist. It is stored by enum name under REPEAT_MODE, but loading or expanding a playlist
	 * resets repeat to OFF.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		SharedPreferences state;
		SharedPreferences.Editor prefs;
		
		if (audioService != null)
			audioService.setRepeatMode(mode);
		
		if (playlist != null)
			playlist.setRepeatMode(mode);
		
		state = getSharedPreferences("com.galravik.usascannerradio.AudioActivity", Context.MODE_PRIVATE);
		if (state != null)
		{
			prefs = state.edit();
			if (prefs != null)
			{
				prefs.putString("REPEAT_MODE", mode.name());
				prefs.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * The toast is created once with empty text and reused; null or empty messages show nothing.
	 */
	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Shows pause only while the service plays this screen's playlist; otherwise play is shown,
	 * including while another playlist plays. The buttons are looked up lazily because they come
	 * from the controls stub inflated in onCreate.
	 */
	void updatePlayPause(boolean playing)
	{
		boolean showTicker = playing && isPlayingPlaylist();

		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			if (showTicker)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (showTicker)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	// True when the cache service holds a downloaded file for this uri
	boolean isCached(String uri)
	{
		// This is false whenever the cache service is not bound, even if the file exists on disk.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * index is a playlist index: list clicks and the context menu add listOffset before calling. It is
	 * also used as the adapter position, so the adapter installed by refreshList must already be
	 * set.
	 */
	void playTrack(int index)
	{
		Intent intent;
		AudioItem item;
		
		// The index is stored on the playlist even when the item or the service is missing, so the
		// selection is kept.
		if (playlist != null)
			playlist.setCurrentIndex(index);

		item = (AudioItem) getListAdapter().getItem(index);

		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);
			
			intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			// The service is started as well as bound, and started services keep running after
			// this activity unbinds in onStop.
			intent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX", index);
			
			startService(intent);

			// Clearing the view makes the next refreshPlayback look the title view up again and
			// write the now-playing text, because it sets the title only when trackTitleView is
			// null.
			trackTitleView = null;
			
			// When not yet bound, the same intent is used to bind and bindPending is marked so
			// onStart does not bind again. When bound, the controls are synced right away.
			if (!serviceBound)
			{
				bindPending = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
				refreshPlayback();
		}
	}

	void setTimeText(String s)
	{
		if (timeCurrent == null)
			timeCurrent = (TextView)findViewById(R.id.time_current);
		if (timeCurrent != null)
			timeCurrent.setText(s);
	}

	/**
	 * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
	 * for any other type. Every caller here passes one of the three.
	 */
	private String ringtoneName(int type)
	{
		String name;

		if (type == RingtoneManager.TYPE_RINGTONE)
			name = getString(R.string.ringtone);
		else if (type == RingtoneManager.TYPE_NOTIFICATION)
			name = getString(R.string.notification_sound);
		else if (type == RingtoneManager.TYPE_ALARM)
			name = getString(R.string.alarm_sound);
		else
			throw new IllegalArgumentException("Invalid type: " + type);
		return name;
	}


	/**
	 * statusText is recorded even when the view is not found, so the text is still saved in
	 * onSaveInstanceState and compared by AudioServiceReceiver.
	 */
	void setTrackTitle(String title)
	{
		this.statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}
	
	/**
	 * Unlike the builder chain in onCreate, this one adds no tracks. The four track resource
	 * arrays go to the manager in the intent instead, and the new playlist is published with
	 * setCurrentPlaylist before the request starts. The progress shown here is hidden on
	 * PLAYLIST_EXPANDED or on an ERROR_EXPANDING status.
	 */
	final void expandPlaylist()
	{
		Playlist playlist;
		Intent expand = new Intent("com.galravik.usascannerradio.Radio97032.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio97032_PlaylistManager.class);

		playlist =
				new PlaylistBuilder(this).
				setFolder("Radio97032/radio_playlist_468312_504518_97032").
				setSource(PlaylistSource.AUTOMATIC).
				setShuffleMode(getPlayOrder()).
				setRepeatMode(RepeatMode.OFF).
				setOwner(getClass().getName()).
				build();

		if (playlist != null)
		{
			Radio97032_PlaylistManager.setCurrentPlaylist(playlist);
			expand.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILES_RES_ID",  R.array.Radio97032_track_files);
			expand.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio97032_track_titles);
			expand.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio97032_track_descriptions);
			expand.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio97032_track_types);
			expand.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97032_playlist.json");
			expand.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expand);
			showProgress();
		}
		else
		{
			// When the build fails, the list is refreshed with whatever playlist the activity
			// still holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Preference order is this playlist's mode, then the service's mode, then SEQUENTIAL when
	 * neither exists.
	 */
	final ShuffleMode getPlayOrder()
	{
		ShuffleMode currentMode = null;

		if (currentMode == null)
		{
			if (playlist != null)
				currentMode = playlist.getShuffleMode();
			else if (audioService != null)
				currentMode = audioService.getShuffleMode();
			else
				currentMode = ShuffleMode.SEQUENTIAL;
		}
		return currentMode;
	}

	/**
	 * Stores the first visible row and its pixel offset so refreshList can return to the same
	 * scroll. For example, row 12 scrolled 30 px up is stored as listIndex 12 and listTop -30.
	 * With a playlist it also stores the player state by name and the current track index.
	 */
	private void saveListState()
	{
		int index, top;
		View child;
		SharedPreferences p;
		SharedPreferences.Editor editor;
		
		index = getListView().getFirstVisiblePosition();
		child = getListView().getChildAt(0);
		top = (child == null) ? 0 : child.getTop();
		p = getPreferences(Context.MODE_PRIVATE);
		if (p != null)
		{
			editor = p.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Uses isSameAs rather than isSameInstance, so a separate but equal playlist object still
	 * counts as playing.
	 */
	final boolean isPlayingPlaylist()
	{
		return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
	}

	/**
	 * A missing TelephonyManager counts as capable; only PHONE_TYPE_NONE rules out ringtones.
	 */
	private boolean isCellularCapable()
	{
		TelephonyManager tm = (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE );
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Prefers the service's now-playing text, skipping no_track, and appends the uri for link
	 * items. With no current service track it describes the playlist's current item. A result
	 * equal to describeItem(null) is replaced by the station name.
	 */
	private Intent buildShareIntent()
	{
		String description = "";
		String track;
		Intent shareIntent;
		AudioItem item;
		
		if (audioService != null && audioService.hasCurrentTrack())
		{
			track = audioService.getNowPlayingText();
			if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track)))
				description = getString(R.string.listening_to, track);
			item = audioService.getCurrentItem();
			if (item != null && item.isLink())
			{
				if (description.length() > 0)
					description += ' ';
				description += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
			description = describeItem(playlist.getCurrentItem());
		
		if (description.equals(describeItem(null)))
			description = getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeId));
		
		shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
		return shareIntent;
	}
	
	/**
	 * Before the menu exists, the request is only remembered, and onCreateOptionsMenu shows it
	 * later.
	 */
	private void showProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else
			startProgressWhenReady = true;
	}

	/**
	 * The pending flag is cleared too, so a later menu creation does not bring the spinner back.
	 */
	final void hideProgress()
	{
		if (refreshItem != null)
			refreshItem.setActionView(null);
		startProgressWhenReady = false;
	}

	/**
	 * Syncs the controls only while the service plays this screen's playlist. A position of -1
	 * means unknown and shows 0:00. While the service is playing, positionUpdater is posted to run
	 * one second later so the time keeps moving.
	 */
	final void refreshPlayback()
	{
		int pos;

		if (audioService != null && isPlayingPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				pos = audioService.getPosition();
				if (pos != -1)
					setTimeText(TimeFormatter.format(pos));
				else
					setTimeText("0:00");
				if (audioService.isPlaying() && timeCurrent != null)
					timeCurrent.postDelayed(positionUpdater, 1000);
			}
			else
				setTimeText("0:00");
			updatePlayPause(audioService.isPlaying());
		}
	}

	/**
	 * The playlist is published with setCurrentPlaylist before the save starts, because the save
	 * intent carries only the file name.
	 */
	final void savePlaylist()
	{
		Intent save = new Intent("com.galravik.usascannerradio.Radio97032.PlaylistManager.action.SAVE", null, this, Radio97032_PlaylistManager.class);
		save.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97032_playlist.json");
		Radio97032_PlaylistManager.setCurrentPlaylist(playlist);
		startService(save);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		BaseAdapter a;

		if (v != null)
		{
			switch (v.getId())
			{
				case R.id.play:
					// Re-play the current playlist
					if (audioService != null)
					{
						audioService.setPlaylist(playlist);
						audioService.updatePlaylist();
						intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						// Resumes from the playlist's current index, or 0 with no playlist.
						// PLAYER_TYPE 3 is the same value onStart binds with.
						intent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
						intent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
						startService(intent);
					}
					break;

				case R.id.pause:
					// Just pause
					if (audioService != null)
					{
						intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;

				case R.id.stop:
					// Stop playback
					if (audioService != null)
					{
						intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
					
				case R.id.prev:
					// If we are playing from this list, tell the player
					if (isPlayingPlaylist())
					{
						intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
						startService(intent);
					}
					// Otherwise, just move the playlist's own position
					else if(playlist != null)
					{
						playlist.moveToPrevious();
						a = (BaseAdapter) getListAdapter();
						if (a != null)
							a.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					break;

				case R.id.next:
					// If we are playing from this list, tell the player
					if (isPlayingPlaylist())
					{
						intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
						startService(intent);
					}
					
					// Otherwise, just move the playlist's own position
					else if (playlist != null)
					{
						playlist.moveToNext(AdvanceReason.MANUAL);
						a = (BaseAdapter) getListAdapter();
						if (a != null)
							a.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					break;

				// Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the button toggles
				// between the two with a toast.
				case R.id.indicator_shuffle_box:
					if(getPlayOrder() == ShuffleMode.SEQUENTIAL)
						setPlayOrder(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					else
						setPlayOrder(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					break;
					
				case R.id.indicator_repeat_box:
					// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist the
					// current mode reads as OFF, so the first press picks ONE_TRACK.
					RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
					switch(mode)
					{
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

				default:
					break;
				
			}
		}
	}

	/**
	 * Handles both the group ids that onCreateContextMenu adds and the download, playback and
	 * cache groups 11 to 19. Each of them acts on the playlist item at the decoded index.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		AudioItem a;
		Intent cacheIntent;
		Intent intent;
		BaseAdapter adapter;
		String description;
		int idx;
		boolean updateAdapter = false;
		boolean value;

		idx = item.getItemId();
		
		// The item id is the list position; the group id tells which action was picked
		if (idx != -1)
		{
			value = true;
			// The item id carries the list position, so adding the offset turns it into a playlist
			// index, as onListItemClick does.
			idx += listOffset;
			switch (item.getGroupId())
			{
				// Groups 1 to 4 recheck their feature switch before acting, in addition to the
				// check made when the menu was built.
				case 1:
					if (ringtoneEnabled)
						setAs(idx, RingtoneManager.TYPE_RINGTONE);
					break;

				case 2:
					if (notificationEnabled)
						setAs(idx, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case 3:
					if (alarmEnabled)
						setAs(idx, RingtoneManager.TYPE_ALARM);
					break;

				case 4:
					if (shareEnabled)
					{
						if (playlist != null)
						{
							a = playlist.getItem(idx);
							if (a != null)
							{
								description = describeItem(a);
								// An item with neither title nor uri describes as
								// describeItem(null), so the station name is shared instead.
								if (description.equals(describeItem(null)))
									description = getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeId));

								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, description);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								intent = null;
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							intent = null;
						}
						
						if (intent != null)
							startActivity(intent);
					}
					break;

				case 6:
					if (playlist != null)
					{
						a = playlist.getItem(idx);
						if (a != null)
						{
							a.getSource().isLiveStream();
							gettingTrackInfo = a;
							// Showing the progress dialog starts the loader in onPrepareDialog,
							// which reads gettingTrackInfo.
							showDialog(DIALOG_TRACK_INFO_PROGRESS);
						}
					}
					break;

				// Groups 11 and 12 both download a cacheable item that is not a live stream and
				// differ only in autoplay. With the cache service unbound, the request goes out as
				// a DOWNLOAD intent that starts the service.
				case 11:
					if (playlist != null)
					{
						a = playlist.getItem(idx);
						if (a != null && a.isCacheable())
						{
							if (! a.getSource().isLiveStream())
							{
								if (cacheService != null)
									cacheService.download(a.getUri(), false, true);
								else
								{
									cacheIntent = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", a.getUri());
									cacheIntent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", true);
									startService(cacheIntent);
								}
							}
						}
					}
					break;

				case 12:
					if (playlist != null)
					{
						a = playlist.getItem(idx);
						if (a != null && a.isCacheable())
						{
							if (! a.getSource().isLiveStream())
							{
								if (cacheService != null)
									cacheService.download(a.getUri(), false, false);
								else
								{
									cacheIntent = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", a.getUri());
									cacheIntent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", false);
									startService(cacheIntent);
								}
							}
						}
					}
					break;

				// Cancelling needs the bound cache service; without one nothing happens.
				case 13:
					if (playlist != null && cacheService != null)
					{
						a = playlist.getItem(idx);
						if (a != null)
						{
							cacheService.cancelDownload(a.getUri());
						}
					}
					break;

				case 14:
					playTrack(idx);
					break;

				case 15:
					playTrack(idx);
					break;

				case 16:
					if (audioService != null && playlist != null)
					{
						// Groups 16 and 17 act only on the track currently playing from this
						// playlist; other rows are ignored.
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(idx))
						{
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;

				case 17:
					if (audioService != null && playlist != null)
					{
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(idx))
						{
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;

				// Resets the item's saved progress to 0. For the playing track the player is
				// released first. Without the cache service, only the release happens, and only
				// for the playing track.
				case 18:
					if (audioService != null && playlist != null)
					{
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(idx))
						{
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							audioService.releasePlayer();
							if (cacheService != null)
								cacheService.setProgress(playlist.getItemUri(idx), 0);
							updateAdapter = true;
						}
						else if (cacheService != null)
						{
							cacheService.setProgress(playlist.getItemUri(idx), 0);
							updateAdapter = true;
						}
						
						if (updateAdapter)
						{
							adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;

				case 19:
					if (playlist != null)
					{
						a = playlist.getItem(idx);
						if (a != null)
						{
							// Deletes through the bound service, or through a DELETE intent when
							// the service is not bound.
							if (cacheService != null)
								cacheService.deleteItem(a.getUri());
							else
							{
								cacheIntent = new Intent("com.galravik.usascannerradio.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", a.getUri());
								startService(cacheIntent);
							}
						}
					}
					break;

				// Unknown groups, and the id -1 below, go to the superclass.
				default:
					value = super.onContextItemSelected(item);
					break;
			}
		}
		else
			value = super.onContextItemSelected(item);
		return value;
	}
	
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		ListView lv;
		TextView v;
		View a;
		ActionBar actionBar;
		Display display;
		ViewStub time;
		boolean trackInfoPending;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		// The radio controls layout is inflated into the stub. ViewStub.NO_ID keeps the inflated
		// root's own id, and the stub is hidden when inflation yields nothing.
		time = (ViewStub)findViewById(R.id.music_controls);
		if (time != null)
		{
			time.setLayoutResource(R.layout.radio_controls);
			time.setInflatedId(ViewStub.NO_ID);
			a = time.inflate();
			if (a != null)
			{
				v = (TextView)a.findViewById(R.id.track_title);
				if (v != null)
				{
					// A color string that cannot be parsed is ignored, and the default text color
					// stays.
					try { v.setTextColor(ColorParser.parse("#bebebe")); } catch (IllegalArgumentException e) { } 
				}
			}
			else
				time.setVisibility(View.GONE);
		}
		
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

		// themeId is -1 only until it is first read from ActionBarHelper.
		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);
			
		actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.configure(actionBar, false, theme.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		lv = getListView();
		registerForContextMenu(lv);
		
		a = findViewById(R.id.background_frosting);
		// Background color 0x7f333333 in ARGB form: alpha 0x7f over grey 0x333333.
		if (a != null)
			a.setBackgroundColor(0x7f333333);

		// Restores the track-info, title and progress state that onSaveInstanceState wrote under
		// the same keys.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
			// An open info request or dialog makes the load below ask for max age 0 instead of one
			// day.
			trackInfoPending = gettingTrackInfo != null || showingTrackInfo;
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollOffset = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
				
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
			trackInfoPending = false;
		
		// Autoplay is only tried on a fresh start, not when the activity is recreated from saved
		// state.
		initialLoad = savedInstanceState == null;
		
		// When the manager is idle, an expandable playlist is loaded asynchronously, with the
		// answer arriving through PlaylistManagerReceiver. A fixed playlist is built here from the
		// four resource arrays and shown at once.
		if (! Radio97032_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio97032_track_types, R.array.Radio97032_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// 86400000 ms is one day
				requestLoad(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
			}
			else
			{
				playlist = 
					new PlaylistBuilder(this).
					setFolder("Radio97032/radio_playlist_468312_504518_97032").
					setTracks(this, R.array.Radio97032_track_files, R.array.Radio97032_track_titles, R.array.Radio97032_track_descriptions, R.array.Radio97032_track_types).
					setSource(PlaylistSource.AUTOMATIC).
					setShuffleMode(getPlayOrder()).
					setRepeatMode(RepeatMode.OFF).
					setOwner(getClass().getName()).
					build();
				
				refreshList(lv);
			}
		}
		else
		{
			// While the manager is busy, a fresh start only recomputes expandability, a recreated
			// activity keeps its saved flags, and the manager's broadcast later delivers the
			// playlist.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio97032_track_types, R.array.Radio97032_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio97032_PlaylistManager.isExpanding(this))
				showProgress();
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this);
		StartupHelper.init(this);

		display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			rotation = display.getRotation();
	}

	/**
	 * Each entry gets the row's list position as its item id and its action as the group id, which
	 * onContextItemSelected decodes. Rows outside the playlist get no entries. A null item gets
	 * the generic header and no track-info entry.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		int gi;
		int idx;
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = 
			(AdapterView.AdapterContextMenuInfo)menuInfo;
		
		gi = info.position;
		idx = gi + listOffset;

		if (playlist != null && playlist.isValidIndex(idx))
		{
			AudioItem item = playlist.getItem(idx);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			// Ringtone needs both the switch and a phone-capable device, the same device check
			// setAs makes again.
			if (ringtoneEnabled && isCellularCapable())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		ProgressDialog d;
		Dialog dialog;

		switch (id)
		{
			case DIALOG_ABOUT:
				dialog = DialogFactory.create(this);
				break;

			case DIALOG_TRACK_INFO:
				// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll.
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				dialog = builder.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ClickFlagListener97032(this))
					.setOnCancelListener(new CancelFlagListener97032(this))
					.create();
				break;

			case DIALOG_TRACK_INFO_PROGRESS:
				dialog = d = new ProgressDialog(this);
				d.setMessage(getString(R.string.getting_track_info));
				d.setIndeterminate(true);
				d.setOnCancelListener(new CancelTaskListener97032(this));
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		// shareAvailable keeps its initial false here, so the share item is removed.
		if (shareAvailable)
		{
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null)
			{
				ShareActionProvider actionProvider = (ShareActionProvider)menuItem.getActionProvider();
				if (actionProvider != null)
				{
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share);
			
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set, and it becomes the target
		// for showProgress and hideProgress.
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				showProgress();
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the track-info loader and drops references. The service binding and receivers are
	 * released earlier, in onStop.
	 */
	@Override
	protected void onDestroy()
	{
		AudioService s;
		
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		s = audioService;
		
		if(playbackTask != null)
		{
			playbackTask.cancel(true);
			playbackTask = null;
		}
		gettingTrackInfo = null;
		audioService = null;
		
		if (frostingView != null)
		{
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * Position plus listOffset gives the playlist index, and negative results are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int actualIndex = position + listOffset;

		if (actualIndex >= 0)
			playTrack(actualIndex);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
			// The scroll is saved first so that refreshList, after the expansion, returns to the
			// same rows.
			case R.id.refresh:
				saveListState();
				expandPlaylist();
				handled = true;
				break;

			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
				
			// The following menu items relate to playback mode

			case R.id.shuffle_mode_on:
				// The shuffle items leave handled false, so they also fall through to
				// ActionBarHelper and the superclass.
				setPlayOrder(ShuffleMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setPlayOrder(ShuffleMode.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case R.id.goto_current_track:
				if (playlist != null && playlist.isValidIndex(playlist.getCurrentIndex()))
				{
					// The playlist index is turned back into a list position by subtracting
					// listOffset.
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			
			case R.id.stop:
				// Stop playback
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			
		}

		// Items not handled here go to the shared action bar helper first, then to the superclass.
		if (! handled)
			handled = ActionBarHelper.handleMenuItem(this, item);
		if (! handled)
			handled = super.onOptionsItemSelected(item);
		return handled;
	}

	/**
	 * Saves the scroll, player state and current track each time the screen leaves the foreground.
	 */
	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);
		super.onPause();

		saveListState();
		
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		TextView text;
		View artistHeading, artistLine, albumHeading, albumLine, yearHeading, yearLine,
				shoutcastHeading, shoutcastLine, descriptionHeading, descriptionLine;
		TextView artistText, albumText, yearText, shoutcastText, descriptionText;
		boolean hasArtist, hasAlbum, hasYear, hasShoutcast, hasDescription;
		
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
			case DIALOG_TRACK_INFO:
				// Each optional field (artist, album, year, shoutcast and description) shows its
				// heading, divider and text only when it is non-empty; otherwise all three are set
				// to GONE. Managed dialogs are reused, so every field is set explicitly on each
				// show.
				if (showingTrackInfo && trackInfoView != null)
				{
					text = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (text != null)
					{
						if (trackTitle != null && trackTitle.length() > 0)
							text.setText(trackTitle);
						else
							text.setText(getString(R.string.track_has_no_title));
					}
					
					artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					artistLine = trackInfoView.findViewById(R.id.artist_line);
					artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);

					hasArtist = trackArtist != null && trackArtist.length() > 0;
					if (hasArtist)
					{
						if (artistHeading != null)
							artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null)
							artistLine.setVisibility(View.VISIBLE);
						if (artistText != null)
						{
							artistText.setText(trackArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeading != null)
							artistHeading.setVisibility(View.GONE);
						if (artistLine != null)
							artistLine.setVisibility(View.GONE);
						if (artistText != null)
							artistText.setVisibility(View.GONE);
					}
					
					albumHeading = trackInfoView.findViewById(R.id.album_heading);
					albumLine = trackInfoView.findViewById(R.id.album_line);
					albumText = (TextView)trackInfoView.findViewById(R.id.album_text);

					hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
					if (hasAlbum)
					{
						if (albumHeading != null)
							albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null)
							albumLine.setVisibility(View.VISIBLE);
						if (albumText != null)
						{
							albumText.setText(trackAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeading != null)
							albumHeading.setVisibility(View.GONE);
						if (albumLine != null)
							albumLine.setVisibility(View.GONE);
						if (albumText != null)
							albumText.setVisibility(View.GONE);
					}
		
					yearHeading = trackInfoView.findViewById(R.id.year_heading);
					yearLine = trackInfoView.findViewById(R.id.year_line);
					yearText = (TextView)trackInfoView.findViewById(R.id.year_text);

					hasYear = trackYear != null && trackYear.length() > 0;
					if (hasYear)
					{
						if (yearHeading != null)
							yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null)
							yearLine.setVisibility(View.VISIBLE);
						if (yearText != null)
						{
							yearText.setText(trackYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeading != null)
							yearHeading.setVisibility(View.GONE);
						if (yearLine != null)
							yearLine.setVisibility(View.GONE);
						if (yearText != null)
							yearText.setVisibility(View.GONE);
					}
		
					shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

					hasShoutcast = trackShoutcast != null && trackShoutcast.length() > 0;
					if (hasShoutcast)
					{
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcastText != null)
						{
							shoutcastText.setText(trackShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.GONE);
						if (shoutcastText != null)
							shoutcastText.setVisibility(View.GONE);
					}
					
					descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					descriptionLine = trackInfoView.findViewById(R.id.description_line);
					descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					
					hasDescription = trackDescription != null && trackDescription.length() > 0;
					if (hasDescription)
					{
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.VISIBLE);
						if (descriptionText != null)
						{
							descriptionText.setText(trackDescription);
							descriptionText.setVisibility(View.VISIBLE);

							// The scroll is posted so that it runs after the dialog's views are
							// laid out.
							final ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (sv != null)
								sv.post(new ScrollToLineRunnable97032(this, sv));
						}
					}
					else
					{
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.GONE);
						if (descriptionText != null)
							descriptionText.setVisibility(View.GONE);
					}
				}
				break;

			case DIALOG_TRACK_INFO_PROGRESS:
				AudioItem info;
				TrackInfoCallback97032 assetCallback;
				StreamInfoCallback97032 urlCallback;
				StreamLoadTask streamTask;
				FileLoadTask task;
				AssetLoadTask atask;
				
				// With no item to fetch, ShowTrackInfoErrorRunnable97032 is posted instead.
				info = gettingTrackInfo;
				if (info != null)
				{
					// The loader depends on the source: streams use StreamLoadTask on the uri,
					// assets open a file descriptor, and other items use FileLoadTask. The task
					// is kept in playbackTask so onDestroy can cancel it.
					if (info.getSource().isLiveStream())
					{
						gettingTrackInfo = info;
						urlCallback = new StreamInfoCallback97032(this, info);
						streamTask = new StreamLoadTask(urlCallback);
						playbackTask = streamTask;
						streamTask.execute(info.getUri());
					}
					else
					{
						gettingTrackInfo = info;
						assetCallback = new TrackInfoCallback97032(this, info);
						if (info.isAsset())
						{
							atask = new AssetLoadTask(assetCallback);
							playbackTask = atask;
							try
							{
								String stringPath = info.getUri();
								// Asset uris are relative to the playlist folder, or to the
								// station folder when there is no playlist. For example, a.mp3
								// opens folder + "/a.mp3", and an empty folder leaves the uri as
								// is.
								String folder = playlist != null ? playlist.getFolder()
										: "Radio97032/radio_playlist_468312_504518_97032";
								if (folder != null && ! "".equals(folder))
									stringPath = folder + "/" + stringPath;
								AssetFileDescriptor afd;
								afd = getAssets().openFd(stringPath);
								atask.execute(afd);
							}
							catch (IOException e2)
							{
								// When the asset cannot be opened, the pending state is cleared
								// and ShowTrackInfoRunnable97032 is posted for the item instead of
								// running a loader.
								e2.printStackTrace();
								playbackTask = null;
								gettingTrackInfo = null;
								if (handler != null)
									handler.post(new ShowTrackInfoRunnable97032(this, info));
							}
						}
						else
						{
							task = new FileLoadTask(assetCallback);
							playbackTask = task;
							task.execute(info.getUri());
						}
					}
				}
				else if (handler != null)
					handler.post(new ShowTrackInfoErrorRunnable97032(this));
				break;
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
		PlaylistStatus loadStatus;
		
		super.onRestart();
		
		// Only expandable playlists re-sync with the manager. An EXPANDED status re-expands, SAVED
		// reloads with a one-day max age, and any other status does nothing.
		if (playlistExpandable)
		{
			ActivityTracker.onRestart();
			loadStatus = Radio97032_PlaylistManager.getStatus(this);
			if (loadStatus == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (loadStatus == PlaylistStatus.SAVED)
				requestLoad(86400000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is applied in onResume and then cleared, so it is used once.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		View sv;

		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (gettingTrackInfo != null)
			outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog scroll is read only while the dialog is showing; otherwise no scroll is
		// saved, and onCreate restores it as 0.
		if (showingTrackInfo)
		{
			if (trackInfoView != null)
			{
				sv = trackInfoView.findViewById(R.id.scrollview);
				if (sv != null)
				{
					scrollOffset = sv.getScrollY();
					outState.putInt("TrackInfoScrollY", scrollOffset);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		IntentFilter filter;
		Intent bind;
		
		super.onStart();

		ActivityTracker.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);

		playbackSource = PodcastPreferences.loadDefaultPlayMode(this);
		
		// Binds with a START intent unless a bind is already pending or done; onStop clears
		// bindPending when it unbinds.
		if (!serviceBound)
		{
			if (!bindPending)
			{
				bindPending = true;
				bind = new Intent("com.galravik.usascannerradio.audio.action.START", null, this, AudioService.class);
				bind.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
				bindService(bind, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
		
		// Each receiver is registered once per start. onStop unregisters it and nulls the field,
		// so the next onStart registers it again.
		if (audioServiceReceiver == null)
		{
			filter = new IntentFilter("com.galravik.usascannerradio.broadcast.STATE_CHANGED");
			filter.addAction("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.galravik.usascannerradio.broadcast.POSITION_CHANGED");
			filter.addAction("com.galravik.usascannerradio.broadcast.TRACK_CHANGED");
			filter.addAction("com.galravik.usascannerradio.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}

		if (ringtoneReceiverPlaceholder == null)
		{
			filter = new IntentFilter("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.galravik.usascannerradio.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiverPlaceholder = new SetRingtoneReceiver(this);
			if (ringtoneReceiverPlaceholder != null)
				registerReceiver(ringtoneReceiverPlaceholder, filter);
		}
		
		if (playlistManagerReceiver == null)
		{
			filter = new IntentFilter("com.galravik.usascannerradio.Radio97032.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.galravik.usascannerradio.Radio97032.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.galravik.usascannerradio.Radio97032.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.galravik.usascannerradio.Radio97032.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.galravik.usascannerradio.Radio97032.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
		
		// Syncs the controls, since playback may have changed while the screen was stopped and its
		// receivers were off.
		refreshPlayback();
		
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Expandable playlists are saved unless the manager is already saving or expanding.
		if (playlistExpandable)
		{
			if (! Radio97032_PlaylistManager.isSavingOrExpanding(this))
				savePlaylist();
		}
		
		if (playlistLoadTask != null)
		{
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}

		// A pending bind is unbound as well, because bindService was already called with
		// audioConnection.
		if (serviceBound || bindPending)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindPending = false;
		}
		
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiverPlaceholder != null)
		{
			unregisterReceiver(ringtoneReceiverPlaceholder);
			ringtoneReceiverPlaceholder = null;
		}

		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped. setTrackTitle and the Stopped branch of AudioServiceReceiver
		// look them up again.
		trackTitleView = null;
		seekBar = null;

		hideProgress();

		ActivityTracker.onStop(this);
	}

	/**
	 * Constant answers: the time is shown, repeat is OFF, and cache status is not shown.
	 */
	static boolean showsTime() { return true; }
	static RepeatMode getRepeatMode() { return RepeatMode.OFF; }
	static boolean showsCacheStatus() { return false; }
	static void startTimeBlinking(Radio97032 r) { if (r.progressTicker != null) r.progressTicker.start(); }
	/**
	 * Each clear helper resets one field and returns the cleared value, so a caller can assign or
	 * test it in one expression.
	 */
	static boolean clearInitialLoad(Radio97032 r) { r.initialLoad = false; return false; }
	static PendingRequest clearPendingRequest(Radio97032 r) { r.pendingLoad = null; return null; }
	static AudioItem clearTrackInfoItem(Radio97032 r) { r.gettingTrackInfo = null; return null; }
	static TrackInfoTask clearInfoTask(Radio97032 r) { r.playbackTask = null; return null; }
	static int clearTrackInfoScrollY(Radio97032 r) { r.scrollOffset = 0; return 0; }
}
