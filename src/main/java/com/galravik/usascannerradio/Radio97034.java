/*
 * Shows one radio station's playlist as a list, with play, pause, stop and step controls, and
 * forwards every playback command to a bound AudioService as a service intent. The playlist is
 * built straight from resource arrays. When it is expandable, it is instead loaded, expanded and
 * saved by Radio97034_PlaylistManager, whose broadcasts reach a receiver registered here; that
 * receiver feeds results back through the static helpers such as refreshList and adoptPlaylist.
 * onStart binds the service and registers three receivers, and onStop undoes both and saves the
 * playlist. The track-info dialog runs in two steps, progress dialog 3 and then dialog 2, with
 * pendingItem and pendingLoadTask carrying the work between them.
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
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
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

public class Radio97034 extends SherlockListActivity
        implements View.OnClickListener
{
	private static boolean firstLaunch = true;

	/**
	 * Supplies the resource id looked up by name ("button_grid") when onCreate configures the
	 * action bar.
	 */
	private static ThemeHelper gridHelper = new ThemeHelper();

	/**
	 * Used by both bind calls, in onStart and in playTrack, and released by the single
	 * unbindService in onStop.
	 */
	private ServiceConnection playerConnection = new StartConnection(this);

	private ServiceConnection streamConnection = new StreamConnection(this);

	/**
	 * Started by restartProgressTimer and stopped by stopProgressTimer; its callback holds this
	 * activity.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new TickerCallback(this));

	/**
	 * Posted one second ahead by updateProgress while the service reports it is playing.
	 */
	Runnable progressRunnable = new ProgressRunnable(this);

	/**
	 * -1 means not yet looked up; onCreate fills it from ActionBarHelper.getThemeId. It selects
	 * the action bar theme and the station name used in share text.
	 */
	int collectionId = -1;

	/**
	 * Reloaded from the default play mode preference on every onStart.
	 */
	private PlaybackSource sourceType = PlaybackSource.STREAM;

	/**
	 * A single Toast is reused so that repeated messages replace its text instead of queueing
	 * separate toasts.
	 */
	private Toast toast = null;

	/**
	 * Read by playTrack to decide between binding and refreshing progress directly; onStop clears
	 * it.
	 */
	boolean serviceBound = false;

	/**
	 * Set as soon as bindService is called, so onStart does not bind a second time before
	 * serviceBound turns true; onStop unbinds if either flag is set.
	 */
	private boolean bindRequested = false;

	boolean playbackActive = false;

	private PendingTask pendingTask;

	/**
	 * The ringtone, notification and alarm flags gate both the context menu entries and their
	 * handlers, so a stale menu item cannot act once its flag is false.
	 */
	private boolean ringtoneAllowed = false;

	private boolean notificationAllowed = false;

	private boolean alarmAllowed = false;

	private boolean shareAllowed = true;

	/**
	 * When false, onCreateOptionsMenu removes the share action item.
	 */
	private boolean shareProviderEnabled = false;

	/**
	 * May be null until a load or build finishes, so every user of this field checks it first.
	 */
	Playlist playlist;

	PendingRequest pendingOperation;

	/**
	 * Null until the player connection delivers it, and reset to null in onDestroy.
	 */
	AudioService audioService;

	boolean cacheServiceBound;

	AudioCacheService audioCacheService;

	/**
	 * Set when a configuration-change instance is retained and cleared again on each pause.
	 */
	private boolean retainingInstance;

	/**
	 * Decides whether the playlist goes through the playlist manager (load, expand, save) or is
	 * built locally from the resource arrays; it is kept across recreation in the saved state.
	 */
	private boolean playlistExpandable;

	private AudioServiceReceiver97034 audioReceiver;

	private PlaylistManagerReceiver97034 playlistReceiver;

	private SetRingtoneReceiver97034 ringtoneReceiver;

	/**
	 * The refresh action item; null while the options menu does not exist or the refresh item was
	 * removed.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Records a spinner request made before the refresh item existed, so onCreateOptionsMenu can
	 * apply it later; it is also kept in the saved state.
	 */
	private boolean refreshSpinning;

	/**
	 * Decides whether the refresh item is kept in the options menu.
	 */
	private boolean needRefreshAction;

	/**
	 * True only for a fresh create. The first refreshList that has both a playlist and a service
	 * may then auto-play track 0, after which the flag is cleared.
	 */
	boolean initialLoad;

	/**
	 * Posts the error and no-track runnables for the track-info flow back to the main thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Added to list row positions to get playlist indices, and subtracted again when scrolling to
	 * the current track.
	 */
	private int listOffset;

	/**
	 * Holds the ListView state from a restore until onResume applies it once and clears it.
	 */
	private Parcelable savedListState;

	/**
	 * The item whose track info is being fetched; it is saved under "GettingTrackInfo" so the
	 * fetch can restart after recreation.
	 */
	AudioItem pendingItem;

	/**
	 * The running track-info load, cancelled in onDestroy.
	 */
	TrackInfoTask pendingLoadTask;

	TextView currentTimeView;

	SeekBar seekBar;

	private TextView trackTitleView;

	private ImageView albumArtView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	/**
	 * Kept across recreation together with the trackInfo strings below; onPrepareDialog shows them
	 * in dialog 2, and a null or empty string hides that section.
	 */
	boolean showingTrackInfo;

	private View trackInfoView;

	int trackInfoScrollY;

	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * The last title set through setTrackTitle, saved and restored so the title survives
	 * recreation even when the view was not yet found.
	 */
	String statusText;

	private int displayRotation = -1;

	// Static accessors used by the receiver classes and listeners of this activity.
	static String formatTime(int position)
	{
		return TimeFormatter.format(position);
	}

	/**
	 * Builds "title (artist, album, year)" from whichever parts are non-empty, so title "Song"
	 * with artist "A", no album and year "1999" gives "Song (A, 1999)". For a link item a space
	 * and the URI follow. With no title the label is the URI alone, and the URI is not appended
	 * again. A null item leaves the label empty, and the result is always wrapped in the
	 * listening_to string.
	 */
	private String buildTrackLabel(AudioItem item)
	{
		String label = "";
		if (item != null)
		{
			label = item.getTitle();
			if (label != null && label.length() > 0)
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveArtist || haveAlbum || haveYear)
				{
					label += " (";
					if (haveArtist)
					{
						label += artist;
						if (haveAlbum)
						{
							label += ", " + album;
						}
						if (haveYear)
						{
							label += ", " + year;
						}
					}
					else if (haveAlbum)
					{
						label += album;
						if (haveYear)
						{
							label += ", " + year;
						}
					}
					else if (haveYear)
						label += year;
					label += ")";
				}
				if (item.isLink())
				{
					if (label.length() > 0)
						label += " ";
					label += item.getUri();
				}
			}
			else
			{
				String pathname = item.getUri();
				if (pathname != null && pathname.length() > 0)
				{
					label = item.getUri();
				}
				else
					label = "";
			}
		}
		return getString(R.string.listening_to, label);
	}

	/**
	 * Refuses without mounted external storage, without a playlist or valid item, for live
	 * streams, and for the phone ringtone type on devices without telephony. Otherwise it starts
	 * SetRingtoneService with the item, folder and type; the outcome comes back as a RINGTONE_SET
	 * or ERROR broadcast to ringtoneReceiver.
	 */
	private void setAsRingtone(int position, int ringtoneType)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			AudioItem item = null;
			if (playlist != null)
			{
				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);
				if (item != null)
				{
					if (item.getSource().isLiveStream())
					{
						Toast.makeText(this, getString(
								R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
					else if (!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				}
				else
				{
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(
					R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The argument is sent as the manager's MAX_AGE_MILLISECS extra, not as a timer. onCreate
	 * passes one day, or 0 while track info is pending or showing. The answer arrives as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long delay)
	{
		Intent intent = new Intent(
				"com.galravik.usascannerradio.Radio97034.PlaylistManager.action.LOAD",
				null,
				this,
				Radio97034_PlaylistManager.class);
		intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97034_playlist.json");
		intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.MAX_AGE_MILLISECS", delay);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
	 * the scroll position saved by saveListPosition, defaulting to row 0 at offset 0.
	 */
	private void refreshList(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				PlaylistAdapter adapter = new PlaylistAdapter(
						this,
						playlist,
						R.layout.audio_list_row_radio97034);
				setListAdapter(adapter);
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null)
			{
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// The auto-play test groups as isIdle() || (isStopped() && !matches): it plays track 0
			// when the service is idle, or when it is stopped on a different playlist. If the
			// service is not bound yet, initialLoad stays true and a later refresh can try again.
			if (initialLoad && playlist != null && audioService != null)
			{
				boolean matches = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.isStopped() && !matches)
					playTrack(0);
				initialLoad = false;
			}
		}
	}

	static void refreshList(Radio97034 radio, ListView listView)
	{
		radio.refreshList(listView);
	}

	/**
	 * Sets the mode on both the activity's playlist and the service's playlist, which may be
	 * separate objects, then stores it as PLAYLIST_MODE in the shared AudioActivity preferences. A
	 * null or empty message, as from the options menu, shows no toast.
	 */
	private void setPlayOrder(ShuffleMode playOrder, String message)
	{
		if (playlist != null)
			playlist.setShuffleMode(playOrder);
		Playlist audioServicePlaylist = (audioService != null ?
				audioService.getPlaylist() : null);
		if (audioServicePlaylist != null)
			audioServicePlaylist.setShuffleMode(playOrder);
		SharedPreferences prefs = getSharedPreferences(
				"com.galravik.usascannerradio.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Mirrors setPlayOrder for repeat mode, applying it to the service itself and storing it as
	 * REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message)
	{
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		SharedPreferences prefs = getSharedPreferences(
				"com.galravik.usascannerradio.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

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
	 * Shows the pause button only while playing and the service is on this playlist; in every
	 * other case the play button shows. For example, the service playing another station's list
	 * leaves play visible here.
	 */
	private void updatePlayPauseButtons(boolean playing)
	{
		boolean playingPlaylist = playing && isPlayingPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
			playButton.setVisibility(playingPlaylist ? View.GONE : View.VISIBLE);
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
			pauseButton.setVisibility(playingPlaylist ? View.VISIBLE : View.GONE);
	}

	static boolean showsSeekBar()
	{
		return false;
	}

	/**
	 * True only when the cache service is bound, the location is non-empty and a file exists at
	 * the cache path the service reports for it.
	 */
	static boolean isCached(Radio97034 radio, String location)
	{
		return radio.audioCacheService != null && location != null && location.length() > 0
				&& new File(radio.audioCacheService.getFilePath(location)).exists();
	}

	/**
	 * index is a playlist index and is also used to read the adapter, so the adapter must already
	 * be set. The playlist is handed to the service with auto-resume off, and the play action
	 * carries TRACK_INDEX.
	 */
	private void playTrack(int index)
	{
		if (playlist != null)
			playlist.setCurrentIndex(index);
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX", index);
			startService(intent);
			// Dropping the cached view makes the next updateProgress re-read the now-playing text
			// from the service, because it sets the title only when this field is null.
			trackTitleView = null;
			// When unbound, the same play intent is used to bind; when bound, progress is
			// refreshed at once.
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			}
			else
				updateProgress();
		}
	}

	// Hands the given playlist to the audio service, keeping its current track and state.
	static void adoptPlaylist(Radio97034 radio, Playlist newPlaylist)
	{
		// If the service holds a different object that is not equivalent to newPlaylist, the
		// method returns without handing anything over. When the service already holds the
		// activity's own playlist, index carry-over is skipped, but the player state is still
		// copied.
		if (radio.audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.checkState();
				if (!servicePlaylist.isSameInstance(radio.playlist))
				{
					if (!servicePlaylist.isSameAs(newPlaylist))
						return;
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if it points at the item the service is
					// playing; otherwise the current item is looked up in newPlaylist, first by
					// item and then by URI, and -1 means no match.
					if (index == -1 || !AudioItem.isSame(
							servicePlaylist.getItem(index),
							radio.audioService.getCurrentItem()))
					{
						AudioItem currentTrack = radio.audioService.getCurrentItem();
						if (currentTrack != null)
						{
							index = newPlaylist.indexOf(currentTrack);
							if (index == -1)
								index = newPlaylist.indexOfUri(currentTrack.getUri());
						}
						else
							index = -1;
					}
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				newPlaylist.setPlayerState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(newPlaylist);
			radio.audioService.updatePlaylist();
		}
	}

	static void updatePlayButtons(Radio97034 radio, boolean playing)
	{
		radio.updatePlayPauseButtons(playing);
	}

	private void setCurrentTime(String time)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(time);
	}

	static boolean showsTime()
	{
		return true;
	}

	/**
	 * Only the three RingtoneManager types have names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type)
	{
		String name = "";
		switch (type)
		{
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	private void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	static boolean showsNowPlayingText()
	{
		return true;
	}

	static AudioItem clearTrackInfoItem(Radio97034 radio)
	{
		radio.pendingItem = null;
		return null;
	}

	static boolean showsCacheStatus()
	{
		return false;
	}

	static int clearTrackInfoScrollY(Radio97034 radio)
	{
		radio.trackInfoScrollY = 0;
		return 0;
	}

	static RepeatMode getRepeatMode()
	{
		return RepeatMode.OFF;
	}

	static TrackInfoTask clearInfoTask(Radio97034 radio)
	{
		radio.pendingLoadTask = null;
		return null;
	}

	/**
	 * Publishes an empty-track playlist with the same folder, shuffle mode and owner through the
	 * manager's static setCurrentPlaylist, then sends EXPAND with the four resource array ids and
	 * asks for a save afterwards. The spinner stays until hideRefreshProgress runs.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent(
				"com.galravik.usascannerradio.Radio97034.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Radio97034_PlaylistManager.class);
		Playlist playlistToExpand = new PlaylistBuilder(this)
				.setFolder("Radio97034/radio_playlist_468312_504518_97034")
				.setSource(PlaylistSource.AUTOMATIC)
				.setShuffleMode(getPlayOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (playlistToExpand != null)
		{
			Radio97034_PlaylistManager.setCurrentPlaylist(playlistToExpand);
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio97034_track_files);
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio97034_track_titles);
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Radio97034_track_descriptions);
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio97034_track_types);
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97034_playlist.json");
			intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Takes the shuffle mode from the activity's playlist first, then from the service, and falls
	 * back to SEQUENTIAL when neither exists.
	 */
	final ShuffleMode getPlayOrder()
	{
		ShuffleMode playOrder = null;
		if (playOrder == null)
		{
			if (playlist != null)
				playOrder = playlist.getShuffleMode();
			else if (audioService != null)
				playOrder = audioService.getShuffleMode();
			else
				playOrder = ShuffleMode.SEQUENTIAL;
		}
		return playOrder;
	}

	/**
	 * Stores the first visible row and the pixel top of its view, so row 12 scrolled 30px up
	 * stores listIndex 12 and listTop -30 for refreshList's setSelectionFromTop. It also stores
	 * the playlist's player state and current index.
	 */
	private void saveListPosition()
	{
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null ? 0 : view.getTop());
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null)
				{
					editor.putString("playerState",
							playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	static void setTrackTitle(Radio97034 radio, String title)
	{
		radio.setTrackTitle(title);
	}

	static void setTimeText(Radio97034 radio, String time)
	{
		radio.setCurrentTime(time);
	}

	/**
	 * Uses isSameAs rather than identity, because the service may hold a separate but equivalent
	 * Playlist.
	 */
	final boolean isPlayingPlaylist()
	{
		boolean result = audioService != null && playlist != null
				&& playlist.isSameAs(audioService.getPlaylist());
		return result;
	}

	/**
	 * The ticker stops only once the time view has been looked up, so the visibility change has a
	 * target.
	 */
	static void stopProgressTimer(Radio97034 radio)
	{
		if (radio.progressTicker != null && radio.currentTimeView != null)
		{
			radio.progressTicker.stop();
			radio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Defaults to true when the telephony service is unavailable; it is false only for
	 * PHONE_TYPE_NONE devices, for example a Wi-Fi-only tablet.
	 */
	private boolean hasPhone()
	{
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		boolean result = true;
		if (tm != null)
		{
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
				result = false;
		}
		return result;
	}

	/**
	 * Prefers the service's now-playing text unless it equals the no_track string, adding the URI
	 * for link items. Without a current service track it builds the label from the playlist's
	 * current item.
	 */
	private Intent buildShareIntent()
	{
		String trackLabel = "";
		if (audioService != null && audioService.hasCurrentTrack())
		{
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track)))
				trackLabel = getString(R.string.listening_to, title);
			AudioItem current = audioService.getCurrentItem();
			if (current != null && current.isLink())
			{
				if (trackLabel.length() > 0)
					trackLabel += " ";
				trackLabel += current.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			AudioItem item = playlist.getCurrentItem();
			trackLabel = buildTrackLabel(item);
		}
		// buildTrackLabel(null) is listening_to formatted around an empty string, so a match means
		// no track detail was found and the station name is used instead.
		if (trackLabel.equals(buildTrackLabel(null)))
			trackLabel = getString(R.string.listening_to,
					ActionBarHelper.getStationName(this, collectionId));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
		return intent;
	}

	/**
	 * Without a menu item yet, only the request is recorded; onCreateOptionsMenu calls back here
	 * once the refresh item exists.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		}
		else
		{
			refreshSpinning = true;
		}
	}

	/**
	 * Looks up the seek bar lazily, then puts both the bar and the time text back to zero.
	 */
	static void resetPosition(Radio97034 radio)
	{
		if (radio.seekBar == null)
			radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
		if (radio.seekBar != null)
			radio.seekBar.setProgress(0);
		radio.setCurrentTime("0:00");
	}

	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshSpinning = false;
	}

	/**
	 * Acts only while the service is on this playlist. A position of -1 shows 0:00, and while
	 * playing, progressRunnable is reposted one second later through the time view, so it needs
	 * that view to exist.
	 */
	final void updateProgress()
	{
		if (audioService != null && isPlayingPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				boolean needTicker = false;
				int position = audioService.getPosition();
				if (position != -1)
					setCurrentTime(TimeFormatter.format(position));
				else
					setCurrentTime("0:00");
				if (audioService.isPlaying())
					needTicker = true;
				if (needTicker && currentTimeView != null)
					currentTimeView.postDelayed(progressRunnable, 1000);
			}
			else
				setCurrentTime("0:00");
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Publishes the playlist through the manager's static setter before sending SAVE, using the
	 * same file name that loadPlaylist reads.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent(
				"com.galravik.usascannerradio.Radio97034.PlaylistManager.action.SAVE",
				null,
				this,
				Radio97034_PlaylistManager.class);
		intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97034_playlist.json");
		Radio97034_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void restartProgressTimer(Radio97034 radio)
	{
		if (radio.progressTicker != null)
			radio.progressTicker.start();
	}

	static void playFirstTrack(Radio97034 radio)
	{
		radio.playTrack(0);
	}

	static boolean clearInitialLoad(Radio97034 radio)
	{
		radio.initialLoad = false;
		return false;
	}

	static PendingRequest clearPendingRequest(Radio97034 radio)
	{
		radio.pendingOperation = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
		Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play sends the current playlist index, or 0 without a playlist, along with the same
	 * PLAYER_TYPE extra as the bind in onStart. Pause and stop do nothing until the service is
	 * bound.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			switch (id)
			{
			case R.id.play:
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					intent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
				break;
			case R.id.pause:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				break;
			// While the service plays this playlist, previous and next are service commands;
			// otherwise they only move the local selection and redraw the list without starting
			// playback.
			case R.id.prev:
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle_box:
				if (getPlayOrder() == ShuffleMode.SEQUENTIAL)
				{
					setPlayOrder(ShuffleMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlayOrder(ShuffleMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
				break;
			// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist the cycle
			// starts from OFF.
			case R.id.indicator_repeat_box:
			{
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode)
				{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
				}
				break;
			}
			}
		}
	}

	/**
	 * Item ids are list row positions, set that way in onCreateContextMenu, so listOffset is added
	 * to get the playlist index. Any id of -1 or unknown group goes to the superclass, and every
	 * handled group returns true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result;
		int id = item.getItemId();
		if (id != -1)
		{
			id += listOffset;
			int groupId = item.getGroupId();
			switch (groupId)
			{
			case 1:
				if (ringtoneAllowed)
					setAsRingtone(id, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationAllowed)
					setAsRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmAllowed)
					setAsRingtone(id, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if (shareAllowed)
				{
					Intent intent = null;
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null)
						{
							String trackLabel = buildTrackLabel(audioItem);
							if (trackLabel.equals(buildTrackLabel(null)))
									trackLabel = getString(R.string.listening_to,
										ActionBarHelper.getStationName(this, collectionId));
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
						}
						else
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
					if (intent != null)
						startActivity(intent);
				}
				break;
			// Stores the item and shows progress dialog 3; onPrepareDialog for that dialog starts
			// the actual load.
			case 6:
				if (playlist != null)
				{
					AudioItem item2 = playlist.getItem(id);
					if (item2 != null)
					{
						item2.getSource().isLiveStream();
						pendingItem = item2;
						showDialog(3);
					}
				}
				break;
			// Groups 11 and 12 differ only in the autoplay flag; they call the bound cache service
			// directly and fall back to a DOWNLOAD intent when it is not bound. Live streams and
			// non-cacheable items are ignored.
			case 11:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(id);
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getSource().isLiveStream())
					{
						if (audioCacheService != null)
							audioCacheService.download(audioItem.getUri(), false, true);
						else
						{
							Intent intent = new Intent(
								"com.galravik.usascannerradio.AudioCache.action.DOWNLOAD",
								null,
								getApplicationContext(),
								AudioCacheService.class);
							intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI",
								audioItem.getUri());
							intent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY",
								true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(id);
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getSource().isLiveStream())
					{
						if (audioCacheService != null)
							audioCacheService.download(audioItem.getUri(), false, false);
						else
						{
							Intent intent = new Intent(
									"com.galravik.usascannerradio.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; there is no intent fallback here.
			case 13:
				if (playlist != null && audioCacheService != null)
				{
					AudioItem audioItem = playlist.getItem(id);
					if (audioItem != null)
					{
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				playTrack(id);
				break;
			case 15:
				playTrack(id);
				break;
			// Pause and stop apply only when the chosen row is the current track of the playlist
			// the service is playing.
			case 16:
				if (audioService != null && playlist != null)
				{
					boolean isPlayingPlaylist = playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(id);
					if (isPlayingPlaylist)
					{
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null)
				{
					boolean isPlayingPlaylist = playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(id);
					if (isPlayingPlaylist)
					{
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// Resets the cached progress to 0. If the row is the track now playing, the player is
			// released first; the list is redrawn only when something changed.
			case 18:
				if (audioService != null && playlist != null)
				{
					boolean changed = false;
					Playlist audioServicePlaylist = audioService.getPlaylist();
					boolean isPlayingPlaylist = playlist.isSameAs(audioServicePlaylist);
					if (isPlayingPlaylist && playlist.isCurrentIndex(id))
					{
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.releasePlayer();
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getItemUri(id), 0);
						changed = true;
					}
					else
					{
						if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getItemUri(id), 0);
							changed = true;
						}
					}
					if (changed)
					{
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(id);
					if (audioItem != null)
					{
						if (audioCacheService != null)
							audioCacheService.deleteItem(audioItem.getUri());
						else
						{
							Intent intent = new Intent(
									"com.galravik.usascannerradio.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			result = true;
		}
		else
			result = super.onContextItemSelected(item);
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Sets up the controls, theme and saved state, then loads or builds the playlist; a
		// manager load already in progress is not started again.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			// Passing View.NO_ID (-1) keeps the inflated layout's own root id instead of replacing
			// it with the stub's id.
			stub.setInflatedId(-1);
			View controlsView = stub.inflate();
			if (controlsView == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView trackTitle = (TextView)controlsView.findViewById(R.id.track_title);
				if (trackTitle != null)
				{
					// A parse failure throws IllegalArgumentException; catching it leaves the
					// title in the layout's own colour.
					try
					{
						int color = ColorParser.parse("#bebebe");
						trackTitle.setTextColor(color);
					}
					catch (IllegalArgumentException e)
					{}
				}
			}
		}
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
		{
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		if (collectionId == -1)
			collectionId = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.configure(actionBar, false, gridHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, collectionId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		boolean hasTrackInfo = false;
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			frosting.setBackgroundColor(0x7f333333);
		}
		// Restores the dialog and refresh state written by onSaveInstanceState under the same
		// keys.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null)
				hasTrackInfo = true;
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
			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh create may auto-play, because refreshList tests this flag.
		initialLoad = (savedInstanceState == null);
		// When the manager is not already loading, an expandable playlist is requested from it,
		// and otherwise one is built directly from the four resource arrays and shown at once.
		if (!Radio97034_PlaylistManager.isLoading(this))
		{
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio97034_track_types, R.array.Radio97034_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				long delay = DateUtils.DAY_IN_MILLIS;
				if (showingTrackInfo || hasTrackInfo)
					delay = 0;
				loadPlaylist(delay);
			}
			else
			{
				playlist = new PlaylistBuilder(this)
							.setFolder("Radio97034/radio_playlist_468312_504518_97034")
							.setTracks(this,
								R.array.Radio97034_track_files, R.array.Radio97034_track_titles,
								R.array.Radio97034_track_descriptions, R.array.Radio97034_track_types)
							.setSource(PlaylistSource.AUTOMATIC)
							.setShuffleMode(getPlayOrder())
							.setRepeatMode(RepeatMode.OFF)
							.setOwner(getClass().getName())
							.build();
				refreshList(listView);
			}
		}
		else
		{
			// A load is already running, so only the flags are recomputed, and only on a fresh
			// create, because recreation restored them. The spinner reappears if an expansion is
			// under way.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio97034_track_types,
						R.array.Radio97034_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio97034_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		StartupHelper.init(this);
		// Records the rotation at creation time.
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	/**
	 * Each entry uses the row position as its item id, which onContextItemSelected turns back into
	 * a playlist index. Track info needs a non-null item, and ringtone also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
		ContextMenu.ContextMenuInfo item)
	{
		super.onCreateContextMenu(menu, v, item);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item;
		int trackPos = listOffset + info.position;
		if (playlist != null && playlist.isValidIndex(trackPos))
		{
			AudioItem audioItem = playlist.getItem(trackPos);
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0,
					R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (ringtoneAllowed && hasPhone())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationAllowed)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmAllowed)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareAllowed)
				menu.add(4, info.position, 0,
					R.string.audio_context_menu_share);
		}
	}

	/**
	 * Dialog 2 keeps its inflated view in trackInfoView so onPrepareDialog and onSaveInstanceState
	 * can reach its fields; dialog 3 is the progress step shown while track info loads.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new OkListener(this))
					.setOnCancelListener(new CancelListener(this))
					.create();
			break;
		case 3:
		{
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DismissListener(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Inflates the station menu, keeping the share item only when shareProviderEnabled is set,
	 * then the default menu. The refresh item is kept only when needRefreshAction is set, and a
	 * spinner requested earlier is applied now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareProviderEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null)
				{
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction)
		{
			MenuItem refreshItem = menu.findItem(R.id.refresh);
			refreshMenuItem = refreshItem;
			if (refreshSpinning)
				showRefreshProgress();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any track-info load and drops the service and artwork references.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		if (pendingLoadTask != null)
		{
			pendingLoadTask.cancel(true);
			pendingLoadTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (albumArtView != null)
		{
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * Row positions are offset into playlist indices; a negative result is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int trackPos = listOffset + position;
		if (trackPos >= 0)
			playTrack(trackPos);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Any case that leaves result false, including both shuffle cases, also falls through to
	 * ActionBarHelper.handleMenuItem and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		switch (item.getItemId())
		{
		case R.id.stop:
			result = true;
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			result = true;
			break;
		case R.id.shuffle_mode_on:
			setPlayOrder(ShuffleMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlayOrder(ShuffleMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		// The break inside the valid-index branch skips the toast; the toast shows only when there
		// is no playlist or no valid current index.
		case R.id.goto_current_track:
		{
			result = true;
			if (playlist != null)
			{
				int index = playlist.getCurrentIndex();
				if (playlist.isValidIndex(index))
				{
					getListView().setSelection(index - listOffset);
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track,
				Toast.LENGTH_LONG).show();
			break;
		}
		}
		if (!result)
		{
			if (ActionBarHelper.handleMenuItem(this, item))
				result = true;
			else
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Saving on every pause gives refreshList a scroll position to restore after any load.
	 */
	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * For dialog 2 it fills title, artist, album, year, Shoutcast and description, hiding each
	 * heading, line and text when its string is null or empty; a missing title shows the
	 * track_has_no_title text.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (text != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						text.setText(trackInfoTitle);
					else
						text.setText(getString(R.string.track_has_no_title));
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				text = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				text = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				text = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Posted to the scroll view's queue so it runs after the dialog's
							// layout pass.
							scrollView.post(new ScrollRunnable(this, scrollView));
						}
					}
				}
				else
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3)
		{
			AudioItem item = pendingItem;
			if (item != null)
			{
				if (item.getSource().isLiveStream())
				{
					pendingItem = item;
					StreamListener streamListener = new StreamListener(this, item);
					StreamLoadTask streamTask = new StreamLoadTask(streamListener);
					pendingLoadTask = streamTask;
					streamTask.execute(item.getUri());
				}
				else
				{
					pendingItem = item;
					TrackListener trackListener = new TrackListener(this, item);
					if (item.isAsset())
					{
						AssetLoadTask assetTask = new AssetLoadTask(trackListener);
						pendingLoadTask = assetTask;
						try
						{
							String filename = item.getUri();
							// A relative asset name is joined to the folder, so folder "F" with
							// URI "a.mp3" opens "F/a.mp3"; an empty folder leaves the name
							// unchanged.
							String folder = (playlist != null ? playlist.getFolder()
									: "Radio97034/radio_playlist_468312_504518_97034");
							if (folder != null && !"".equals(folder))
								filename = folder + "/" + filename;
							assetTask.execute(getAssets().openFd(filename));
						}
						catch (IOException e)
						{
							e.printStackTrace();
							pendingLoadTask = null;
							pendingItem = null;
							if (handler != null)
								handler.post(new TrackErrorPost(this, item));
						}
					}
					else
					{
						FileLoadTask fileTask = new FileLoadTask(trackListener);
						pendingLoadTask = fileTask;
						fileTask.execute(item.getUri());
					}
				}
			}
			else
			{
				if (handler != null)
					handler.post(new NullTrackPost(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists: an EXPANDED status repeats the expansion, and a SAVED status
	 * reloads with a one-day max age.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio97034_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
		}
	}

	/**
	 * The list state is kept here and applied once in onResume.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (savedListState != null)
		{
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the same keys that onCreate reads back. The scroll offset is read from the live view
	 * only while dialog 2 is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (pendingItem != null)
			outState.putParcelable("GettingTrackInfo", pendingItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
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
		outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(),
				collectionId);
		sourceType = PodcastPreferences.loadDefaultPlayMode(this);
		// Binds with the START action when no bind is active or pending; bindRequested keeps a
		// repeated onStart from binding twice.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent(
					"com.galravik.usascannerradio.audio.action.START",
					null,
					this,
					AudioService.class);
			intent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is registered only while its field is null, which pairs with onStop
		// unregistering it and nulling the field.
		if (audioReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.galravik.usascannerradio.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.galravik.usascannerradio.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.galravik.usascannerradio.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.galravik.usascannerradio.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver97034(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, intentFilter);
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.galravik.usascannerradio.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver97034(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, intentFilter);
		}
		if (playlistReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.galravik.usascannerradio.Radio97034.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.galravik.usascannerradio.Radio97034.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.galravik.usascannerradio.Radio97034.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.galravik.usascannerradio.Radio97034.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.galravik.usascannerradio.Radio97034.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver97034(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, intentFilter);
		}
		updateProgress();
	}

	@Override
	protected void onStop()
	{
		// Saves the expandable playlist unless a save is already running, unbinds, and unregisters
		// all three receivers.
		super.onStop();
		if (playlistExpandable && !Radio97034_PlaylistManager.isSaving(this))
			savePlaylist();
		if (pendingTask != null)
		{
			pendingTask.cancel(true);
			pendingTask = null;
		}
		if (serviceBound || bindRequested)
		{
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Dropping the cached views makes the next start look them up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}
}
