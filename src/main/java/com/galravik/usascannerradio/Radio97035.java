/*
 * Keeps one Playlist in step between this list screen, the Radio97035_PlaylistManager service and
 * the bound AudioService. The manager service loads, expands and saves the playlist as
 * Radio97035_playlist.json, and the AudioService plays it. onCreate either asks the manager to
 * load an expandable playlist or builds a fixed one straight from resource arrays. onStart binds
 * the service and registers three receivers, and onStop saves, unbinds and unregisters them, so
 * those calls come in pairs. Fields and methods left package-private form the state shared with
 * the helper classes built with this activity, such as the receivers, the service connections and
 * the dialog callbacks.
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

/**
 * Activity that lists the Radio97035 playlist and drives the AudioService with start-service
 * intents. It mirrors the service's state in the play, pause and time controls through broadcasts
 * registered in onStart.
 */
public class Radio97035 extends SherlockListActivity implements View.OnClickListener {
   /**
    * Name of the SharedPreferences file that holds the shuffle and repeat modes; the list position
    * and player state go to getPreferences instead.
    */
   private final static String EXTRA_PREFIX = "com.galravik.usascannerradio.AudioActivity";

   private static boolean flagEnabled = true;

   private static ThemeHelper themeHelper = new ThemeHelper();

   private static final String MEDIA_MOUNTED = "mounted";

   /**
    * Keys in the activity's private preferences: saveListPosition writes the first visible row and
    * its pixel offset, and updateList reads them back with 0 as the default.
    */
   private static final String PREF_LIST_INDEX = "listIndex";
   private static final String PREF_LIST_TOP = "listTop";

   /**
    * Written by saveListPosition next to the list position: the playlist's player state as an enum
    * name, and its current index.
    */
   private static final String PREF_CURRENT_TRACK = "currentTrack";
   private static final String PREF_PLAYER_STATE = "playerState";

   /**
    * Keys in the EXTRA_PREFIX preferences file; each value is the mode's enum name().
    */
   private static final String PREF_SHUFFLE_MODE = "PLAYLIST_MODE";
   private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

   /**
    * Playlist index sent with every play intent to the audio service.
    */
   protected static final String EXTRA_TRACK_INDEX = "com.galravik.usascannerradio.extra.TRACK_INDEX";

   /**
    * A context-menu request shows DIALOG_TRACK_INFO_PROGRESS, whose onPrepareDialog starts the
    * lookup; the fetched details are shown in DIALOG_TRACK_INFO.
    */
   private static final int DIALOG_TRACK_INFO = 2;
   private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

   /**
    * Content view of the track info dialog. It is null until onCreateDialog inflates it, and
    * onPrepareDialog and onSaveInstanceState read from it.
    */
   private View trackInfoView;

   /**
    * Bundle keys written in onSaveInstanceState and read back in onCreate.
    */
   private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
   private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
   private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
   private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
   private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
   private static final String TRACK_INFO_YEAR = "TrackInfoYear";
   private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
   private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
   private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

   /**
    * Stores progressVisible, that is, whether the refresh spinner was requested before the refresh
    * menu item existed.
    */
   private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
   private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
   private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

   private static final String STATUS_TEXT_KEY = "StatusText";

   /**
    * Scroll offset of the track info dialog, captured in onSaveInstanceState and reset to 0 by
    * clearTrackInfoScrollY.
    */
   int trackInfoScrollY;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Item whose details are being fetched; it is saved under GETTING_TRACK_INFO so a recreated
    * activity knows a lookup was under way.
    */
   AudioItem trackInfoItem;
   /**
    * The running lookup task; onDestroy cancels it, and clearInfoTask drops it.
    */
   TrackInfoTask infoTask;
   /**
    * Restored in onCreate, where a true value makes the playlist load use a zero max age.
    */
   boolean showingTrackInfo;

   /**
    * Cached lookup of R.id.track_title; setting it to null makes the next refreshStatus write the
    * title again.
    */
   private TextView trackTitleView;

   /**
    * Whether the playlist comes from expandable resources; only then does onStop save it and
    * onRestart reload or expand it.
    */
   private boolean playlistExpandable;
   /**
    * Set when showRefreshProgress runs before the refresh item exists, so that onCreateOptionsMenu
    * can show the spinner later.
    */
   private boolean progressVisible;
   /**
    * Decides whether onCreateOptionsMenu keeps the refresh item.
    */
   private boolean needRefreshAction;
   private MenuItem refreshMenuItem;
   /**
    * True only after a fresh onCreate with no saved state; updateList uses it for the autoplay
    * decision and then clears it.
    */
   boolean pendingAction;
   /**
    * Added to an adapter position to get a playlist index, and subtracted for the reverse
    * direction.
    */
   private int listOffset;

   // Stuff to display...
   TextView timeView;
   /**
    * Looked up lazily by resetProgress and dropped in onStop.
    */
   SeekBar seekBar;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;
   /**
    * Last text given to setTrackTitle. It is kept even when the view is missing, so it is saved
    * under STATUS_TEXT_KEY and survives recreation.
    */
   String statusText;

   private ImageView frostingView;

   // For handling list contents...
   Playlist playlist;

   PendingRequest pendingOperation;

   /**
    * listState carries the list view's own scroll state from onRestoreInstanceState to onResume,
    * which applies it once and then sets it to null.
    */
   public final static String LIST_STATE = "listState";
   Parcelable listState;

   /**
    * The bound playback service; every command path checks it for null, and onDestroy sets it to
    * null.
    */
   AudioService audioService;

   AudioCacheService cacheService;

   /**
    * Each receiver is created and registered in onStart only while its field is null, and
    * unregistered and set to null in onStop. So at most one registration of each exists at a time.
    */
   private AudioServiceReceiver97035 audioServiceReceiver;
   private SetRingtoneReceiver97035 setRingtoneReceiver;
   private PlaylistManagerReceiver97035 playlistManagerReceiver;

   /**
    * A value of -1 means the theme id has not been read yet; onCreate fills it once.
    */
   int themeId = -1;

   // For showing messages to the user...
   private Toast toast = null;

   private Radio97035CacheSyncTask cacheSyncTask;
   boolean cacheServiceBound;
   /**
    * serviceBindRequested is set as soon as bindService is called, before the connection reports
    * back. onStart binds only when both flags are false, and onStop unbinds when either one is
    * true.
    */
   boolean audioServiceBound = false;
   private boolean serviceBindRequested = false;

   /**
    * These flags decide which context-menu entries are offered and whether choosing them does
    * anything; shareAvailable alone controls the share action in the options menu.
    */
   private boolean ringtoneEnabled = false;
   private boolean notificationEnabled = false;
   private boolean alarmEnabled = false;
   private boolean shareEnabled = true;
   private boolean shareAvailable = false;

   boolean blinkVisible = false;

   // Default playback source...
   private PlaybackSource playerMode = PlaybackSource.STREAM;

   /**
    * Used to post the track info result tasks when a lookup cannot be started.
    */
   private final Handler handler = new Handler();

   // Keep track of display rotation...
   private int displayRotation = -1;

   /**
    * True from onRetainNonConfigurationInstance until the next onPause.
    */
   private boolean retainingConfig;

   private ServiceConnection playerConnection = new Radio97035PlaybackConnection(this);

   private ServiceConnection cacheConnection = new Radio97035CacheConnection(this);

   /**
    * Runs Radio97035BlinkTask repeatedly between startTimeBlinking and stopTimeBlinking.
    */
   ProgressTimer ticker = new ProgressTimer(new Radio97035BlinkTask(this));

   /**
    * refreshStatus posts this on timeView with a 1000 ms delay while the service is playing.
    */
   Runnable timeUpdater = new Radio97035ProgressUpdater(this);

   /**
    * Builds the "listening to" text. The item title comes first, then year, album and artist in
    * parentheses joined by ", ", then the URI if the item shows it. For example, title "News",
    * year "Eve" and artist "Joe" give "News (Eve, Joe)". Without a title the URI alone is used. A
    * null item, or no title and no URI, gives an empty name inside the string resource.
    */
   private String getTrackLabel(AudioItem item) {
      String name = null;
      if (item != null) {
         name = item.getTitle();
         if (name != null && name.length() > 0) {
            String title = item.getYear();
            String album = item.getAlbum();
            String artist = item.getArtist();
            boolean haveTitle = (title != null && title.length() > 0);
            boolean haveAlbum = (album != null && album.length() > 0);
            boolean haveArtist = (artist != null && artist.length() > 0);
            // The parenthesised part is built only when at least one of the three values is
            // non-empty, so an empty "()" never appears. For example, with only an artist "Joe"
            // the result is "News (Joe)".
            if (haveTitle || haveAlbum || haveArtist) {
               name += " (";
               if (haveTitle) {
                  name += title;
                  if (haveAlbum) {
                     name += ", " + album;
                  }
                  if (haveArtist) {
                     name += ", " + artist;
                  }
               } else if (haveAlbum) {
                  name += album;
                  if (haveArtist) {
                     name += ", " + artist;
                  }
               } else if (haveArtist) {
                  name += artist;
               }
               name += ")";
            }
            // A link item gets a space and then its URI after the title text.
            if (item.isLink()) {
               if (name.length() > 0) {
                  name += " ";
               }
               name += item.getUri();
            }
         } else {
            // Without a title, the URI is used, or an empty name when the URI is null or empty.
            name = item.getUri();
            if (name != null && name.length() > 0) {
               name = item.getUri();
            } else {
               name = "";
            }
         }
      } else {
         name = "";
      }
      // Even an empty name is wrapped in the listening_to resource, so callers compare the result
      // with getTrackLabel(null) to detect that case.
      return getString(R.string.listening_to, name);
   }

   /**
    * Checks, in order, that external storage is mounted, that the index gives an item, that the
    * item is not a live stream, and, for ringtones only, that the device has a phone radio. Any
    * failed check shows a long toast and stops. On success, SetRingtoneService receives the item,
    * the playlist folder and the type, and its outcome arrives as a broadcast for
    * setRingtoneReceiver.
    */
   private void setAsRingtone(int position, int type) {
      boolean proceed = false;
      String state = Environment.getExternalStorageState();
      if (MEDIA_MOUNTED.equals(state)) {
         proceed = true;
      } else {
         // getRingtoneLabel throws for any type other than the three RingtoneManager types, so
         // type must be one of them.
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(type)),
               Toast.LENGTH_LONG)
               .show();
      }
      if (proceed) {
         if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(position)) {
               item = playlist.getItem(position);
            }
            if (item != null) {
               proceed = true;
               if (item.getSource().isLiveStream()) {
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneLabel(type)),
                        Toast.LENGTH_LONG)
                        .show();
                  proceed = false;
               } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                  Toast.makeText(this,
                        R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                        .show();
                  proceed = false;
               }
               if (proceed) {
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_ITEM", item);
                  intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_FOLDER",
                        playlist.getFolder());
                  intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_TYPE", type);
                  startService(intent);
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item,
                     Toast.LENGTH_LONG)
                     .show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist,
                  Toast.LENGTH_LONG)
                  .show();
         }
      }
   }

   /**
    * Asks Radio97035_PlaylistManager to load the playlist from Radio97035_playlist.json, with
    * maxAge sent as MAX_AGE_MILLISECS. For example, one day is 24 * 60 * 60 * 1000 = 86,400,000.
    * The outcome comes back through the manager broadcasts registered in onStart.
    */
   private void loadPlaylist(long maxAge) {
      Intent loadIntent = new Intent("com.galravik.usascannerradio.Radio97035.PlaylistManager.action.LOAD",
            null, this, Radio97035_PlaylistManager.class);
      loadIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME",
            "Radio97035_playlist.json");
      loadIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
      startService(loadIntent);
   }

   /**
    * The first call creates the adapter, and later calls only hand it the current playlist, so the
    * list always shows the playlist field. A null list leaves everything untouched, pendingAction
    * included.
    */
   void updateList(ListView list) {
      if (list != null) {
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio97035));
         } else {
            PlaylistAdapter simple = (PlaylistAdapter) getListAdapter();
            if (simple != null) {
               simple.setPlaylist(playlist);
            }
         }
         // Restores the scroll position saved by saveListPosition, defaulting to row 0 at offset
         // 0.
         SharedPreferences settings = getPreferences(MODE_PRIVATE);
         if (settings != null) {
            int currentIndex = settings.getInt(PREF_LIST_INDEX, 0);
            int currentTop = settings.getInt(PREF_LIST_TOP, 0);
            getListView().setSelectionFromTop(currentIndex, currentTop);
         }

         // On a fresh start, play the first track if the service is idle,
         // or if it is stopped with a different playlist...
         if (pendingAction && playlist != null && audioService != null) {
            boolean sameAsBefore = false;
            Playlist existing = audioService.getPlaylist();
            sameAsBefore = playlist.isSameAs(existing);
            // For example, a stopped service that holds this same playlist is left alone. A
            // stopped service holding another list, or an idle one, starts track 0.
            if (audioService.isIdle() || (audioService.isStopped() && !sameAsBefore)) {
               playTrack(0);
            }
            // Cleared only when the playlist and the service were both present, so a call made
            // before the service connects leaves the autoplay check for a later call.
            pendingAction = false;
         }
      }
   }

   /**
    * Applies the mode to this activity's playlist and to whatever playlist the service holds,
    * which may be a different object, then saves the enum name. The toast appears only for a
    * non-empty message, so the options-menu paths that pass null stay silent.
    */
   private void setPlaylistMode(ShuffleMode mode, String msg) {
      if (playlist != null) {
         playlist.setShuffleMode(mode);
      }
      Playlist exact = null;
      if (audioService != null) {
         exact = audioService.getPlaylist();
      }
      if (exact != null) {
         exact.setShuffleMode(mode);
      }
      SharedPreferences settings = getSharedPreferences(EXTRA_PREFIX, Context.MODE_PRIVATE);
      if (settings != null) {
         SharedPreferences.Editor editor = settings.edit();
         if (editor != null) {
            editor.putString(PREF_SHUFFLE_MODE, mode.name());
            editor.commit();
         }
      }
      if (msg != null && msg.length() > 0) {
         showToast(msg);
      }
   }

   /**
    * Follows the same pattern as setPlaylistMode, except that the service receives the mode
    * through its own setRepeatMode rather than through its playlist.
    */
   private void setRepeatMode(RepeatMode mode, String msg) {
      if (audioService != null) {
         audioService.setRepeatMode(mode);
      }
      if (playlist != null) {
         playlist.setRepeatMode(mode);
      }
      SharedPreferences settings = getSharedPreferences(EXTRA_PREFIX, Context.MODE_PRIVATE);
      if (settings != null) {
         SharedPreferences.Editor editor = settings.edit();
         if (editor != null) {
            editor.putString(PREF_REPEAT_MODE, mode.name());
            editor.commit();
         }
      }
      if (msg != null && msg.length() > 0) {
         showToast(msg);
      }
   }

   /**
    * Reuses one Toast and replaces its text, so quick repeated messages replace each other instead
    * of queuing.
    */
   private void showToast(String msg) {
      if (msg != null && msg.length() > 0) {
         if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null) {
            toast.setText(msg);
            toast.show();
         }
      }
   }

   /**
    * Exactly one of play and pause is visible. Pause shows only when the service is playing and
    * isActive says it holds this activity's playlist, so playback of another list shows play here.
    */
   void updatePlayPauseButtons(boolean isPlaying) {
      boolean showPause = false;
      if (isPlaying && isActive()) {
         showPause = true;
      }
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

   /**
    * True only when the cache service is bound, the URI is non-empty, and the file at the cache
    * service's path for that URI exists.
    */
   boolean isCached(String uri) {
      return cacheService != null && uri != null && uri.length() > 0
            && new File(cacheService.getFilePath(uri)).exists();
   }

   // Starts playback of the given track from the list...
   void playTrack(int index) {
      // The index is stored on the playlist before the playlist is handed to the service, so the
      // service and the list agree on the current track.
      if (playlist != null) {
         playlist.setCurrentIndex(index);
      }
      // The list adapter must already be set; a null item, or a missing service, skips the rest.
      AudioItem selected = (AudioItem) getListAdapter().getItem(index);
      if (selected != null && audioService != null) {
         audioService.setPlaylist(playlist);
         audioService.updatePlaylist();
         audioService.setAutoResume(false);
         Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
         serviceIntent.putExtra(EXTRA_TRACK_INDEX, index);
         startService(serviceIntent);
         // Cleared so that refreshStatus looks the view up again and writes the new track's
         // text.
         trackTitleView = null;
         // When the service is not yet bound, the same play intent is also used to bind;
         // refreshStatus runs only on the already-bound path.
         if (!audioServiceBound) {
            serviceBindRequested = true;
            bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
         } else {
            refreshStatus();
         }
      }
   }

   // Hands the freshly loaded playlist to the audio service, keeping the
   // current track if the service is playing the same list...
   void syncServicePlaylist(Playlist newPlaylist) {
      if (audioService != null && newPlaylist != null) {
         Playlist currentPlaylist = audioService.getPlaylist();
         if (currentPlaylist != null) {
            Playlist.checkState();
            // Nothing is remapped when the service's list already is this activity's
            // playlist. A service list that is not the same playlist as the new one is left
            // untouched: the early return also skips setPlaylist.
            if (!currentPlaylist.isSameInstance(playlist)) {
               if (!currentPlaylist.isSameAs(newPlaylist)) {
                  return;
               }
               // Starts from the service list's current index. If that index is -1, or no longer
               // points at the service's current item, the item is looked up in the new list by
               // indexOf and then by URI. For example, a playing item that an expansion moved from
               // index 3 to 5 gives 5.
               int newIndex = currentPlaylist.getCurrentIndex();
               if (newIndex == -1
                     || !AudioItem.isSame(currentPlaylist.getItem(newIndex), audioService.getCurrentItem())) {
                  AudioItem current = audioService.getCurrentItem();
                  if (current != null) {
                     newIndex = newPlaylist.indexOf(current);
                     if (newIndex == -1) {
                        newIndex = newPlaylist.indexOfUri(current.getUri());
                     }
                  } else {
                     newIndex = -1;
                  }
               }
               // An index that is still -1 or out of range leaves the new playlist's own current
               // index unchanged.
               if (newPlaylist.isValidIndex(newIndex)) {
                  newPlaylist.setCurrentIndex(newIndex);
               }
            }
            // The player state is carried over whenever the service had a list, including when
            // that list was this activity's own instance.
            newPlaylist.setPlayerState(audioService.getState());
         }
         // Also reached when the service had no playlist at all; the new one is then handed over
         // without any remapping.
         audioService.setPlaylist(newPlaylist);
         audioService.updatePlaylist();
      }
   }

   /**
    * Maps a RingtoneManager type to its display name; any other value throws
    * IllegalArgumentException.
    */
   private String getRingtoneLabel(int type) {
      String label = "";
      switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
         label = getString(R.string.ringtone);
         break;
      case RingtoneManager.TYPE_NOTIFICATION:
         label = getString(R.string.notification_sound);
         break;
      case RingtoneManager.TYPE_ALARM:
         label = getString(R.string.alarm_sound);
         break;
      default:
         throw new IllegalArgumentException("Invalid type: " + type);
      }
      return label;
   }

   /**
    * statusText is updated before the view check, so the title is saved on rotation even if the
    * view was not found.
    */
   void setTrackTitle(String title) {
      statusText = title;
      if (trackTitleView == null) {
         trackTitleView = (TextView) findViewById(R.id.track_title);
      }
      if (trackTitleView != null) {
         trackTitleView.setText(title);
      }
   }

   void setTimeText(String text) {
      if (timeView == null) {
         timeView = (TextView) findViewById(R.id.time_current);
      }
      if (timeView != null) {
         timeView.setText(text);
      }
   }

   /**
    * Constant capability flags for this screen: the time text and the now-playing text are shown,
    * while the seek bar and the cache status are not.
    */
   static boolean showsSeekBar() {
      return false;
   }

   static boolean showsTime() {
      return true;
   }

   static boolean showsNowPlayingText() {
      return true;
   }

   static boolean showsCacheStatus() {
      return false;
   }

   /**
    * Always OFF; the playlists built in this class also start with RepeatMode.OFF.
    */
   static RepeatMode getRepeatMode() {
      return RepeatMode.OFF;
   }

   /**
    * Each helper resets one field and returns the value it stored.
    */
   static boolean clearInitialLoad(Radio97035 r) { r.pendingAction = false; return false; }

   static PendingRequest clearPendingRequest(Radio97035 r) { r.pendingOperation = null; return null; }

   static AudioItem clearTrackInfoItem(Radio97035 r) { r.trackInfoItem = null; return null; }

   static TrackInfoTask clearInfoTask(Radio97035 r) { r.infoTask = null; return null; }

   static int clearTrackInfoScrollY(Radio97035 r) { r.trackInfoScrollY = 0; return 0; }

   /**
    * Builds an empty playlist carrying the folder, the current shuffle mode, repeat OFF and the
    * owner. It is stored with setLoadedPlaylist before the intent goes out, because the intent
    * itself carries only resource ids and the file name. The manager is asked to fill it from the
    * four track arrays and save it afterwards, and the refresh spinner stays until
    * hideRefreshProgress.
    */
   final void expandPlaylist() {
      Intent expandIntent = new Intent(
            "com.galravik.usascannerradio.Radio97035.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Radio97035_PlaylistManager.class);
      Playlist radio97035Playlist = new PlaylistBuilder(this)
            .setFolder("Radio97035/radio_playlist_468312_504518_97035")
            .setSource(PlaylistSource.AUTOMATIC)
            .setShuffleMode(getShuffleMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
      if (radio97035Playlist != null) {
         Radio97035_PlaylistManager.setLoadedPlaylist(radio97035Playlist);
         expandIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILES_RES_ID",
               R.array.Radio97035_track_files);
         expandIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TITLES_RES_ID",
               R.array.Radio97035_track_titles);
         expandIntent.putExtra(
               "com.galravik.usascannerradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
               R.array.Radio97035_track_descriptions);
         expandIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TRACK_TYPES_RES_ID",
               R.array.Radio97035_track_types);
         expandIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME",
               "Radio97035_playlist.json");
         expandIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
               true);
         startService(expandIntent);
         showRefreshProgress();
      } else {
         // If the builder returns null, the list is redrawn from the current playlist instead.
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         ListView list = getListView();
         updateList(list);
      }
   }

   /**
    * The order of precedence is this activity's playlist, then the service's setting, then
    * SEQUENTIAL when neither exists.
    */
   final ShuffleMode getShuffleMode() {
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
    * Records the first visible row and the pixel top of its view, which is negative when the row
    * is partly scrolled off and 0 for an empty list. Called from onPause and before a refresh, so
    * that updateList can restore the position.
    */
   private void saveListPosition() {
      int currentIndex = getListView().getFirstVisiblePosition();
      View top = getListView().getChildAt(0);
      int currentTop = 0;
      if (top != null) {
         currentTop = top.getTop();
      }
      SharedPreferences settings = getPreferences(MODE_PRIVATE);
      if (settings != null) {
         SharedPreferences.Editor editor = settings.edit();
         if (editor != null) {
            editor.putInt(PREF_LIST_INDEX, currentIndex);
            editor.putInt(PREF_LIST_TOP, currentTop);
            if (playlist != null) {
               editor.putString(PREF_PLAYER_STATE, playlist.getPlayerState().name());
               editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
            }
            editor.commit();
         }
      }
   }

   /**
    * False whenever either side is missing; otherwise true when isSameAs accepts the service's
    * playlist as this one.
    */
   final boolean isActive() {
      boolean isPlaying = false;
      if (audioService != null && playlist != null) {
         isPlaying = playlist.isSameAs(audioService.getPlaylist());
      }
      return isPlaying;
   }

   /**
    * Stops the ticker and makes the time visible again, whatever visibility the blinking left
    * behind; does nothing before timeView has been found.
    */
   void stopTimeBlinking() {
      if (ticker != null && timeView != null) {
         ticker.stop();
         timeView.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Defaults to true when no TelephonyManager is available; only PHONE_TYPE_NONE counts as having
    * no phone service.
    */
   private boolean hasPhoneService() {
      boolean hasPhoneService = true;
      TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      if (manager != null) {
         int type = manager.getPhoneType();
         if (type == TelephonyManager.PHONE_TYPE_NONE) {
            hasPhoneService = false;
         }
      }
      return hasPhoneService;
   }

   /**
    * When the service has a current track, uses its now-playing text unless that text is empty or
    * equals the no_track string, and appends the URI for links. Otherwise it falls back to the
    * label of the playlist's current item. A result equal to getTrackLabel(null), meaning an empty
    * name, is replaced by the station name from ActionBarHelper.
    */
   private Intent buildShareIntent() {
      String shareBody = "";
      if (audioService != null && audioService.hasCurrentTrack()) {
         String name = audioService.getNowPlayingText();
         if (name != null && name.length() > 0
               && !name.equals(getString(R.string.no_track))) {
            shareBody = getString(R.string.listening_to, name);
         }
         AudioItem current = audioService.getCurrentItem();
         if (current != null && current.isLink()) {
            if (shareBody.length() > 0) {
               shareBody += " ";
            }
            shareBody += current.getUri();
         }
      } else if (playlist != null && playlist.getCurrentIndex() != -1) {
         shareBody = getTrackLabel(playlist.getCurrentItem());
      }
      if (shareBody.equals(getTrackLabel(null))) {
         String shareApp = ActionBarHelper.getStationName(this, themeId);
         shareBody = getString(R.string.listening_to, shareApp);
      }
      Intent intent = new Intent(android.content.Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
      return intent;
   }

   /**
    * If the refresh item exists, the spinner replaces it now. Otherwise progressVisible records
    * the request, and onCreateOptionsMenu calls this again once the item exists.
    */
   private void showRefreshProgress() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         progressVisible = false;
      } else {
         progressVisible = true;
      }
   }

   /**
    * Zeroes the seek bar when this layout has one, and always resets the time text to 0:00.
    */
   void resetProgress() {
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      if (seekBar != null) {
         seekBar.setProgress(0);
      }
      setTimeText("0:00");
   }

   final void hideRefreshProgress() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(null);
      }
      progressVisible = false;
   }

   /**
    * Acts only while the service holds this activity's playlist; other playback leaves these views
    * as they are. The title is written only when trackTitleView is null, which playTrack and
    * onStop arrange. While playing, timeUpdater is queued after 1000 ms on timeView, which
    * setTimeText has just looked up. The play and pause buttons are refreshed in every active
    * case.
    */
   final void refreshStatus() {
      if (audioService != null && isActive()) {
         boolean playing = audioService.hasCurrentTrack();
         if (playing) {
            if (trackTitleView == null) {
               setTrackTitle(audioService.getNowPlayingText());
            }
            int position = audioService.getPosition();
            if (position != -1) {
               setTimeText(TimeFormatter.format(position));
            } else {
               setTimeText("0:00");
            }
            if (audioService.isPlaying()) {
               // Keep updating the elapsed time while playing...
               if (timeView != null) {
                  timeView.postDelayed(timeUpdater, 1000L);
               }
            }
         } else {
            setTimeText("0:00");
         }
         updatePlayPauseButtons(audioService.isPlaying());
      }
   }

   /**
    * The playlist is passed through the static setLoadedPlaylist before the SAVE intent starts,
    * because the intent names only the file.
    */
   final void savePlaylist() {
      Intent saveIntent = new Intent("com.galravik.usascannerradio.Radio97035.PlaylistManager.action.SAVE",
            null, this, Radio97035_PlaylistManager.class);
      saveIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME",
            "Radio97035_playlist.json");
      Radio97035_PlaylistManager.setLoadedPlaylist(playlist);
      startService(saveIntent);
   }

   void startTimeBlinking() {
      if (ticker != null) {
         ticker.start();
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      // ActivityTracker is told before super, which may finish the activity.
      ActivityTracker.onBackPressed(this);
      super.onBackPressed();
   }

   @Override
   public void onClick(View view) {
      if (view != null) {
         int buttonId = view.getId();
         if (buttonId == R.id.play) {
            if (audioService != null) {
               audioService.setPlaylist(playlist);
               audioService.updatePlaylist();
               Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService
                     .getClass());
               // Plays the playlist's current index, or 0 when there is no playlist; PLAYER_TYPE 3
               // is the same value onStart binds with.
               int index = 0;
               if (playlist != null) {
                  index = playlist.getCurrentIndex();
               }
               intent.putExtra(EXTRA_TRACK_INDEX, index);
               intent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
               this.startService(intent);
            }
         } else if (buttonId == R.id.pause) {
            if (audioService != null) {
               Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService
                     .getClass());
               this.startService(intent);
            }
         } else if (buttonId == R.id.stop) {
            if (audioService != null) {
               Intent intent = new Intent(audioService.getStopAction(), null, this, audioService
                     .getClass());
               this.startService(intent);
            }
         } else if (buttonId == R.id.prev) {
            // When the service holds this playlist, the service moves to the previous track
            // itself. Otherwise only the local playlist cursor moves, and the list is redrawn to
            // show it.
            boolean done = false;
            if (isActive()) {
               if (audioService != null) {
                  Intent intent = new Intent(
                        audioService.getPreviousAction(), null, this, audioService
                              .getClass());
                  this.startService(intent);
                  done = true;
               }
            }
            if (!done) {
               if (playlist != null) {
                  playlist.moveToPrevious();
                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG)
                        .show();
               }
            }
         } else if (buttonId == R.id.next) {
            // Works like prev: the service advances when active; otherwise the local cursor moves
            // with AdvanceReason.MANUAL.
            boolean done = false;
            if (isActive()) {
               if (audioService != null) {
                  Intent intent = new Intent(
                        audioService.getNextAction(), null, this, audioService
                              .getClass());
                  this.startService(intent);
                  done = true;
               }
            }
            if (!done) {
               if (playlist != null) {
                  playlist.moveToNext(AdvanceReason.MANUAL);
                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG)
                        .show();
               }
            }
         } else if (buttonId == R.id.indicator_shuffle_box) {
            // Toggles between SEQUENTIAL and SHUFFLE and announces the new state.
            if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
               setPlaylistMode(ShuffleMode.SHUFFLE,
                     getString(R.string.audio_shuffle_is_on));
            } else {
               setPlaylistMode(ShuffleMode.SEQUENTIAL,
                     getString(R.string.audio_shuffle_is_off));
            }
         } else if (buttonId == R.id.indicator_repeat_box) {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the mode reads
            // as OFF, so the first press asks for ONE_TRACK.
            RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
            switch (mode) {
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
               break;
            default:
               break;
            }
         }
      }
   }

   /**
    * The group id picks the action, and the item id is the adapter position stored by
    * onCreateContextMenu; adding listOffset turns it into a playlist index. Every known group
    * marks the item handled even when its feature is disabled, so only unknown groups or an id of
    * -1 reach super.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean handled = false;
      int groupId = item.getGroupId();
      int i = item.getItemId();
      if (i != -1) {
         i += listOffset;
         switch (groupId) {
         case 1: // Ringtone
            if (ringtoneEnabled) {
               setAsRingtone(i, RingtoneManager.TYPE_RINGTONE);
            }
            handled = true;
            break;
         case 2: // Notification sound
            if (notificationEnabled) {
               setAsRingtone(i, RingtoneManager.TYPE_NOTIFICATION);
            }
            handled = true;
            break;
         case 3: // Alarm sound
            if (alarmEnabled) {
               setAsRingtone(i, RingtoneManager.TYPE_ALARM);
            }
            handled = true;
            break;
         case 4: // Share
            if (shareEnabled) {
               Intent shareIntent = null;
               if (playlist != null) {
                  AudioItem music = playlist.getItem(i);
                  if (music != null) {
                     String shareBody = "";
                     shareBody = getTrackLabel(music);
                     // Same fallback as buildShareIntent: an empty label becomes the station name.
                     if (shareBody.equals(getTrackLabel(null))) {
                        String shareApp = ActionBarHelper.getStationName(this, themeId);
                        shareBody = getString(R.string.listening_to, shareApp);
                     }
                     shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                     shareIntent.setType("text/plain");
                     shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                  } else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item,
                           Toast.LENGTH_LONG)
                           .show();
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG)
                        .show();
               }
               if (shareIntent != null) {
                  startActivity(shareIntent);
               }
            }
            handled = true;
            break;
         case 6: // Track info
            if (playlist != null) {
               AudioItem item1 = playlist.getItem(i);
               if (item1 != null) {
                  item1.getSource().isLiveStream();
                  // Remembers the item; onPrepareDialog for the progress dialog then starts the
                  // actual lookup.
                  trackInfoItem = item1;
                  showDialog(DIALOG_TRACK_INFO_PROGRESS);
               }
            }
            handled = true;
            break;
         case 11: // Download
            if (playlist != null) {
               AudioItem toEnqueue = playlist.getItem(i);
               // Live streams and non-cacheable items are skipped silently. With the cache service
               // bound, the download starts directly; otherwise a DOWNLOAD intent starts the cache
               // service. Download and Enqueue differ only in the autoplay flag, which is true
               // here and false for Enqueue.
               if (toEnqueue != null && toEnqueue.isCacheable()) {
                  if (!toEnqueue.getSource().isLiveStream()) {
                     if (cacheService != null) {
                        cacheService.download(toEnqueue.getUri(), false,
                              true);
                     } else {
                        String siteUrl = toEnqueue.getUri();
                        Context context = getApplicationContext();
                        Intent intent = new Intent(
                              "com.galravik.usascannerradio.AudioCache.action.DOWNLOAD",
                              null, context,
                              AudioCacheService.class);
                        intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", siteUrl);
                        intent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", true);
                        startService(intent);
                     }
                  }
               }
            }
            handled = true;
            break;
         case 12: // Enqueue
            if (playlist != null) {
               AudioItem toEnqueue = playlist.getItem(i);
               if (toEnqueue != null && toEnqueue.isCacheable()) {
                  if (!toEnqueue.getSource().isLiveStream()) {
                     if (cacheService != null) {
                        cacheService.download(toEnqueue.getUri(), false,
                              false);
                     } else {
                        String siteUrl = toEnqueue.getUri();
                        Context context = getApplicationContext();
                        Intent intent = new Intent(
                              "com.galravik.usascannerradio.AudioCache.action.DOWNLOAD",
                              null, context,
                              AudioCacheService.class);
                        intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", siteUrl);
                        intent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", false);
                        startService(intent);
                     }
                  }
               }
            }
            handled = true;
            break;
         case 13: // Remove
            // Removal needs the bound cache service; this case has no intent fallback.
            if (playlist != null && cacheService != null) {
               AudioItem toRemove = playlist.getItem(i);
               if (toRemove != null) {
                  cacheService.cancelDownload(toRemove.getUri());
               }
            }
            handled = true;
            break;
         case 14: // Play
            // Play and Resume both go through playTrack.
            playTrack(i);
            handled = true;
            break;
         case 15: // Resume
            playTrack(i);
            handled = true;
            break;
         case 16: // Pause
            // Pause and Stop act only when the service holds this playlist and the chosen row is
            // its current track.
            if (audioService != null && playlist != null) {
               Playlist tempPlaylist = audioService.getPlaylist();
               if (playlist.isSameAs(tempPlaylist)) {
                  if (playlist.isCurrentIndex(i)) {
                     audioService.updatePlaylist();
                     audioService.setAutoResume(false);
                     Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService
                           .getClass());
                     startService(intent);
                  }
               }
            }
            handled = true;
            break;
         case 17: // Stop
            if (audioService != null && playlist != null) {
               Playlist tempPlaylist = audioService.getPlaylist();
               if (playlist.isSameAs(tempPlaylist)) {
                  if (playlist.isCurrentIndex(i)) {
                     audioService.updatePlaylist();
                     audioService.setAutoResume(false);
                     Intent intent = new Intent(audioService.getStopAction(), null, this, audioService
                           .getClass());
                     startService(intent);
                  }
               }
            }
            handled = true;
            break;
         case 18: // Refresh...
            if (audioService != null && playlist != null) {
               // For the track currently loaded, the player is also released. For any track, a
               // bound cache service has its cached progress reset to 0. The list is redrawn only
               // if one of these happened.
               boolean done = false;
               Playlist plist = audioService.getPlaylist();
               if (playlist.isSameAs(plist)) {
                  if (playlist.isCurrentIndex(i)) {
                     audioService.updatePlaylist();
                     audioService.setAutoResume(false);
                     audioService.releasePlayer();
                     if (cacheService != null) {
                        cacheService.setProgress(playlist.getItemUri(i), 0);
                     }
                     done = true;
                  }
               }
               if (!done) {
                  if (cacheService != null) {
                     cacheService.setProgress(playlist.getItemUri(i), 0);
                     done = true;
                  }
               }
               if (done) {
                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            handled = true;
            break;
         case 19: // Uncache
            if (playlist != null) {
               AudioItem toUncache = playlist.getItem(i);
               if (toUncache != null) {
                  // Uses the bound cache service if there is one, and otherwise a DELETE intent to
                  // AudioCacheService.
                  if (cacheService != null) {
                     cacheService.deleteItem(toUncache.getUri());
                  } else {
                     Intent intent = new Intent(
                           "com.galravik.usascannerradio.AudioCache.action.DELETE",
                           null, getApplicationContext(),
                           AudioCacheService.class);
                     intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", toUncache.getUri());
                     startService(intent);
                  }
               }
            }
            handled = true;
            break;
         default:
            break;
         }
      }
      if (!handled) {
         handled = super.onContextItemSelected(item);
      }
      return handled;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);

      // Inflate and display the controls for this activity...
      ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
      if (controlsStub != null) {
         // setInflatedId(View.NO_ID) keeps the inflated controls' own id. The now-playing title is
         // then recoloured, and a colour the parser rejects leaves the default.
         controlsStub.setLayoutResource(R.layout.radio_controls);
         controlsStub.setInflatedId(View.NO_ID);
         View controls = controlsStub.inflate();
         if (controls == null) {
            controlsStub.setVisibility(View.GONE);
         } else {
            TextView title = (TextView) controls.findViewById(R.id.track_title);
            if (title != null) {
               try {
                  title.setTextColor(ColorParser.parse("#bebebe"));
               } catch (IllegalArgumentException e) {
                  // Ignore it
               }
            }
         }
      }

      // Only play, pause and stop are wired to onClick here.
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

      // A value of -1 means unread; a value already set is kept.
      if (themeId == -1) {
         themeId = ActionBarHelper.getThemeId((Context) this);
      }
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ActionBarHelper
               .configure(actionBar, false,
                     themeHelper.getResourceId(this, "button_grid"));
         ActionBarHelper.applyTheme(this, actionBar, themeId);
      }
      ListView list = getListView();
      registerForContextMenu(list);
      View frosting = findViewById(R.id.background_frosting);
      if (frosting != null) {
         frosting.setBackgroundColor(0x7F333333);
      }
      boolean refreshNeeded = false;
      // Restores the track info and refresh state after recreation. refreshNeeded is true when the
      // info dialog was showing or a lookup was in progress.
      if (savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
         trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
         refreshNeeded = showingTrackInfo;
         if (trackInfoItem != null) {
            refreshNeeded = true;
         }
         trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
         trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
         trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
         trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
         trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
         trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
         trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
         statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
         if (statusText != null) {
            setTrackTitle(statusText);
         }
         progressVisible = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
         needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
         playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
      }
      // Autoplay in updateList is considered only on a fresh start, never after recreation.
      pendingAction = (savedInstanceState == null);
      // When the manager is not already busy, an expandable playlist is loaded from its file with
      // a one-day max age, or 0 when track info must be restored. A fixed playlist is built at
      // once from the four track arrays and shown.
      if (!Radio97035_PlaylistManager.isLoadingOrExpanding(this)) {
         playlistExpandable = Playlist.isExpandable(this, R.array.Radio97035_track_types,
               R.array.Radio97035_track_files);
         if (playlistExpandable) {
            needRefreshAction = true;
            loadPlaylist((!showingTrackInfo && !refreshNeeded) ? 24 * 60 * 60 * 1000L : 0L);
         } else {
            playlist = new PlaylistBuilder(this)
                  .setFolder("Radio97035/radio_playlist_468312_504518_97035")
                  .setTracks(this,
                        R.array.Radio97035_track_files,
                        R.array.Radio97035_track_titles,
                        R.array.Radio97035_track_descriptions,
                        R.array.Radio97035_track_types)
                  .setSource(PlaylistSource.AUTOMATIC)
                  .setShuffleMode(getShuffleMode())
                  .setRepeatMode(RepeatMode.OFF)
                  .setOwner(getClass().getName())
                  .build();
            updateList(list);
         }
      } else {
         // The manager is already busy, for example with a load started before a rotation, so no
         // new request is made. The flags are recomputed only on a fresh start, and the spinner is
         // shown while it is expanding.
         if (savedInstanceState == null) {
            needRefreshAction
                  = playlistExpandable = Playlist.isExpandable(this, R.array.Radio97035_track_types,
                        R.array.Radio97035_track_files);
         }
         if (Radio97035_PlaylistManager.isExpanding(this)) {
            showRefreshProgress();
         }
      }

      // Hardware volume keys then adjust the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      ActivityTracker.onCreate(this);
      StartupHelper.init(this);
      // The current display rotation is read once, here.
      WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      Display display = windowManager.getDefaultDisplay();
      if (display != null) {
         displayRotation = display.getRotation();
      }
   }

   /**
    * Each entry carries the adapter position as its item id, without listOffset, and
    * onContextItemSelected adds the offset back. Nothing is added for an invalid index. Track info
    * is offered only for an existing item, and the ringtone entry also needs a phone radio.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v,
         ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      int i = info.position + listOffset;
      if (playlist != null && playlist.isValidIndex(i)) {
         AudioItem selectedItem = playlist.getItem(i);
         if (selectedItem != null) {
            menu.setHeaderTitle(selectedItem.getTitle());
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         if (ringtoneEnabled && hasPhoneService()) {
            menu.add(1, info.position, 0,
                  R.string.audio_context_menu_ringtone);
         }
         if (notificationEnabled) {
            menu.add(2, info.position, 0,
                  R.string.audio_context_menu_notification_sound);
         }
         if (alarmEnabled) {
            menu.add(3, info.position, 0,
                  R.string.audio_context_menu_alarm_sound);
         }
         if (shareEnabled) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
         }
      }
   }

   /**
    * Builds each dialog once; its content is filled each time in onPrepareDialog. Id 0 comes from
    * DialogFactory, and unknown ids go to super.
    */
   @Override
   protected Dialog onCreateDialog(int dialogId) {
      Dialog dialog = null;
      LayoutInflater inflater;
      String message = null;
      switch (dialogId) {
      case 0:
         dialog = DialogFactory.create(this);
         break;
      case DIALOG_TRACK_INFO_PROGRESS:
         ProgressDialog progressDialog = new ProgressDialog(this);
         dialog = progressDialog;
         message = getString(R.string.getting_track_info);
         progressDialog.setMessage(message);
         progressDialog.setIndeterminate(true);
         // Cancelling the progress dialog goes to Radio97035CancelTaskListener.
         progressDialog.setOnCancelListener(new Radio97035CancelTaskListener(this));
         break;
      case DIALOG_TRACK_INFO:
         inflater = LayoutInflater.from(this);
         // Kept in trackInfoView so that onPrepareDialog and onSaveInstanceState can reach its
         // fields and scroll view.
         trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
         AlertDialog.Builder infoDialog = new AlertDialog.Builder(this)
               .setTitle(R.string.track_info_dialog_title)
               .setView(trackInfoView)
               .setPositiveButton(android.R.string.ok, new Radio97035ClickListener(this))
               .setOnCancelListener(
                     new Radio97035CancelListener(this));
         dialog = infoDialog.create();
         break;
      default:
         dialog = super.onCreateDialog(dialogId);
         break;
      }
      return dialog;
   }

   /**
    * The share provider receives its intent now, so its text reflects playback at the moment the
    * menu was created; without shareAvailable the share item is removed. The refresh item is kept
    * only with needRefreshAction, and a spinner requested earlier is shown now.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(
            R.menu.radio_list_options_menu,
            menu);
      if (shareAvailable) {
         MenuItem actionItem = menu.findItem(R.id.share);
         if (actionItem != null) {
            ShareActionProvider historyShare = (ShareActionProvider) actionItem
                  .getActionProvider();
            if (historyShare != null) {
               historyShare.setShareHistoryFileName("share_history.xml");
               Intent shareIntent = buildShareIntent();
               historyShare.setShareIntent(shareIntent);
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }
      inflater
            .inflate(R.menu.default_options_menu, menu);
      if (needRefreshAction) {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (progressVisible) {
            showRefreshProgress();
         }
      } else {
         // Dropping the reference makes showRefreshProgress record requests instead of touching a
         // removed item.
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }
      return super.onCreateOptionsMenu(menu);
   }

   /**
    * The lookup task is cancelled with interruption allowed, and the references it used are
    * dropped.
    */
   @Override
   protected void onDestroy() {
      ActivityTracker.onDestroy(this);
      super.onDestroy();
      if (infoTask != null) {
         infoTask.cancel(true);
         infoTask = null;
      }
      trackInfoItem = null;
      audioService = null;
      if (frostingView != null) {
         frostingView.setImageDrawable(null);
         frostingView.setBackgroundDrawable(null);
         frostingView = null;
      }
   }

   /**
    * Adapter position plus listOffset is the playlist index; a negative result is ignored.
    */
   @Override
   protected void onListItemClick(ListView list, View view, int position, long id) {
      int index = position + listOffset;
      if (index >= 0) {
         playTrack(index);
      }
      super.onListItemClick(list, view, position, id);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {

      // Handle item selection
      boolean handled = false;
      switch (item.getItemId()) {
      case R.id.stop:
         if (audioService != null) {
            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService
                  .getClass());
            startService(intent);
         }
         handled = true;
         break;
      case R.id.refresh:
         // The scroll position is saved first, so updateList can restore it after the expanded
         // list arrives.
         saveListPosition();
         expandPlaylist();
         handled = true;
         break;
      case R.id.share:
         Intent shareIntent = buildShareIntent();
         startActivity(shareIntent);
         handled = true;
         break;
      // The shuffle items leave handled false, so after the mode changes they still pass to
      // ActionBarHelper and super.
      case R.id.shuffle_mode_on:
         setPlaylistMode(ShuffleMode.SHUFFLE, null);
         break;
      case R.id.shuffle_mode_off:
         setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
         break;
      // The repeat items count as handled only when a playlist exists.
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
         // The playlist index becomes a list position by subtracting listOffset; without a valid
         // current track, a toast is shown instead.
         if (playlist != null && playlist.isValidIndex(playlist.getCurrentIndex())) {
            getListView().setSelection(playlist.getCurrentIndex() - listOffset);
            handled = true;
            break;
         }
         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         handled = true;
         break;
      default:
         break;
      }
      // Process common action bar buttons
      if (!handled) {
         handled = ActionBarHelper.handleMenuItem(this, item);
      }
      // Pass up to parent if we didn't process it...
      if (!handled) {
         handled = super.onOptionsItemSelected(item);
      }

      return handled;
   }

   /**
    * Saves the scroll position and the player state every time the screen leaves the foreground.
    */
   @Override
   protected void onPause() {
      ActivityTracker.onPause(this);
      super.onPause();
      saveListPosition();
      retainingConfig = false;
   }

   /**
    * For the info dialog, each optional field's heading, divider and text are shown or hidden
    * together, depending on whether its value is non-empty. A missing title shows
    * track_has_no_title instead. For the progress dialog, this is where the lookup task is chosen
    * and started.
    */
   @Override
   protected void onPrepareDialog(int dialogId, Dialog dialog) {
      super.onPrepareDialog(dialogId, dialog);
      String message;
      if (dialogId == DIALOG_TRACK_INFO) {
         if (showingTrackInfo) {
            if (trackInfoView != null) {
               TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
               if (title != null) {
                  message = trackInfoTitle;
                  if (message != null && message.length() > 0) {
                     title.setText(trackInfoTitle);
                  } else {
                     title.setText(getString(R.string.track_has_no_title));
                  }
               }
               View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
               View artistLine = trackInfoView.findViewById(R.id.artist_line);
               TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
               TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
               TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
               TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
               View descriptionHeading = trackInfoView.findViewById(
                     R.id.description_heading);
               View descriptionLine = trackInfoView.findViewById(R.id.description_line);
               TextView descriptionText = (TextView) trackInfoView
                     .findViewById(R.id.description_text);
               if (trackInfoDescription != null
                     && trackInfoDescription.length() > 0) {
                  if (descriptionHeading != null) {
                     descriptionHeading.setVisibility(View.VISIBLE);
                  }
                  if (descriptionLine != null) {
                     descriptionLine.setVisibility(View.VISIBLE);
                  }
                  if (descriptionText != null) {
                     descriptionText.setText(trackInfoDescription);
                     descriptionText.setVisibility(View.VISIBLE);
                     ScrollView scroller = (ScrollView) trackInfoView
                           .findViewById(R.id.scrollview);
                     if (scroller != null) {
                        // The saved scroll offset is applied by a posted Radio97035ScrollTask
                        // rather than at once, so it runs after this call returns.
                        scroller.post(new Radio97035ScrollTask(this, scroller));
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
         }
      } else if (dialogId == DIALOG_TRACK_INFO_PROGRESS) {
         AudioItem item = trackInfoItem;
         if (item != null) {
            // Live streams are read through StreamLoadTask with a metadata callback. Other items
            // use Radio97035TrackInfoCallback with an asset or file loader. infoTask is stored in
            // each case, so onDestroy can cancel it.
            if (item.getSource().isLiveStream()) {
               trackInfoItem = item;
               Radio97035MetadataCallback callback = new Radio97035MetadataCallback(this, item);
               StreamLoadTask loadTask = new StreamLoadTask(callback);
               infoTask = loadTask;
               loadTask.execute(item.getUri());
            } else {
               trackInfoItem = item;
               Radio97035TrackInfoCallback callback = new Radio97035TrackInfoCallback(this, item);
               if (item.isAsset()) {
                  AssetLoadTask loadTask = new AssetLoadTask(callback);
                  infoTask = loadTask;
                  try {
                     AssetFileDescriptor fd = null;
                     String source1 = item.getUri();
                     // Asset paths are prefixed with the playlist folder, or with the built-in
                     // folder when there is no playlist. For example, folder F and URI a.mp3 open
                     // F/a.mp3, while an empty folder leaves the URI alone.
                     String folder = playlist != null ? playlist.getFolder()
                             : "Radio97035/radio_playlist_468312_504518_97035";
                     if (folder != null && !"".equals(folder)) {
                        source1 = folder + "/" + source1;
                     }
                     fd = getAssets().openFd(source1);
                     loadTask.execute(fd);
                  } catch (IOException ioe) {
                     // On open failure the lookup state is cleared and Radio97035ShowTrackInfoTask
                     // is posted with the item.
                     ioe.printStackTrace();
                     infoTask = null;
                     trackInfoItem = null;
                     Handler handler = this.handler;
                     if (handler != null) {
                        handler.post(new Radio97035ShowTrackInfoTask(this, item));
                     }
                  }
               } else {
                  FileLoadTask loadTask = new FileLoadTask(callback);
                  infoTask = loadTask;
                  loadTask.execute(item.getUri());
               }
            }
         } else {
            // Without an item, Radio97035TrackInfoErrorTask is posted instead of starting a
            // lookup.
            Handler handler = this.handler;
            if (handler != null) {
               handler.post(new Radio97035TrackInfoErrorTask(this));
            }
         }
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * Only expandable playlists react here. A stored EXPANDED status runs the expansion again,
    * SAVED reloads with a one-day max age, and any other status does nothing.
    */
   @Override
   protected void onRestart() {
      super.onRestart();
      if (playlistExpandable) {
         ActivityTracker.onRestart();
         PlaylistStatus status = Radio97035_PlaylistManager.readStoredStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         } else if (status == PlaylistStatus.SAVED) {
            loadPlaylist(24 * 60 * 60 * 1000L);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      // Held until onResume applies it once.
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
      // Marks that a configuration change is under way; onPause clears the flag.
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   /**
    * The dialog scroll offset is written only while the info dialog shows and its view exists; the
    * other fields are always written, nulls included.
    */
   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      listState = getListView().onSaveInstanceState();
      outState.putParcelable(LIST_STATE, listState);
      if (trackInfoItem != null) {
         outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
      }
      outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
      if (showingTrackInfo && trackInfoView != null) {
         View scroller = trackInfoView.findViewById(R.id.scrollview);
         if (scroller != null) {
            trackInfoScrollY = scroller.getScrollY();
            outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
         }
      }
      outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
      outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
      outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
      outState.putString(TRACK_INFO_YEAR, trackInfoYear);
      outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
      outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
      outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressVisible);
      outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
      outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
      outState.putString(STATUS_TEXT_KEY, statusText);
   }

   /**
    * Binds only if no bind is pending or done, using the START action and PLAYER_TYPE 3. Each
    * receiver is registered only if it is not already held, so a second onStart without onStop
    * does not register it twice. refreshStatus runs last and does nothing while audioService is
    * null.
    */
   @Override
   protected void onStart() {
      super.onStart();
      ActivityTracker.onStart(this);

      ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);

      // Cache the default playback source...
      playerMode = PodcastPreferences.loadDefaultPlayMode(this);

      if (!audioServiceBound && !serviceBindRequested) {
         serviceBindRequested = true;
         Intent serviceIntent = new Intent("com.galravik.usascannerradio.audio.action.START", null, this,
               AudioService.class);
         serviceIntent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
         bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
      }

      if (audioServiceReceiver == null) {
         IntentFilter intentFilter = new IntentFilter(
               "com.galravik.usascannerradio.broadcast.STATE_CHANGED");
         intentFilter.addAction("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED");
         intentFilter.addAction("com.galravik.usascannerradio.broadcast.POSITION_CHANGED");
         intentFilter.addAction("com.galravik.usascannerradio.broadcast.TRACK_CHANGED");
         intentFilter.addAction("com.galravik.usascannerradio.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new AudioServiceReceiver97035(this);
         if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, intentFilter);
         }
      }

      if (setRingtoneReceiver == null) {
         IntentFilter ringtoneFilter = new IntentFilter(
               "com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET");
         ringtoneFilter.addAction("com.galravik.usascannerradio.SetRingtoneService.ERROR");
         ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
         setRingtoneReceiver = new SetRingtoneReceiver97035(this);
         if (setRingtoneReceiver != null) {
            registerReceiver(setRingtoneReceiver, ringtoneFilter);
         }
      }

      if (playlistManagerReceiver == null) {
         IntentFilter playlistFilter = new IntentFilter(
               "com.galravik.usascannerradio.Radio97035.PlaylistManager.broadcast.PLAYLIST_LOADED");
         playlistFilter.addAction(
               "com.galravik.usascannerradio.Radio97035.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         playlistFilter.addAction(
               "com.galravik.usascannerradio.Radio97035.PlaylistManager.broadcast.PLAYLIST_SAVED");
         playlistFilter.addAction(
               "com.galravik.usascannerradio.Radio97035.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         playlistFilter.addAction(
               "com.galravik.usascannerradio.Radio97035.PlaylistManager.broadcast.ERROR");
         playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistManagerReceiver = new PlaylistManagerReceiver97035(this);
         if (playlistManagerReceiver != null) {
            registerReceiver(playlistManagerReceiver, playlistFilter);
         }
      }
      refreshStatus();
   }

   /**
    * An expandable playlist is saved unless the manager is already saving or expanding.
    * unbindService is called even when the bind was only requested, and both flags are reset so
    * the next onStart binds again. Cached views are dropped so the next refresh looks them up
    * again, and the spinner is hidden.
    */
   @Override
   protected void onStop() {
      super.onStop();
      if (playlistExpandable && !Radio97035_PlaylistManager.isSavingOrExpanding(this)) {
         savePlaylist();
      }

      // Stop syncing with cache
      if (cacheSyncTask != null) {
         cacheSyncTask.cancel(true);
         cacheSyncTask = null;
      }

      // Unbind from the audio service if we are bound to it or have asked to be...
      if (audioServiceBound || serviceBindRequested) {
         unbindService(playerConnection);
         audioServiceBound = false;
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
      trackTitleView = null;
      seekBar = null;
      hideRefreshProgress();
      ActivityTracker.onStop(this);
   }
}
