/*
 * Shows a radio playlist built from resource arrays in a list screen with mini player controls,
 * and drives playback by sending intents to a bound audio service. onCreate either builds the
 * playlist directly or, when the track types make it expandable, asks the playlist manager service
 * to load or expand it; the manager's broadcasts are caught by a receiver registered in onStart,
 * and bindListAdapter attaches a playlist to the list and may auto-start track 0 on the first
 * load. onStart binds the audio service and registers three receivers, and onStop undoes both and
 * saves an expandable playlist. Shuffle, repeat and list position persist in shared preferences.
 * Track-info dialogs run a background task whose results fill fields that survive recreation
 * through the saved-instance bundle.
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

public class Radio97031 extends SherlockListActivity
                          implements View.OnClickListener {
  /**
   * Keys under which setPlayMode and setRepeatMode store the chosen mode as the enum constant's
   * name() in the preferences file named by AUDIO_ACTIVITY_UUID.
   */
  private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
  private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
  /**
   * Name of the shared preferences file that holds the two mode keys; it is package-visible,
   * unlike the other keys.
   */
  static final String AUDIO_ACTIVITY_UUID = "com.galravik.usascannerradio.AudioActivity";
  /**
   * Keys in the activity's private getPreferences store for the first visible row and its pixel
   * offset. saveListPosition writes them and bindListAdapter reads them, defaulting to 0 so a
   * first run starts at the top.
   */
  private static final String LIST_POSITION_PREF_LISTINDEX = "listIndex";
  private static final String LIST_POSITION_PREF_LISTTOP = "listTop";
  /**
   * One file name is passed to the playlist manager for load, expand and save requests, so all
   * three act on the same stored playlist.
   */
  private static final String PLAYLIST_FILENAME = "Radio97031_playlist.json";
  /**
   * Bundle keys written in onSaveInstanceState. onCreate reads every one of them back except
   * SAVED_LIST_STATE, which onRestoreInstanceState reads instead.
   */
  private static final String SAVED_LIST_STATE = "listState";
  private static final String SAVED_PENDING_TRACK_INFO = "GettingTrackInfo";
  private static final String SAVED_SHOWING_TRACK_INFO = "ShowingTrackInfo";
  private static final String SAVED_TRACK_INFO_SCROLL_POS = "TrackInfoScrollY";
  private static final String SAVED_TRACK_INFO_TITLE = "TrackInfoTitle";
  private static final String SAVED_TRACK_INFO_ALBUM = "TrackInfoAlbum";
  private static final String SAVED_TRACK_INFO_ARTIST = "TrackInfoArtist";
  private static final String SAVED_TRACK_INFO_YEAR = "TrackInfoYear";
  private static final String SAVED_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
  private static final String SAVED_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
  private static final String SAVED_PROGRESSSTATE = "StartProgressWhenActionReady";
  private static final String SAVED_NEEDREFRESHACTION = "NeedRefreshAction";
  private static final String SAVED_EXPANDABLE = "PlaylistIsExpandable";
  private static final String SAVED_STATUS_TEXT = "StatusText";
  private static boolean flagG = true;
  /**
   * Ids for managed dialogs. Preparing DIALOG_GETTING_INFO starts the info fetch, and
   * DIALOG_TRACK_INFO displays the collected fields. onCreateDialog treats id 0 as a separate
   * case.
   */
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_GETTING_INFO = 3;
  /**
   * Context menu group ids. onContextItemSelected switches on the group id, while the item id
   * carries the list position of the row that was long-pressed.
   */
  private static final int MENUITEM_RINGTONE = 1;
  private static final int MENUITEM_NOTIFICATION_SOUND = 2;
  private static final int MENUITEM_ALARM_SOUND = 3;
  private static final int MENUITEM_SHARE = 4;
  private static final int MENUITEM_TRACK_INFO = 6;
  private static final int MENUITEM_CACHE_AND_PLAY = 11;
  private static final int MENUITEM_CACHE = 12;
  private static final int MENUITEM_CANCEL_CACHE = 13;
  private static final int MENUITEM_PLAYLIST_PLAY_ITEM = 14;
  private static final int MENUITEM_PLAYLIST_CURRENT_ITEM = 15;
  private static final int MENUITEM_PAUSE = 16;
  private static final int MENUITEM_STOP = 17;
  private static final int MENUITEM_REMOVE_CACHED = 18;
  private static final int MENUITEM_DELETE = 19;
  /**
   * Static, so it is shared by every instance; onCreate uses it only to look up the action bar's
   * "button_grid" resource id.
   */
  private static ThemeHelper buttonGridHelper = new ThemeHelper();
  private PlaylistManagerReceiver97031 playlistManagerReceiver;
  private CacheRefreshTask97031 playlistSaveTask;
  /**
   * Inflated when onCreateDialog builds DIALOG_TRACK_INFO and reused afterwards by onPrepareDialog
   * to fill fields and by onSaveInstanceState to read the scroll offset; it is null until that
   * dialog has been created once.
   */
  private View infoDialogView;
  /**
   * Track-info fields displayed by the info dialog. They live on the activity so that
   * onSaveInstanceState can store them and onCreate can restore them after recreation. They are
   * package-visible, not private.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Track whose info is being fetched. It is set before DIALOG_GETTING_INFO is shown and consumed
   * when that dialog is prepared. It is saved in the bundle, and onCreate treats a non-null value
   * as a sign that the info dialog was in use.
   */
  AudioItem pendingTrackItem;
  /**
   * Background info fetch started in onPrepareDialog; onDestroy cancels it with interruption
   * allowed.
   */
  TrackInfoTask infoTask;
  /**
   * True when the track resources describe an expandable playlist. It gates the onRestart reload,
   * the onStop save and, through needRefreshAction, the refresh menu item.
   */
  private boolean playlistExpandable;
  /**
   * True only on a fresh start with no saved state. bindListAdapter uses it once to auto-start
   * track 0 and then clears it, so rotation never restarts playback.
   */
  boolean initialLoad;
  /**
   * Set true in onRetainNonConfigurationInstance and reset to false in the next onPause.
   */
  private boolean retainedConfig;
  /**
   * List scroll state taken from the bundle in onRestoreInstanceState and applied once in
   * onResume, after which it is cleared.
   */
  private Parcelable listState;
  /**
   * Refresh menu item, or null when the menu has not been built or has no refresh entry;
   * showRefreshProgress uses null to decide whether to defer the spinner.
   */
  private MenuItem refreshItem;
  /**
   * Deferred spinner request: set when progress is asked for before the menu exists, and consumed
   * by onCreateOptionsMenu.
   */
  private boolean refreshInProgress;
  /**
   * Whether onCreateOptionsMenu keeps the refresh item. It is saved across recreation so the menu
   * looks the same after rotation.
   */
  private boolean needRefreshAction;
  /**
   * While true, onPrepareDialog fills the info dialog from the trackInfo fields, and
   * onSaveInstanceState records the dialog's scroll offset.
   */
  boolean showingTrackInfo;
  /**
   * Added to list positions to get playlist indices in every click and context-menu handler, and
   * subtracted when scrolling to the current track.
   */
  private int listOffset;
  Playlist playlist;
  PendingRequest pendingLoadTask;
  SeekBar seekBar;
  TextView timeCurrentView;
  private TextView trackTitleView;
  private ImageView albumArtView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  String statusText;
  AudioService audioService;
  private AudioServiceReceiver97031 audioServiceReceiver;
  boolean serviceReady;
  AudioCacheService audioCacheService;
  private SetRingtoneReceiver97031 setRingtoneReceiver;
  /**
   * -1 means the theme has not been resolved yet; onCreate looks it up only while it is still -1.
   */
  int themeColor = -1;
  /**
   * Reloaded from PodcastPreferences on every onStart.
   */
  private PlaybackSource playerMode = PlaybackSource.STREAM;
  /**
   * A single toast reused by showToast, so quick successive mode changes replace the visible text
   * instead of queuing separate toasts.
   */
  private Toast toast = null;
  /**
   * bindRequested marks a bind already issued but not yet undone, so onStart and playTrack do not
   * bind twice. onStop unbinds when either flag is set, then clears both.
   */
  boolean bound = false;
  private boolean bindRequested = false;
  /**
   * Feature switches that gate both the context menu entries and their handlers. Ringtone,
   * notification and alarm start false and share starts true. shareEnabled separately controls the
   * share action in the options menu.
   */
  private boolean ringtoneAllowed = false;
  private boolean notificationAllowed = false;
  private boolean alarmAllowed = false;
  private boolean shareAllowed = true;
  private boolean shareEnabled = false;
  boolean flagH = false;
  /**
   * Created when the activity is constructed, so it posts to the main thread; onPrepareDialog uses
   * it to defer follow-up info runnables.
   */
  private final Handler handler = new Handler();
  /**
   * Display rotation captured at the end of onCreate; it stays -1 until then.
   */
  private int rotation = -1;
  /**
   * The first connection is used for every bindService call on the audio service, in both onStart
   * and playTrack; the second is the connection held for the cache service.
   */
  private ServiceConnection playerConnection = new AudioServiceConnection97031(this);
  private ServiceConnection playlistConnection = new CacheServiceConnection97031(this);
  /**
   * Started through startTimeBlinking; its runnable receives this activity.
   */
  ProgressTimer positionUpdater = new ProgressTimer(new BlinkRunnable97031(this));
  /**
   * Asset folder given to built playlists. It is also the prefix for asset track names in
   * onPrepareDialog when no playlist exists yet.
   */
  static final String PLAYLIST_PATH = "Radio97031/radio_playlist_468312_504518_97031";
  /**
   * Posted to the time view one second later by updateNowPlaying, but only while the service is
   * playing.
   */
  Runnable positionRunnable = new ProgressUpdateRunnable97031(this);

  /**
   * Builds the "listening to" text: the title, then any non-empty artist, album and year in
   * parentheses joined by ", ", then the URI for link items. Without a title it falls back to the
   * URI alone. For example, an empty artist with album "A" and year "1999" gives "Song (A, 1999)".
   */
  private String describeTrack(AudioItem item) {
    String title = "";
    if (item != null) {
      title = item.getTitle();
      if (title != null && title.length() > 0) {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        boolean haveArtist = artist != null && artist.length() > 0;
        boolean haveAlbum = album != null && album.length() > 0;
        boolean haveYear = year != null && year.length() > 0;
        // The branches keep the order artist, album, year and never begin with a separator. Year
        // alone gives "Song (1999)".
        if (haveArtist || haveAlbum || haveYear) {
          String extra = "";
          title += " (";
          if (haveArtist) {
            extra = artist;
            if (haveAlbum) {
              extra += ", " + album;
            }
            if (haveYear) {
              extra += ", " + year;
            }
          } else if (haveAlbum) {
            extra = album;
            if (haveYear) {
              extra += ", " + year;
            }
          } else if (haveYear) {
            extra = year;
          }
          title += extra + ")";
        }
        // Link items also show their URI after a space, so shared text carries the address.
        if (item.isLink()) {
          if (title.length() > 0) {
            title += " ";
          }
          title += item.getUri();
        }
      } else {
        // An item without a title shows its URI, or an empty name when that is empty too.
        String name = item.getUri();
        if (name != null && name.length() > 0) title = item.getUri();
        else title = "";
      }
    }
    // The result is always wrapped in the listening_to format, even for a null item. Callers
    // detect "no info" by comparing against describeTrack(null) rather than against an empty
    // string.
    return getString(R.string.listening_to, title);
  }

  /**
   * Runs its checks in this order: external storage mounted, playlist present, index valid, item
   * not a live stream, then the ringtone-type device check. Each failure shows a long toast. On
   * success it hands the item, the playlist folder and the type to SetRingtoneService, whose
   * broadcasts onStart registers for.
   */
  private void setRingtone(int trackIndex, int type) {
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      if (playlist != null) {
        // An out-of-range index becomes null, which leads to the "could not get selected item"
        // toast instead of an exception.
        AudioItem audioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
        if (audioItem != null) {
          // getRingtoneTypeName throws for any type other than the three RingtoneManager types, so
          // type must be one of them before this message is built.
          if (audioItem.getSource().isLiveStream()) {
            Toast toast = Toast.makeText(this,
                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG);
            toast.show();
          } else {
            // Only TYPE_RINGTONE goes through this check, and it proceeds only when
            // isWifiOnlyDevice returns true. Notification and alarm sounds skip it.
            if (!isWifiOnlyDevice() && type == RingtoneManager.TYPE_RINGTONE) {
              Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
              toast.show();
            } else {
              Intent intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_ITEM", audioItem);
              intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_FOLDER",
                  playlist.getFolder());
              intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_TYPE", type);
              startService(intent);
            }
          }
        } else {
          Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
          toast.show();
        }
      } else {
        Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
        toast.show();
      }
    } else {
      Toast toast = Toast.makeText(this,
          getString(R.string.unable_to_set_no_external_storage,
              getRingtoneTypeName(type)), Toast.LENGTH_LONG);
      toast.show();
    }
  }

  /**
   * Asks the playlist manager service to load the saved playlist file, limited by maxAge in
   * milliseconds. The result arrives later as a broadcast to playlistManagerReceiver, not as a
   * return value.
   */
  private void loadPlaylist(long maxAge) {
    Intent startIntent = new Intent("com.galravik.usascannerradio.Radio97031.PlaylistManager.action.LOAD",
        null, this, Radio97031_PlaylistManager.class);
    startIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    startIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(startIntent);
  }

  /**
   * Creates the adapter on the first call; later calls swap the current playlist into the existing
   * adapter. It then restores the saved scroll position and, on the first load, may start track 0.
   * It does nothing when listView is null.
   */
  void bindListAdapter(ListView listView) {
    if (listView != null) {
      if (getListAdapter() == null) {
        PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio97031);
        setListAdapter(adapter);
      } else {
        PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
        if (playlistAdapter != null) {
          playlistAdapter.setPlaylist(playlist);
        }
      }
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
        int firstVisibleItem = prefs.getInt(LIST_POSITION_PREF_LISTINDEX, 0);
        int top = prefs.getInt(LIST_POSITION_PREF_LISTTOP, 0);
        // The position is applied to getListView(), not to the parameter. Stored defaults of 0 and
        // 0 scroll to the top.
        getListView().setSelectionFromTop(firstVisibleItem, top);
      }
      // initialLoad is cleared only when both a playlist and the service are present, so a call
      // made before the service connects still leaves the auto-start pending.
      if (initialLoad && playlist != null && audioService != null) {
        Playlist supportPlaylist = audioService.getPlaylist();
        boolean samePlaylist = playlist.isSameAs(supportPlaylist);
        // A stopped service that already holds this same playlist is left alone, so coming back to
        // the screen does not restart a track the user stopped.
        if (audioService.isIdle() || (audioService.isStopped() && !samePlaylist)) {
          playTrack(0);
        }
        initialLoad = false;
      }
    }
  }

  /**
   * Applies the shuffle mode to this activity's playlist and to the service's playlist, persists
   * it by name and shows the message if it is non-empty. The options menu passes null to change
   * the mode silently.
   */
  private void setPlayMode(ShuffleMode mode, String message) {
    if (playlist != null) playlist.setShuffleMode(mode);
    Playlist supportPlaylist = audioService != null ? audioService.getPlaylist() : null;
    if (supportPlaylist != null) supportPlaylist.setShuffleMode(mode);
    SharedPreferences preferences =
        getSharedPreferences(AUDIO_ACTIVITY_UUID, MODE_PRIVATE);
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString(PREF_PLAYLIST_MODE, mode.name());
        // commit() writes synchronously, so the mode is stored before the toast appears.
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) showToast(message);
  }

  // Sets the repeat mode on the audio service as well as on this activity's playlist.
  private void setRepeatMode(RepeatMode mode, String message) {
    // Unlike setPlayMode, the mode is set on the service itself rather than on the service's
    // playlist.
    if (audioService != null) audioService.setRepeatMode(mode);
    if (playlist != null) playlist.setRepeatMode(mode);
    SharedPreferences preferences =
        getSharedPreferences(AUDIO_ACTIVITY_UUID, MODE_PRIVATE);
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString(PREF_REPEAT_MODE, mode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) showToast(message);
  }

  /**
   * The toast is created lazily with empty text. setText followed by show updates it in place if
   * it is still on screen.
   */
  private void showToast(String message) {
    if (message != null && message.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  void updatePlayButtons(boolean isPlaying) {
    // Playback counts as "playing" here only when it is also this activity's playlist, so playback
    // of another playlist leaves the play button showing.
    boolean playing = isPlaying && isPlaylistActive();
    // If the playlist is not active, always show the play button.
    if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
    if (playButton != null) {
      if (playing) playButton.setVisibility(View.GONE);
      else playButton.setVisibility(View.VISIBLE);
    }
    // If the playlist is not active, always hide the pause button.
    if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
    if (pauseButton != null) {
      if (playing) pauseButton.setVisibility(View.VISIBLE);
      else pauseButton.setVisibility(View.GONE);
    }
  }

  // Whether the cache service holds a local file for the given URI.
  boolean isTrackCached(String uri) {
    // Returns false when the cache service is not bound or the URI is null or empty; otherwise it
    // checks whether a file exists at the cache path for that URI.
    return audioCacheService != null && uri != null && uri.length() > 0
        && new File(audioCacheService.getFilePath(uri)).exists();
  }

  /**
   * Marks the index as current, hands the playlist to the service with auto-resume off and sends
   * the play action with TRACK_INDEX. The list adapter must already be set, because it is
   * dereferenced without a check. If the service is null, only the current index changes.
   */
  void playTrack(int index) {
    if (playlist != null) playlist.setCurrentIndex(index);
    AudioItem item = (AudioItem)getListAdapter().getItem(index);
    if (item != null) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.updatePlaylist();
        audioService.setAutoResume(false);
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX", index);
        startService(intent);
        // Clearing the cached view makes updateNowPlaying look it up again and rewrite the title
        // from the service, because it sets the title only while this field is null.
        trackTitleView = null;
        if (!bound) {
          bindRequested = true;
          // Binds with the same play intent; bindRequested keeps onStart from issuing a second
          // bind.
          bindService(intent, playerConnection, BIND_AUTO_CREATE);
        } else {
          updateNowPlaying();
        }
      }
    }
  }

  // Hands the new playlist to the audio service, carrying over the current track
  // when the service already holds a matching playlist.
  void syncServicePlaylist(Playlist newPlaylist) {
    // When the service holds a different playlist that does not match the new one, this returns
    // without touching the service, so unrelated playback continues. When the service holds this
    // activity's own playlist instance, the index carry-over is skipped, but the player state is
    // still copied and the new playlist is installed.
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.checkState();
        if (!servicePlaylist.isSameInstance(playlist)) {
          if (!servicePlaylist.isSameAs(newPlaylist)) {
            return;
          }
          int trackIndex = servicePlaylist.getCurrentIndex();
          // The index needs recovery when it is -1 or points to a different item than the one
          // playing. The search goes by item first and then by URI, and it gives -1 when nothing
          // is playing.
          if (trackIndex == -1
              || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
            // The track index no longer matches. Get the track index from the item.
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
              trackIndex = newPlaylist.indexOf(item);
              if (trackIndex == -1) {
                // Try again by name.
                trackIndex = newPlaylist.indexOfUri(item.getUri());
              }
            } else {
              trackIndex = -1;
            }
          }
          // An index that is still invalid leaves the new playlist's own current index unchanged.
          if (newPlaylist.isValidIndex(trackIndex)) {
            newPlaylist.setCurrentIndex(trackIndex);
          }
        }
        // The player state is copied before the hand-over so that the new playlist reflects what
        // the service is doing.
        newPlaylist.setPlayerState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.updatePlaylist();
    }
  }

  /**
   * Looks up the time view lazily and caches it. If the layout has no such view the text is
   * dropped silently, and updateNowPlaying then posts no position updates.
   */
  void setCurrentTime(String text) {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView)findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(text);
    }
  }

  /**
   * Maps the three RingtoneManager types to their display labels. Any other value throws
   * IllegalArgumentException.
   */
  private String getRingtoneTypeName(int type) {
    String name;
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
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return name;
  }

  /**
   * statusText is recorded even when the view is missing, so onSaveInstanceState can still save
   * the title.
   */
  void setTrackTitle(String title) {
    statusText = title;
    if (trackTitleView == null) {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }

  /**
   * Builds an empty playlist that carries the folder, the current shuffle mode and repeat OFF, and
   * publishes it through the manager's static setCurrentPlaylist. It then sends EXPAND with the
   * four track resource ids and a save-after flag, and starts the action bar spinner. The local
   * playlist shadows the field, so the field stays unchanged until the manager reports back.
   */
  final void expandPlaylist() {
    Intent expandIntent = new Intent("com.galravik.usascannerradio.Radio97031.PlaylistManager.action.EXPAND",
        null, getApplicationContext(), Radio97031_PlaylistManager.class);
    Playlist playlist = new PlaylistBuilder(this)
                                .setFolder(PLAYLIST_PATH)
                                .setSource(PlaylistSource.AUTOMATIC)
                                .setShuffleMode(getPlayMode())
                                .setRepeatMode(RepeatMode.OFF)
                                .setOwner(getClass().getName())
                                .build();
    if (playlist != null) {
      Radio97031_PlaylistManager.setCurrentPlaylist(playlist);
      expandIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILES_RES_ID",
          R.array.Radio97031_track_files);
      expandIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Radio97031_track_titles);
      expandIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Radio97031_track_descriptions);
      expandIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Radio97031_track_types);
      expandIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME",
          PLAYLIST_FILENAME);
      expandIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
          true);
      startService(expandIntent);
      showRefreshProgress();
    } else {
      Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
      toast.show();
      // Bind the list after the playlist cannot be expanded.
      bindListAdapter(getListView());
    }
  }

  /**
   * Takes the mode from this activity's playlist first, then from the service, and finally
   * defaults to SEQUENTIAL. During onCreate the playlist field is still null, so the service or
   * the default decides.
   */
  final ShuffleMode getPlayMode() {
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
  }

  /**
   * Stores the first visible position and the top offset of its row. An empty list has no child,
   * which gives an offset of 0. When a playlist exists it also stores the player state name and
   * the current index. It is called from onPause and before a refresh.
   */
  private void saveListPosition() {
    int position = getListView().getFirstVisiblePosition();
    View row = getListView().getChildAt(0);
    int top = row == null ? 0 : row.getTop();
    SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putInt(LIST_POSITION_PREF_LISTINDEX, position);
        editor.putInt(LIST_POSITION_PREF_LISTTOP, top);
        if (playlist != null) {
          editor.putString("playerState",
              playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * True only when the service's playlist matches this one by isSameAs. The controls use this to
   * decide between commanding the service and moving the local cursor.
   */
  final boolean isPlaylistActive() {
    return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
  }

  /**
   * Returns true when no TelephonyManager is available or when the phone type is anything other
   * than PHONE_TYPE_NONE.
   */
  private boolean isWifiOnlyDevice() {
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * Text comes first from the service's now-playing text, unless it equals the no_track string,
   * plus the URI for links. Otherwise it comes from describeTrack of the activity's current item,
   * which requires a current index other than -1. Text equal to describeTrack(null) is replaced
   * with the station name.
   */
  private Intent createShareIntent() {
    String shareSubject = "";
    String playerName = "";
    if (audioService != null && audioService.hasCurrentTrack()) {
      String trackTitle = audioService.getNowPlayingText();
      if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
        playerName = getString(R.string.listening_to, trackTitle);
      }
      AudioItem item = audioService.getCurrentItem();
      if (item != null && item.isLink()) {
        if (playerName.length() > 0) {
          playerName += " ";
        }
        playerName += item.getUri();
      }
    } else if (playlist != null && (playlist.getCurrentIndex() != -1)) {
      playerName = describeTrack(playlist.getCurrentItem());
    }
    if (playerName.equals(describeTrack(null))) {
      playerName = getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeColor));
    }
    shareSubject = playerName;
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, shareSubject);
    return shareIntent;
  }

  /**
   * If the menu already exists, the refresh item becomes a spinner and the deferred flag is
   * cleared. Otherwise the flag is set, and onCreateOptionsMenu starts the spinner once the item
   * exists; onCreate can reach this before the menu is built.
   */
  private void showRefreshProgress() {
    if (refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshInProgress = false;
    } else {
      // Action bar not ready yet. Set a flag so we know to start the progress indicator later.
      refreshInProgress = true;
    }
  }

  /**
   * Clears both the spinner and the deferred flag, so a later menu build will not restart it.
   */
  final void hideRefreshProgress() {
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
    refreshInProgress = false;
  }

  /**
   * Acts only when this activity's playlist is the active one. The title is rewritten only while
   * the cached title view is null, and a position of -1 shows "0:00". While playing,
   * positionRunnable is posted one second later, which needs the time view found by
   * setCurrentTime.
   */
  final void updateNowPlaying() {
    if (audioService != null && isPlaylistActive()) {
      if (audioService.hasCurrentTrack()) {
        if (trackTitleView == null) {
          setTrackTitle(audioService.getNowPlayingText());
        }
        int position = audioService.getPosition();
        if (position != -1) {
          setCurrentTime(TimeFormatter.format(position));
        } else {
          setCurrentTime("0:00");
        }
        if (audioService.isPlaying() && timeCurrentView != null) {
          timeCurrentView.postDelayed(positionRunnable, 1000);
        }
      } else {
        setCurrentTime("0:00");
      }
      updatePlayButtons(audioService.isPlaying());
    }
  }

  /**
   * The field playlist is published through the manager's static setter before SAVE is sent, so
   * the service reads the current list from there; swapping these two steps would save whatever
   * playlist was published before.
   */
  final void savePlaylist() {
    Intent startIntent = new Intent("com.galravik.usascannerradio.Radio97031.PlaylistManager.action.SAVE",
        null, this, Radio97031_PlaylistManager.class);
    startIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    Radio97031_PlaylistManager.setCurrentPlaylist(playlist);
    startService(startIntent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // The tracker is notified before super, which may finish the activity.
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Play re-sends the playlist with the current index, or 0 without a playlist, using the same
   * player type extra as onStart's bind. Pause and stop only send intents. Previous and next
   * command the service when this playlist is active; otherwise they move the local cursor and
   * redraw the list so the highlight follows.
   */
  @Override
  public void onClick(View view) {
    if (view != null) {
      int viewId = view.getId();
      if (viewId == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.updatePlaylist();
          Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
              audioService.getClass());
          playIntent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX",
              playlist != null ? playlist.getCurrentIndex() : 0);
          playIntent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
          startService(playIntent);
        }
      }
      else if (viewId == R.id.pause) {
        if (audioService != null) {
          Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(pauseIntent);
        }
      }
      else if (viewId == R.id.stop) {
        if (audioService != null) {
          Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(stopIntent);
        }
      }
      else if (viewId == R.id.prev) {
        if (isPlaylistActive()) {
          Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
          startService(intent);
        }
        else if (playlist != null) {
          playlist.moveToPrevious();
          BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
          if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
          }
        } else {
          Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
          toast.show();
        }
      }
      else if (viewId == R.id.next) {
        if (isPlaylistActive()) {
          Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
          startService(intent);
        }
        else if (playlist != null) {
          playlist.moveToNext(AdvanceReason.MANUAL);
          BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
          if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
          }
        } else {
          Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
          toast.show();
        }
      }
      else if (viewId == R.id.indicator_shuffle_box) {
        if (getPlayMode() == ShuffleMode.SEQUENTIAL) {
          setPlayMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setPlayMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (viewId == R.id.indicator_repeat_box) {
        // Step to the next repeat mode.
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
      }
    }
  }

  /**
   * The item id is the list position added in onCreateContextMenu. Adding listOffset turns it into
   * a playlist index; for example, position 3 with an offset of 0 gives track 3. An id of -1, or
   * an unknown group, goes to super.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean handled = true;
    int trackToSet = item.getItemId();
    if (trackToSet != -1) {
      trackToSet += listOffset;
      int ringtoneType = -1;
      Intent intent;
      AudioItem audioItem;
      String title;
      switch (item.getGroupId()) {
        case MENUITEM_RINGTONE:
          ringtoneType = RingtoneManager.TYPE_RINGTONE;
          if (ringtoneAllowed) setRingtone(trackToSet, ringtoneType);
          break;
        case MENUITEM_NOTIFICATION_SOUND:
          ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
          if (notificationAllowed) setRingtone(trackToSet, ringtoneType);
          break;
        case MENUITEM_ALARM_SOUND:
          ringtoneType = RingtoneManager.TYPE_ALARM;
          if (alarmAllowed) setRingtone(trackToSet, ringtoneType);
          break;
        case MENUITEM_SHARE:
          // Builds share text for the selected item with the same fallback to the station name
          // that createShareIntent uses. The chooser starts only if an intent was built.
          if (shareAllowed) {
            intent = null;
            if (playlist != null) {
              audioItem = playlist.getItem(trackToSet);
              if (audioItem != null) {
                String shareSubject = "";
                title = "";
                shareSubject = describeTrack(audioItem);
                if (shareSubject.equals(describeTrack(null))) {
                  shareSubject = getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeColor));
                }
                title = shareSubject;
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, title);
              } else {
                Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item,
                  Toast.LENGTH_LONG);
                toast.show();
              }
            } else {
              Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
              toast.show();
            }
            if (intent != null) startActivity(intent);
          }
          break;
        case MENUITEM_TRACK_INFO:
          if (playlist != null) {
            audioItem = playlist.getItem(trackToSet);
            if (audioItem != null) {
              audioItem.getSource().isLiveStream();
              // The pending item is recorded before the progress dialog is shown, because
              // onPrepareDialog reads it to choose and start the fetch task.
              pendingTrackItem = audioItem;
              showDialog(DIALOG_GETTING_INFO);
            }
          }
          break;
        case MENUITEM_CACHE_AND_PLAY:
          if (playlist != null) {
            audioItem = playlist.getItem(trackToSet);
            // Only cacheable items that are not live streams are downloaded. A bound cache service
            // is called directly, with the last argument as autoplay; otherwise a DOWNLOAD intent
            // carries the URI and an AUTOPLAY extra.
            if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
              if (audioCacheService != null) {
                audioCacheService.download(audioItem.getUri(), false, true);
              } else {
                intent = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD", null,
                    getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", audioItem.getUri());
                intent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", true);
                startService(intent);
              }
            }
          }
          break;
        case MENUITEM_CACHE:
            if (playlist != null) {
              audioItem = playlist.getItem(trackToSet);
              if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                if (audioCacheService != null) {
                  audioCacheService.download(audioItem.getUri(), false, false);
                } else {
                  intent = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD", null,
                      getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", audioItem.getUri());
                  intent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", false);
                  startService(intent);
                }
              }
            }
            break;
        case MENUITEM_CANCEL_CACHE:
          // Cancelling has no intent fallback and does nothing unless the cache service is bound.
          if (playlist != null && audioCacheService != null) {
            audioItem = playlist.getItem(trackToSet);
            if (audioItem != null) {
              audioCacheService.cancelDownload(audioItem.getUri());
            }
          }
          break;
        case MENUITEM_PAUSE:
          if (audioService != null) {
            if (playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
              // Only act when the selected track is the current one of the active playlist.
              if (playlist.isCurrentIndex(trackToSet)) {
                audioService.updatePlaylist();
                audioService.setAutoResume(false);
                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pauseIntent);
              }
            }
          }
          break;
        case MENUITEM_STOP:
          if (audioService != null) {
            if (playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
              // Only act when the selected track is the current one of the active playlist.
              if (playlist.isCurrentIndex(trackToSet)) {
                audioService.updatePlaylist();
                audioService.setAutoResume(false);
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
              }
            }
          }
          break;
        case MENUITEM_REMOVE_CACHED:
          if (audioService != null && playlist != null) {
            boolean updateView = false;
            // When the selected track is the one playing in the active playlist, the player is
            // released before the cache progress is reset to 0. Otherwise only the progress is
            // reset, and only if the cache service is bound. The list redraws when either path
            // ran.
            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackToSet)) {
              // The selected track is the current one of the active playlist, so stop the player first.
              audioService.updatePlaylist();
              audioService.setAutoResume(false);
              audioService.releasePlayer();
              if (audioCacheService != null) {
                audioCacheService.setProgress(playlist.getItemUri(trackToSet), 0);
              }
              updateView = true;
            } else if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getItemUri(trackToSet), 0);
              updateView = true;
            }
            if (updateView) {
              BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
              if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
              }
            }
          }
          break;
        case MENUITEM_DELETE:
          if (playlist != null) {
            audioItem = playlist.getItem(trackToSet);
            if (audioItem != null) {
              // Deletes through the bound cache service if it is bound, otherwise through a DELETE
              // intent to the same service.
              if (audioCacheService != null) {
                audioCacheService.deleteItem(audioItem.getUri());
              } else {
                intent = new Intent("com.galravik.usascannerradio.AudioCache.action.DELETE", null,
                    getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", audioItem.getUri());
                startService(intent);
              }
            }
          }
          break;
        case MENUITEM_PLAYLIST_PLAY_ITEM:
          // Both play entries start the selected track through playTrack.
          playTrack(trackToSet);
          break;
        case MENUITEM_PLAYLIST_CURRENT_ITEM:
          playTrack(trackToSet);
          break;
        default:
          handled = super.onContextItemSelected(item);
          break;
      }
    } else {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  /**
   * Inflates the controls, wires the buttons, applies the theme and registers the list for context
   * menus. It then restores saved fields and picks a playlist path: load through the manager,
   * build from resources, or wait for a manager that is already busy.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.radio_controls);
      // With NO_ID the stub does not override the id of the inflated controls, so ids such as play
      // and track_title stay as the layout defines them.
      stub.setInflatedId(View.NO_ID);
      View minicontrols = stub.inflate();
      if (minicontrols == null) {
        stub.setVisibility(View.GONE);
      } else {
        TextView trackTitleView = (TextView)minicontrols.findViewById(R.id.track_title);
        if (trackTitleView != null) {
          try {
            // If the colour string does not parse, the exception is ignored and the title keeps
            // its default colour.
            trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
          } catch (IllegalArgumentException e) {
          }
        }
      }
    }
    if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
    if (playButton != null) playButton.setOnClickListener(this);
    if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
    if (pauseButton != null) pauseButton.setOnClickListener(this);
    if (stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
    if (stopButton != null) stopButton.setOnClickListener(this);
    if (themeColor == -1) themeColor = ActionBarHelper.getThemeId(this);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.configure(actionBar, false,
        buttonGridHelper.getResourceId(this, "button_grid"));
      ActionBarHelper.applyTheme(this, actionBar, themeColor);
    }
    
    ListView listView = getListView();
    registerForContextMenu(listView);

    View background = findViewById(R.id.background_frosting);
    if (background != null) {
      // Semi-transparent dark grey.
      background.setBackgroundColor(2134061875);
    }
    // wasShowingTrackInfo becomes true when the info dialog was showing or a fetch was pending at
    // save time.
    boolean wasShowingTrackInfo = false;
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean(SAVED_SHOWING_TRACK_INFO);
      wasShowingTrackInfo = showingTrackInfo;
      pendingTrackItem = (AudioItem)savedInstanceState.getParcelable(SAVED_PENDING_TRACK_INFO);
      wasShowingTrackInfo = pendingTrackItem != null ? true : wasShowingTrackInfo;
      trackInfoTitle = savedInstanceState.getString(SAVED_TRACK_INFO_TITLE);
      trackInfoAlbum = savedInstanceState.getString(SAVED_TRACK_INFO_ALBUM);
      trackInfoArtist = savedInstanceState.getString(SAVED_TRACK_INFO_ARTIST);
      trackInfoYear = savedInstanceState.getString(SAVED_TRACK_INFO_YEAR);
      trackInfoShoutcast = savedInstanceState.getString(SAVED_TRACK_INFO_SHOUTCAST);
      trackInfoDescription = savedInstanceState.getString(SAVED_TRACK_INFO_DESCRIPTION);
      trackInfoScrollY = savedInstanceState.getInt(SAVED_TRACK_INFO_SCROLL_POS, 0);
      statusText = savedInstanceState.getString(SAVED_STATUS_TEXT);
      if (statusText != null) setTrackTitle(statusText);
      refreshInProgress = savedInstanceState.getBoolean(SAVED_PROGRESSSTATE);
      needRefreshAction = savedInstanceState.getBoolean(SAVED_NEEDREFRESHACTION);
      playlistExpandable = savedInstanceState.getBoolean(SAVED_EXPANDABLE);
    }
    // Auto-play in bindListAdapter can fire only after a fresh start, never after recreation.
    initialLoad = savedInstanceState == null;
    // With the manager idle, an expandable playlist is loaded and this screen waits for the
    // broadcast, while a fixed playlist is built from the arrays and bound immediately. Load
    // requests pass a maxAge of 0 instead of the one-day limit when the info dialog was involved.
    if (!Radio97031_PlaylistManager.isLoadingOrExpanding(this)) {
      // Expandable playlists always have an action to refresh the tracks.
      playlistExpandable = Playlist.isExpandable(this,
        R.array.Radio97031_track_types, R.array.Radio97031_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // Load the playlist.
        long maxAge = showingTrackInfo || wasShowingTrackInfo ? 0 : 86400000L;
        loadPlaylist(maxAge);
      } else {
        playlist = new PlaylistBuilder(this)
                      .setFolder(PLAYLIST_PATH)
                      .setTracks(this,
                          R.array.Radio97031_track_files,
                          R.array.Radio97031_track_titles,
                          R.array.Radio97031_track_descriptions,
                          R.array.Radio97031_track_types)
                      .setSource(PlaylistSource.AUTOMATIC)
                      .setShuffleMode(getPlayMode())
                      .setRepeatMode(RepeatMode.OFF)
                      .setOwner(getClass().getName())
                      .build();
        bindListAdapter(listView);
      }
    } else {
      // The manager is already busy, so the playlist stays null until it reports. On a fresh start
      // the expandability flags are computed here; after recreation the restored flags are kept.
      if (savedInstanceState == null) {
        needRefreshAction = Playlist.isExpandable(this,
          R.array.Radio97031_track_types, R.array.Radio97031_track_files);
        playlistExpandable = needRefreshAction;
      }
      if (Radio97031_PlaylistManager.isExpanding(this)) {
        // Show an indeterminate progress indicator in the action bar while the
        // playlist manager is expanding the playlist.
        showRefreshProgress();
      }
    }
    // Makes the volume keys adjust music volume while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityTracker.onCreate(this);
    StartupHelper.init(this);
    WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    if (display != null) {
      rotation = display.getRotation();
    }
  }

  /**
   * Adds nothing for an invalid index. The entries carry the raw list position as their item id,
   * and listOffset is added again when one is selected. The track-info entry appears only when the
   * item exists, and the ringtone entry needs both ringtoneAllowed and isWifiOnlyDevice.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    // The cast relies on onCreate registering only the list view for context menus.
    AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
    int trackIndex = adapterMenuInfo.position + listOffset;
    if (playlist != null && playlist.isValidIndex(trackIndex)) {
      AudioItem item = playlist.getItem(trackIndex);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        menu.add(MENUITEM_TRACK_INFO, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (ringtoneAllowed && isWifiOnlyDevice()) {
        menu.add(MENUITEM_RINGTONE, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationAllowed) {
        menu.add(MENUITEM_NOTIFICATION_SOUND, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmAllowed) {
        menu.add(MENUITEM_ALARM_SOUND, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareAllowed) {
        menu.add(MENUITEM_SHARE, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(final int id) {
    // Managed dialogs are created once per id and then reused, so this builds views once, while
    // onPrepareDialog refreshes their contents on each show.
    Dialog dialog = null;
    if (id == DIALOG_TRACK_INFO) {
      infoDialogView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.track_info_dialog_title)
        .setView(infoDialogView)
        .setPositiveButton(android.R.string.ok, new ClickDismissListener(this))
        .setOnCancelListener(new CancelDismissListener(this))
        .create();
    }
    else if (id == DIALOG_GETTING_INFO) {
      dialog = new ProgressDialog(this);
      ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
      ((ProgressDialog)dialog).setIndeterminate(true);
      ((ProgressDialog)dialog).setOnCancelListener(new CancelTaskListener(this));
    }
    else if (id == 0) {
      dialog = DialogFactory.create(this);
    } else {
      dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    // Set up the Share action.
    if (shareEnabled) {
      MenuItem share = menu.findItem(R.id.share);
      if (share != null) {
        ShareActionProvider shareActionProvider = (ShareActionProvider)share.getActionProvider();
        if (shareActionProvider != null) {
          // Set a custom file name for the share history.
          shareActionProvider.setShareHistoryFileName("share_history.xml");
          shareActionProvider.setShareIntent(createShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    // Show the refresh button only when a refresh action is needed.
    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (refreshInProgress) {
        showRefreshProgress(); 
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * The info task is cancelled with interruption, and the album art drawables are released so the
   * view no longer holds the bitmaps. The receivers were already unregistered in onStop.
   */
  @Override
  protected void onDestroy() {
    ActivityTracker.onDestroy(this);
    super.onDestroy();
    if (infoTask != null) {
      infoTask.cancel(true);
      infoTask = null;
    }
    pendingTrackItem = null;
    audioService = null;
    if (albumArtView != null) {
      albumArtView.setImageDrawable(null);
      albumArtView.setBackgroundDrawable(null);
      albumArtView = null;
    }
  }

  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id) {
    // The row position plus the offset gives the playlist index, and negative results are ignored.
    int trackIndex = position + listOffset;
    if (trackIndex >= 0) {
      playTrack(trackIndex);
    }
    super.onListItemClick(listView, view, position, id);
  }

  /**
   * Shuffle choices apply the mode but leave handled false, so ActionBarHelper and then super
   * still see the event. Repeat choices need a playlist. The || chain skips later handlers once
   * one returns true.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    int menuItemId = item.getItemId();
    switch (menuItemId) {
      case R.id.stop:
        if (audioService != null) {
          Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
              audioService.getClass());
          startService(stopIntent);
        }
        handled = true;
        break;
      case R.id.refresh:
        // The list position is saved first so bindListAdapter can restore it when the expanded
        // playlist arrives.
        saveListPosition();
        expandPlaylist();
        handled = true;
        break;
      case R.id.share:
        Intent shareIntent = createShareIntent();
        startActivity(shareIntent);
        handled = true;
        break;
      case R.id.shuffle_mode_on:
        setPlayMode(ShuffleMode.SHUFFLE, null);
        break;
      case R.id.shuffle_mode_off:
        setPlayMode(ShuffleMode.SEQUENTIAL, null);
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
          // The selection is in list rows, so the offset is subtracted from the playlist index.
          getListView().setSelection(playlist.getCurrentIndex() - listOffset);
          handled = true;
          break;
        }
        Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
        toast.show();
        handled = true;
        break;
    }
    // Next, check if this option was handled by one of the action bar button handlers.
    handled = handled || ActionBarHelper.handleMenuItem(this, item);
    // Finally, fall back on the superclass to handle the selection event.
    handled = handled || super.onOptionsItemSelected(item);
    return handled;
  }

  @Override
  protected void onPause() {
    ActivityTracker.onPause(this);
    super.onPause();
    // The position is saved on every pause, so returning to the screen or refreshing brings back
    // the same scroll.
    saveListPosition();
    retainedConfig = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    // Each optional field shows its heading, divider and text only when it is non-empty, and hides
    // all three otherwise. A missing title shows track_has_no_title instead. Nothing is filled
    // unless showingTrackInfo is set.
    if (id == DIALOG_TRACK_INFO) {
      if (showingTrackInfo && infoDialogView != null) {
        TextView titleView = (TextView)infoDialogView.findViewById(R.id.title_text);
        if (titleView != null) {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            titleView.setText(trackInfoTitle);
          } else {
            titleView.setText(getString(R.string.track_has_no_title));
          }
        }
        View heading = infoDialogView.findViewById(R.id.artist_heading);
        View line = infoDialogView.findViewById(R.id.artist_line);
        TextView artistView = (TextView)infoDialogView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (heading != null) heading.setVisibility(View.VISIBLE);
          if (line != null) line.setVisibility(View.VISIBLE);
          if (artistView != null) {
            artistView.setText(trackInfoArtist);
            artistView.setVisibility(View.VISIBLE);
          }
        } else {
          if (heading != null) heading.setVisibility(View.GONE);
          if (line != null) line.setVisibility(View.GONE);
          if (artistView != null) {
            artistView.setVisibility(View.GONE);
          }
        }
        heading = infoDialogView.findViewById(R.id.album_heading);
        line = infoDialogView.findViewById(R.id.album_line);
        TextView albumView = (TextView)infoDialogView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (heading != null) heading.setVisibility(View.VISIBLE);
          if (line != null) line.setVisibility(View.VISIBLE);
          if (albumView != null) {
            albumView.setText(trackInfoAlbum);
            albumView.setVisibility(View.VISIBLE);
          }
        } else {
          if (heading != null) heading.setVisibility(View.GONE);
          if (line != null) line.setVisibility(View.GONE);
          if (albumView != null) {
            albumView.setVisibility(View.GONE);
          }
        }
        heading = infoDialogView.findViewById(R.id.year_heading);
        line = infoDialogView.findViewById(R.id.year_line);
        TextView yearView = (TextView)infoDialogView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (heading != null) heading.setVisibility(View.VISIBLE);
          if (line != null) line.setVisibility(View.VISIBLE);
          if (yearView != null) {
            yearView.setText(trackInfoYear);
            yearView.setVisibility(View.VISIBLE);
          }
        } else {
          if (heading != null) heading.setVisibility(View.GONE);
          if (line != null) line.setVisibility(View.GONE);
          if (yearView != null) {
            yearView.setVisibility(View.GONE);
          }
        }
        heading = infoDialogView.findViewById(R.id.shoutcast_heading);
        line = infoDialogView.findViewById(R.id.shoutcast_line);
        TextView shoutcastView = (TextView)infoDialogView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (heading != null) heading.setVisibility(View.VISIBLE);
          if (line != null) line.setVisibility(View.VISIBLE);
          if (shoutcastView != null) {
            shoutcastView.setText(trackInfoShoutcast);
            shoutcastView.setVisibility(View.VISIBLE);
          }
        } else {
          if (heading != null) heading.setVisibility(View.GONE);
          if (line != null) line.setVisibility(View.GONE);
          if (shoutcastView != null) {
            shoutcastView.setVisibility(View.GONE);
          }
        }
        heading = infoDialogView.findViewById(R.id.description_heading);
        line = infoDialogView.findViewById(R.id.description_line);
        TextView descriptionView = (TextView)infoDialogView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (heading != null) heading.setVisibility(View.VISIBLE);
          if (line != null) line.setVisibility(View.VISIBLE);
          if (descriptionView != null) {
            descriptionView.setText(trackInfoDescription);
            descriptionView.setVisibility(View.VISIBLE);
            ScrollView scrollView = (ScrollView)infoDialogView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // The runnable is posted so that it runs after layout, when the scroll view can
              // scroll.
              scrollView.post(new ScrollToRunnable(this, scrollView));
            }
          }
        } else {
          if (heading != null) heading.setVisibility(View.GONE);
          if (line != null) line.setVisibility(View.GONE);
          if (descriptionView != null) {
            descriptionView.setVisibility(View.GONE);
          }
        }
      }
    }
    else if (id == DIALOG_GETTING_INFO) {
      AudioItem trackItem = pendingTrackItem;
      if (trackItem != null) {
        if (trackItem.getSource().isLiveStream()) {
          pendingTrackItem = trackItem;
          StreamInfoCallback97031 callback = new StreamInfoCallback97031(this, trackItem);
          StreamLoadTask streamLoadTask = new StreamLoadTask(callback);
          infoTask = streamLoadTask;
          streamLoadTask.execute(trackItem.getUri());
        } else {
          pendingTrackItem = trackItem;
          TrackDetailsCallback callback = new TrackDetailsCallback(this, trackItem);
          if (trackItem.isAsset()) {
            AssetLoadTask assetLoadTask = new AssetLoadTask(callback);
            infoTask = assetLoadTask;
            try {
              String trackName = trackItem.getUri();
              String folderName = playlist != null ? playlist.getFolder() : PLAYLIST_PATH;
              if (folderName != null && !"".equals(folderName)) {
                trackName = folderName + "/" + trackName;
              }
              assetLoadTask.execute(getAssets().openFd(trackName));
            } catch (IOException e) {
              e.printStackTrace();
              infoTask = null;
              pendingTrackItem = null;
              if (handler != null) {
                handler.post(new ShowTrackInfoRunnable97031(this, trackItem));
              }
            }
          } else {
            FileLoadTask fileLoadTask = new FileLoadTask(callback);
            infoTask = fileLoadTask;
            fileLoadTask.execute(trackItem.getUri());
          }
        }
      }
      else if (handler != null) {
        // With no pending item, for example after a restore with none saved, the failure runnable
        // is posted to the handler.
        handler.post(new UnableToGetInfoRunnable(this));
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    boolean prepared = super.onPrepareOptionsMenu(menu);
    return prepared;
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Only expandable playlists are refreshed on restart. EXPANDED status expands again, SAVED
    // status reloads, and any other status does nothing.
    if (playlistExpandable) {
      ActivityTracker.onRestart();
      PlaylistStatus status = Radio97031_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED) {
        // Load the saved playlist with a maximum age of one day.
        long maxAge = 86400000L;
        loadPlaylist(maxAge);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // The state is kept until onResume, where it is applied to the list.
    listState = savedInstanceState.getParcelable(SAVED_LIST_STATE);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (listState != null) {
      // It is applied once and then cleared, so later resumes do not jump back to this old
      // position.
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    ActivityTracker.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // Only marks that a configuration change is retaining state, then returns whatever super
    // returns.
    retainedConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    listState = getListView().onSaveInstanceState();
    outState.putParcelable(SAVED_LIST_STATE, listState);
    // The pending item is written only when it exists, so onCreate reads null otherwise.
    if (pendingTrackItem != null) {
      outState.putParcelable(SAVED_PENDING_TRACK_INFO, pendingTrackItem);
    }
    outState.putBoolean(SAVED_SHOWING_TRACK_INFO, showingTrackInfo);
    // The scroll offset is stored only while the info dialog is showing; when absent, onCreate
    // restores the default of 0.
    if (showingTrackInfo && infoDialogView != null) {
      View scrollView = infoDialogView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt(SAVED_TRACK_INFO_SCROLL_POS, trackInfoScrollY);
      }
    }
    outState.putString(SAVED_TRACK_INFO_TITLE, trackInfoTitle);
    outState.putString(SAVED_TRACK_INFO_ALBUM, trackInfoAlbum);
    outState.putString(SAVED_TRACK_INFO_ARTIST, trackInfoArtist);
    outState.putString(SAVED_TRACK_INFO_YEAR, trackInfoYear);
    outState.putString(SAVED_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
    outState.putString(SAVED_TRACK_INFO_DESCRIPTION, trackInfoDescription);
    outState.putBoolean(SAVED_PROGRESSSTATE, refreshInProgress);
    outState.putBoolean(SAVED_NEEDREFRESHACTION, needRefreshAction);
    outState.putBoolean(SAVED_EXPANDABLE, playlistExpandable);
    outState.putString(SAVED_STATUS_TEXT, statusText);
  }

  @Override
  protected void onStart() {
    super.onStart();
    ActivityTracker.onStart(this);
    ActionBarHelper.refreshTheme(getSupportActionBar(), themeColor);
    playerMode = PodcastPreferences.loadDefaultPlayMode(this);
    // Guarded by both flags so that a bind already issued by playTrack or an earlier onStart is
    // not repeated. Each receiver is registered only while its field is null, which matches onStop
    // unregistering it and clearing the field.
    if (!bound && !bindRequested) {
      bindRequested = true;
      Intent intent = new Intent("com.galravik.usascannerradio.audio.action.START", null, this,
          AudioService.class);
      intent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
      bindService(intent, playerConnection, BIND_AUTO_CREATE);
    }
    if (audioServiceReceiver == null) {
      IntentFilter playerIntentFilter =
          new IntentFilter("com.galravik.usascannerradio.broadcast.STATE_CHANGED");
      playerIntentFilter.addAction("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED");
      playerIntentFilter.addAction("com.galravik.usascannerradio.broadcast.POSITION_CHANGED");
      playerIntentFilter.addAction("com.galravik.usascannerradio.broadcast.TRACK_CHANGED");
      playerIntentFilter.addAction("com.galravik.usascannerradio.broadcast.ERROR");
      playerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver97031(this);
      if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, playerIntentFilter);
    }
    if (setRingtoneReceiver == null) {
      IntentFilter ringtoneIntentFilter =
          new IntentFilter("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET");
      ringtoneIntentFilter.addAction("com.galravik.usascannerradio.SetRingtoneService.ERROR");
      ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver97031(this);
      if (setRingtoneReceiver != null) registerReceiver(setRingtoneReceiver, ringtoneIntentFilter);
    }
    if (playlistManagerReceiver == null) {
      IntentFilter playlistIntentFilter = new IntentFilter(
          "com.galravik.usascannerradio.Radio97031.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistIntentFilter.addAction(
          "com.galravik.usascannerradio.Radio97031.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistIntentFilter.addAction(
          "com.galravik.usascannerradio.Radio97031.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistIntentFilter.addAction(
          "com.galravik.usascannerradio.Radio97031.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistIntentFilter.addAction(
          "com.galravik.usascannerradio.Radio97031.PlaylistManager.broadcast.ERROR");
      playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver97031(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, playlistIntentFilter);
      }
    }
    // After a restart audioService may still hold the reference from before onStop, because only
    // onDestroy clears it.
    updateNowPlaying();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Save the playlist unless the playlist manager is already saving or expanding it.
    if (playlistExpandable && !Radio97031_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }
    if (playlistSaveTask != null) {
      playlistSaveTask.cancel(true);
      playlistSaveTask = null;
    }
    // unbindService also covers a bind that was issued but not yet connected, and both flags are
    // then reset so the next onStart binds again.
    if (bound || bindRequested) {
      unbindService(playerConnection);
      bound = false;
      bindRequested = false;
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
    // Cached views are dropped so the next start looks them up again, and the title refresh in
    // updateNowPlaying runs once more.
    trackTitleView = null;
    seekBar = null;
    hideRefreshProgress();
    ActivityTracker.onStop(this);
  }

  /**
   * Fixed settings for this station: time display on, repeat OFF and no cache status.
   */
  static boolean showsTime() { return true; }
  static RepeatMode getRepeatMode() { return RepeatMode.OFF; }
  static boolean showsCacheStatus() { return false; }
  /**
   * Starts the position updater only if it exists.
   */
  static void startTimeBlinking(Radio97031 r) { if (r.positionUpdater != null) r.positionUpdater.start(); }
  /**
   * Each helper clears one field and returns the cleared value, so a caller can reset the field
   * inside an expression.
   */
  static boolean clearInitialLoad(Radio97031 r) { r.initialLoad = false; return false; }
  static PendingRequest clearPendingRequest(Radio97031 r) { r.pendingLoadTask = null; return null; }
  static AudioItem clearTrackInfoItem(Radio97031 r) { r.pendingTrackItem = null; return null; }
  static TrackInfoTask clearInfoTask(Radio97031 r) { r.infoTask = null; return null; }
  static int clearTrackInfoScrollY(Radio97031 r) { r.trackInfoScrollY = 0; return 0; }
}
