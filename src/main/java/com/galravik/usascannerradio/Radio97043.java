/*
 * Runs a list screen for one radio station's playlist and drives playback through a bound audio
 * service. onStart binds the audio service and registers three broadcast receivers, and onStop
 * saves an expandable playlist, unbinds and unregisters them, so each start is paired with one
 * stop. The playlist is either built at once from resource arrays or, when expandable, loaded or
 * expanded by the playlist manager service, whose result broadcasts are filtered for a registered
 * receiver. Taps on the list, transport buttons, context menu and options menu become intents sent
 * to the audio, cache or ringtone services. Shared fields such as playlist, audioService and the
 * trackInfo strings carry state between callbacks and across recreation.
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

/**
 * Shows a list of radio audio tracks.
 */
public class Radio97043 extends SherlockListActivity implements View.OnClickListener {
    private static boolean DEBUG = true;

    /**
     * Static theme helper instance.
     */
    private static ThemeHelper uiStyler = new ThemeHelper();

    /**
     * -1 means not yet resolved. onCreate fills it once from ActionBarHelper.getThemeId, and it is
     * then used for the station name in share text and for the theme refreshed in onStart.
     */
    int themeResId = -1;
    /**
     * Reloaded from the stored default play mode on every onStart.
     */
    private PlaybackSource playbackMode = PlaybackSource.STREAM;

    /**
     * Created lazily by showMessage and then reused, so successive mode messages go through one
     * Toast object whose text is replaced each time.
     */
    private Toast toast = null;

    /**
     * Set true in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * True only when onCreate ran without saved state. refreshList uses it to auto-play track 0 at
     * most once per fresh launch and then clears it.
     */
    boolean initialLoad;
    /**
     * Remembers a spinner request made before the options menu existed; onCreateOptionsMenu
     * replays it once the refresh item is found. Saved and restored across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * When false, onCreateOptionsMenu removes the refresh item and leaves refreshMenuItem null, so
     * spinner requests are only deferred.
     */
    private boolean needRefreshAction;
    /**
     * Whether the track resource arrays describe a playlist that the manager must expand; it
     * decides between loading through the manager and building the playlist directly, and whether
     * onStop saves it.
     */
    private boolean playlistIsExpandable;

    boolean serviceConnected;
    /**
     * serviceBindRequested keeps bindService from being called twice between a bind and its
     * connection callback. onStop unbinds if either flag is set and clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;

    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Content of track info dialog 2. onPrepareDialog fills its fields, and onSaveInstanceState
     * reads the scroll offset of its scroll view.
     */
    private View trackInfoView;
    /**
     * Found lazily by resetProgress and cleared in onStop so it is looked up again after the next
     * start.
     */
    SeekBar progressBar;
    TextView timeCurrentView;
    /**
     * Cached title view. playTrack and onStop set it to null so the next lookup refetches it, and
     * updateProgress only sets the title from the service while it is null.
     */
    private TextView trackTitleView;

    /**
     * Added to a list row position to get a playlist index, and subtracted to turn a playlist
     * index back into a row. Example: with an offset of 2, row 0 is track 2 and track 5 is row 3.
     */
    private int listOffset;

    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and then dropped.
     */
    private Parcelable savedListState;

    /**
     * The connection bound in onStart and playTrack and unbound in onStop; both connections
     * receive this activity.
     */
    private ServiceConnection playerConnection = new AudioServiceConnection97043(this);
    private ServiceConnection playlistConnection = new CacheServiceConnection97043(this);
    /**
     * Null until a connection delivers the service, and reset to null in onDestroy; most methods
     * check for null before using it.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Playlist shown by the list. For an expandable playlist it stays null until the manager's
     * load or expansion result is applied.
     */
    Playlist playlist;

    /**
     * Each receiver field is non-null only between onStart and onStop; the null checks keep every
     * receiver registered at most once.
     */
    private AudioServiceReceiver97043 audioServiceReceiver;
    private PlaylistManagerReceiver97043 playlistManagerReceiver;
    private SetRingtoneReceiver97043 setRingtoneReceiver;

    /**
     * Drives the blinking of the current time; startTimeBlink starts it and stopTimeBlink stops
     * it.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable97043(this));
    /**
     * Posted on the time view one second ahead by updateProgress while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdater97043(this);
    /**
     * Refresh action whose action view is swapped for an indeterminate progress layout while the
     * playlist expands. Null when the menu has no refresh item or has not been built yet.
     */
    private MenuItem refreshMenuItem;

    /**
     * These flags gate both the context menu entries and their handlers; as initialised, share is
     * on and the ringtone, notification and alarm entries are off.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share action instead of attaching a
     * ShareActionProvider.
     */
    private boolean shareActionEnabled = false;

    /**
     * Saved across recreation; when set, onCreate reloads the playlist with a maximum age of 0 and
     * onPrepareDialog fills dialog 2.
     */
    boolean showingTrackInfo;
    boolean pendingAction = false;
    /**
     * Item whose info is being fetched. The context menu sets it before showing dialog 3,
     * onSaveInstanceState stores it as GettingTrackInfo, and onPrepareDialog reads it to pick a
     * loader.
     */
    AudioItem trackInfoItem;
    /**
     * Vertical scroll of the info dialog, stored in onSaveInstanceState and read back in onCreate
     * with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * Last title given to setTrackTitle; saved so onCreate can show it again before the service
     * reconnects.
     */
    String statusText;
    /**
     * Background loader for trackInfoItem's details; onDestroy cancels it with interruption.
     */
    TrackInfoTask itemLoadTask;
    PendingRequest infoTask;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheRefreshTask97043 playlistLoadTask;

    /**
     * Built on the thread that creates the activity, the main thread, so runnables posted to it
     * run there.
     */
    private final Handler handler = new Handler();

    // Info retrieved for currently selected item
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int lastRotation = -1;

    /**
     * Builds the share text for one item. Example: title "A", artist "B", no album, year "C" gives
     * "A (B, C)". If isLink is set, a space and the URI follow. An item with no title falls
     * back to its bare URI and gets no details. A null item or a missing URI gives an empty
     * description before wrapping.
     */
    private String describeItem(AudioItem item) {
        // Result is built in a local and always passed through the listening_to format at the end.
        String description;
        if (item != null) {
            description = item.getTitle();
            if (description != null && description.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    // Details are joined with commas in artist, album, year order. Example: album
                    // "D" and year "E" without an artist add " (D, E)"; only a year "E" adds "
                    // (E)".
                    description += " (";
                    if (hasArtist) {
                        description += artist;
                        if (hasAlbum) {
                            description += ", " + album;
                        }
                        if (hasYear) {
                            description += ", " + year;
                        }
                    } else if (hasAlbum) {
                        description += album;
                        if (hasYear) {
                            description += ", " + year;
                        }
                    } else if (hasYear) {
                        description += year;
                    }
                    description += ")";
                }
                // Link items also get their URI appended after a space, so "A (B)" with URI u
                // becomes "A (B) u".
                if (item.isLink()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUri();
                }
            } else {
                // Without a title the URI alone is used, with no details and no link suffix; a
                // null or empty URI becomes the empty string.
                description = item.getUri();
                if (description != null && description.length() > 0) {
                    description = item.getUri();
                } else {
                    description = "";
                }
            }
        } else {
            description = "";
        }
        // Every result, the empty one included, is wrapped in listening_to, so callers detect
        // "nothing known" by comparing with describeItem(null).
        description = getString(R.string.listening_to, description);
        return description;
    }

    /**
     * Asks SetRingtoneService to turn the item at position into a ringtone, notification or alarm
     * sound. It needs mounted external storage, a loaded playlist and a valid index, and each
     * failing check shows its own toast. Live streams are refused, and the ringtone type is
     * refused on devices without a phone radio. type must be one of the three RingtoneManager
     * types, since ringtoneTypeName throws for any other on the toast paths. setRingtoneReceiver
     * is registered for the service's RINGTONE_SET and ERROR broadcasts.
     */
    private void setRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        // The item, the playlist folder and the type all travel as intent extras;
                        // the service is started, not bound.
                        intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Asks the playlist manager service to load Radio97043_playlist.json, passing maxAgeMillis as
     * the MAX_AGE_MILLISECS extra. Callers pass one day (86400000 ms) or 0 when track info is
     * involved. Nothing is returned; the outcome arrives as a broadcast for
     * playlistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.galravik.usascannerradio.Radio97043.PlaylistManager.action.LOAD",
                null, this, Radio97043_PlaylistManager.class);
        intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME",
                "Radio97043_playlist.json");
        intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /**
     * Shows pause and hides play only when playing is true and the service holds this activity's
     * playlist; otherwise the reverse. Example: the service playing another playlist leaves play
     * visible even though playing is true. The buttons are looked up lazily because they come from
     * the inflated control stub.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean isPlaylistActive = playing && isPlaylistActive();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaylistActive) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaylistActive) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Whether a cached copy of the given URI exists on disk.
     */
    boolean isCached(String uri) {
        // Evaluation order matters: getFilePath is only reached once the cache service is bound
        // and the URI is non-empty, otherwise the answer is false.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Select a track to play and start AudioService.
     *
     * @param position Index of item to play.
     */
    void playTrack(int position) {
        // The playlist's current index moves even if the steps below do nothing because the row
        // has no item or the service is unbound.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // Reads the row through the adapter, so position is used both as a playlist index and as
        // an adapter row.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                // Set playlist in AudioService then start service with track index.
                audioService.setPlaylist(playlist);
                // Auto resume is switched off because the user picked a track explicitly; the
                // track index travels in the TRACK_INDEX extra.
                audioService.updatePlaylist();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX", position);
                startService(intent);

                // Dropping the cached view makes updateProgress take the new title from the
                // service's now-playing text.
                trackTitleView = null;

                // If not yet bound, bind with the same intent and mark the request so onStart does
                // not bind again; if already bound, refresh time and buttons at once.
                if (!serviceBound) {
                    serviceBindRequested = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateProgress();
                }
            }
        }
    }

    /**
     * Hand a newly loaded playlist to the audio service, keeping the service's current track
     * when the new playlist comes from the same source.
     */
    void updateServicePlaylist(Playlist newPlaylist) {
        // Does nothing until both the service and a new playlist exist.
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.checkState();
                // If the service already holds this activity's own playlist object, the new one
                // just replaces it. Otherwise it is adopted only when isSameAs matches the
                // service's playlist; a different playlist makes the method return and leaves the
                // service untouched.
                if (!currentPlaylist.isSameInstance(playlist)) {
                    if (!currentPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Keep the service's index while it still points at the item being played;
                    // else find that item in the new playlist, by item first and then by URI.
                    // Example: the playing item moved from 3 to 5 after expansion gives 5; not
                    // found gives -1 and the new playlist's own index is kept.
                    int trackIndex = currentPlaylist.getCurrentIndex();
                    if (trackIndex == -1
                            || !AudioItem.isSame(currentPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            trackIndex = newPlaylist.indexOf(current);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The service's player state is copied onto the new playlist whether or not the
                // index changed.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Also reached when the service had no playlist yet, in which case the new one is
            // installed without any index matching.
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    void setCurrentTime(String timeText) {
        // Looked up lazily because the time view lives in the inflated controls and is absent
        // until they exist.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * Maps a RingtoneManager type to its display string; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    void setTrackTitle(String title) {
        // Stored before the view lookup so the title survives into onSaveInstanceState even when
        // the view is missing.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Ask the playlist manager to expand the playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.galravik.usascannerradio.Radio97043.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio97043_PlaylistManager.class);
        // Built like the non-expandable playlist in onCreate, with the same folder, source, modes
        // and owner, but without setTracks; the track resource arrays are sent as extras for the
        // manager to expand.
        Playlist playlist = new PlaylistBuilder(this)
                .setFolder("Radio97043/radio_playlist_468312_504518_97043")
                .setSource(PlaylistSource.AUTOMATIC)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (playlist != null) {
            // The playlist reaches the manager through a static setter, not the intent, so it must
            // be set before startService.
            Radio97043_PlaylistManager.setPlaylist(playlist);
            intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio97043_track_files);
            intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio97043_track_titles);
            intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio97043_track_descriptions);
            intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio97043_track_types);
            intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME",
                    "Radio97043_playlist.json");
            // The expanded result is written to the same JSON file name that loadPlaylist and
            // savePlaylist use.
            intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // hideProgressSpinner is the counterpart that clears this spinner.
            showProgressSpinner();
        } else {
            // When build gives null, the user is told and the list is redrawn with whatever
            // playlist is already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Get the current shuffle mode: that of the current playlist, else of the current
     * AudioService, else sequential.
     * @return The shuffle mode.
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
     * Refresh list with a new playlist.
     * @param list The list view.
     */
    void refreshList(ListView list) {
        if (list != null) {
            // The adapter is created once; later refreshes only hand it the new playlist, keeping
            // the same adapter on the list.
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio97043);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the scroll position saved by savePlaybackState; the defaults 0 and 0 put
            // the first row at the top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Auto-play happens at most once per fresh launch: track 0 starts when the service is
            // idle, or stopped while holding a different playlist. A stopped service on this same
            // playlist is left alone. If the playlist or service is still missing, the flag stays
            // set for a later call.
            if (initialLoad && playlist != null && audioService != null) {
                boolean listeningToPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isStopped() && !listeningToPlaylist)) {
                    playTrack(0);
                }
                // Cleared even when nothing was played, so later refreshes never auto-play.
                initialLoad = false;
            }
        }
    }

    private boolean hasTelephony() {
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as no
        // phone radio.
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Applies the mode to both the activity's playlist and the service's playlist, which can be
     * different objects, then stores its name under PLAYLIST_MODE in the AudioActivity
     * preferences. mode must be non-null because its name is stored. A null or empty message shows
     * no toast, which is how the options menu calls it.
     */
    private void setShuffleMode(ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.setShuffleMode(mode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setShuffleMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.galravik.usascannerradio.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously on the calling thread before the toast is shown.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Unlike shuffle, repeat is set on the service itself and on this activity's playlist, and
     * stored under REPEAT_MODE in the same preferences. The preference is written even when
     * neither the service nor the playlist exists.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.galravik.usascannerradio.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    private void showMessage(String message) {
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

    /**
     * Builds a plain-text ACTION_SEND intent describing what is playing: the service's now-playing
     * text when it has a track, else the playlist's current item via describeItem, else empty
     * text. A title equal to the no_track string counts as no title, and link items add their URI
     * after a space.
     */
    private Intent createShareIntent() {
        String status;
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                status = getString(R.string.listening_to, title);
            } else {
                status = "";
            }
            AudioItem nowPlaying = audioService.getCurrentItem();
            if (nowPlaying != null) {
                if (nowPlaying.isLink()) {
                    if (status.length() > 0) {
                        status = status + " ";
                    }
                    status += nowPlaying.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            status = describeItem(playlist.getCurrentItem());
        } else {
            status = "";
        }
        // Whichever branch ran, text equal to the wrapped empty description is replaced by
        // listening_to with the station name.
        if (status.equals(describeItem(null))) {
            status = getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeResId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, status);

        return intent;
    }

    /**
     * If the options menu is not built yet there is no refresh item, so the request is deferred
     * through startProgressWhenReady for onCreateOptionsMenu to replay.
     */
    private void showProgressSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also drops any deferred request; onStop calls it so a stale spinner is not replayed after
     * the next start.
     */
    final void hideProgressSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Stop the blinking of the current time and show it.
     */
    void stopTimeBlink() {
        // Nothing happens before the time view has been looked up.
        if (progressTimer != null && timeCurrentView != null) {
            progressTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Start the blinking of the current time.
     */
    void startTimeBlink() {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

    /**
     * Reset the seek bar and the current time to the start.
     */
    void resetProgress() {
        // Lazy lookup as for the other control views; a missing seek bar still lets the time be
        // reset.
        if (progressBar == null) {
            progressBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Refreshes title, time and buttons from the service, but only while it holds this activity's
     * playlist. A position of -1 shows 0:00, as does a service with no track. While playing,
     * progressUpdater is posted one second later on the time view, so nothing is scheduled before
     * that view has been found.
     */
    final void updateProgress() {
        if (audioService != null && isPlaylistActive()) {
            // If the service has a track, initialize the time to the current seek position
            if (audioService.hasCurrentTrack()) {
                // The title is taken from the service only after playTrack or onStop cleared the
                // cached view, so a title already shown is not overwritten.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int seekPos = audioService.getPosition();
                if (seekPos != -1) {
                    setCurrentTime(TimeFormatter.format(seekPos));
                } else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Uses isSameAs rather than isSameInstance, the reference check used in updateServicePlaylist.
     * False whenever the service or the playlist is missing.
     */
    final boolean isPlaylistActive() {
        boolean playlistActive = false;
        if (audioService != null && playlist != null) {
            // Check if playlist in AudioService is the same playlist as the current one.
            playlistActive = playlist.isSameAs(audioService.getPlaylist());
        }
        return playlistActive;
    }

    /**
     * Hands the playlist to the manager through the static setter and then asks it to write
     * Radio97043_playlist.json. onStop calls it for expandable playlists unless a save is already
     * running.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.galravik.usascannerradio.Radio97043.PlaylistManager.action.SAVE",
                null, this, Radio97043_PlaylistManager.class);
        intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME",
                "Radio97043_playlist.json");
        Radio97043_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stores the first visible row and its top pixel offset so refreshList can restore them with
     * setSelectionFromTop. Example: row 4 scrolled 12 px off the top stores listIndex 4 and
     * listTop -12. With a playlist it also stores the player state name and the current index.
     */
    private void savePlaybackState() {
        int listIndex = getListView().getFirstVisiblePosition();
        int listTop = 0;
        View listPane = getListView().getChildAt(0);
        if (listPane != null) {
            listTop = listPane.getTop();
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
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

    /*===============================================================================
     *                               Android callbacks
     *===============================================================================*/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the default handling finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the transport buttons and the shuffle and repeat indicators. Play hands the
     * playlist to the service again and starts its current index with player type 3; pause and
     * stop only send the matching service action. Every branch quietly does nothing while the
     * service is unbound, except prev and next, which fall back to moving the list.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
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
                // Through the service only when it holds this playlist; otherwise the current
                // index moves locally and rows are redrawn without starting playback.
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two modes and shows the matching toast.
                ShuffleMode mode = getShuffleMode();
                if (mode == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the cycle
                // starts from OFF, so a tap always selects ONE_TRACK.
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
                }
            }
        }
    }

    /**
     * The item id carries the list row and the group id the action, as set in onCreateContextMenu;
     * adding listOffset gives the playlist index. Any group not listed goes to the superclass and
     * returns its answer. Every listed group reports handled, even when a permission flag or
     * missing service made it do nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean handled;
        int position = menuItem.getItemId();
        // -1 means no row is attached, so the superclass decides.
        if (position != -1) {
            position += listOffset;
            switch (menuItem.getGroupId()) {
                case 1:
                    if (ringtoneAllowed) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Shares the chosen item's description, or listening to the station name when
                    // the item has nothing to describe.
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(position);
                            if (item != null) {
                                String status = describeItem(item);
                                if (status.equals(describeItem(null))) {
                                    status = getString(R.string.listening_to,
                                            ActionBarHelper.getStationName(this, themeResId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, status);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    // Both branches store the item and show progress dialog 3; onPrepareDialog
                    // then chooses the stream or file loader from the item's source.
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            if (item.getSource().isLiveStream()) {
                                // Get details of radio stream
                                trackInfoItem = item;
                                showDialog(3);
                            } else {
                                trackInfoItem = item;
                                showDialog(3);
                            }
                        }
                    }
                    break;
                case 11:
                    // Only cacheable non-stream items are downloaded, through the bound cache
                    // service when present or else by a DOWNLOAD intent to the cache service.
                    // Group 11 passes true where group 12 passes false, both in the direct call
                    // and in the AUTOPLAY extra.
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null && item.isCacheable() && !item.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.galravik.usascannerradio.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null && item.isCacheable() && !item.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, false);
                            } else {
                                Intent intent = new Intent(
                                        "com.galravik.usascannerradio.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both play the chosen track.
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                case 16:
                    // Pause and stop (groups 16 and 17) act only when the row is the current track
                    // of the playlist the service holds; other rows are ignored.
                    if (audioService != null && playlist != null) {
                        boolean playlistActive = playlist.isSameAs(audioService.getPlaylist());
                        boolean isCurrent = playlistActive && playlist.isCurrentIndex(position);
                        if (isCurrent) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean playlistActive = playlist.isSameAs(audioService.getPlaylist());
                        boolean isCurrent = playlistActive && playlist.isCurrentIndex(position);
                        if (isCurrent) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    // Group 18 releases the player when the row is the current track, and resets
                    // the cached progress to 0 whenever the cache service is bound. Rows are
                    // redrawn only when one of these happened. Example: a non-current row with no
                    // cache service changes nothing.
                    if (audioService != null && playlist != null) {
                        boolean playlistActive = playlist.isSameAs(audioService.getPlaylist());
                        boolean isCurrent = playlistActive && playlist.isCurrentIndex(position);
                        boolean listChanged = false;
                        if (isCurrent) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            audioService.releasePlayer();
                            listChanged = true;
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                        } else if (audioCacheService != null) {
                            listChanged = true;
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                        }
                        if (listChanged) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Deletion goes through the bound cache service when present, otherwise
                    // through a DELETE intent carrying the item's URI.
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(item.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.galravik.usascannerradio.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", item.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Order matters: controls are inflated and wired first, then the action bar is themed, saved
     * state restored, and finally the playlist is loaded or built. Restoring happens before
     * loading because showingTrackInfo and the saved item change the load age.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        // The transport controls come from a ViewStub filled with radio_controls; if inflation
        // gives nothing, the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1); // Don't assign this inflated layout an ID
            View inflatedView = stub.inflate();
            if (inflatedView != null) {
                TextView trackTitleView =
                        (TextView) inflatedView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    // A parse failure is ignored, leaving the layout's own title colour.
                    try {
                        trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            } else {
                stub.setVisibility(View.GONE);
            }
        }
        // Buttons are cached here and routed to onClick; updatePlayPauseButtons later reuses the
        // cached references.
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
        // A theme id that is already set is kept; -1 means unresolved.
        if (themeResId == -1) {
            themeResId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean fullTheme = false;
            ActionBarHelper.configure(actionBar, fullTheme,
                    uiStyler.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeResId);
        }

        ListView listView = getListView();
        // Long presses on rows now open the menu built by onCreateContextMenu.
        registerForContextMenu(listView);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // ARGB value with alpha 0x7F, so the grey frosting is about half transparent.
            frostingView.setBackgroundColor(0x7F333333);
        }

        // =============================
        // Restore instance state.
        // =============================
        boolean restoringTrackInfo = false;
        // Restores what onSaveInstanceState wrote. A saved GettingTrackInfo item means an info
        // request was in flight, which forces a fresh playlist load below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh launch counts as an initial load, so a recreation never auto-plays.
        initialLoad = savedInstanceState == null;

        // =============================
        // Load playlist.
        // =============================
        if (!Radio97043_PlaylistManager.isLoading(this)) {
            // Reached only when the manager is not already loading. An expandable playlist is
            // loaded through the manager and adds the refresh action; otherwise it is built
            // straight from the resource arrays.
            playlistIsExpandable = Playlist.isExpandable(this,
                    R.array.Radio97043_track_types,
                    R.array.Radio97043_track_files);
            if (playlistIsExpandable) {
                // Load the saved expanded playlist; always reload while track info is shown.
                needRefreshAction = true;
                // Accepts a saved copy up to one day old (24 × 3600 × 1000 = 86400000 ms), or 0
                // when track info is showing or was being fetched.
                long maxAgeMillis = 86400000L;
                if (showingTrackInfo || restoringTrackInfo) {
                    maxAgeMillis = 0;
                }

                loadPlaylist(maxAgeMillis);
            } else {
                // Built synchronously, so the list can be filled at once.
                playlist = new PlaylistBuilder(this)
                        .setFolder("Radio97043/radio_playlist_468312_504518_97043")
                        .setTracks(this,
                                R.array.Radio97043_track_files,
                                R.array.Radio97043_track_titles,
                                R.array.Radio97043_track_descriptions,
                                R.array.Radio97043_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            // While the manager is already loading, no second load starts. The expandable flag is
            // recomputed only on a fresh launch, since a recreation restored it, and the spinner
            // returns if an expansion is running.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this,
                        R.array.Radio97043_track_types,
                        R.array.Radio97043_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            if (Radio97043_PlaylistManager.isExpanding(this)) {
                showProgressSpinner();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        StartupHelper.init(this);

        // Remembers the rotation at creation; getDefaultDisplay is used on the window manager
        // without a null check.
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Items use the raw row position as item id and the action as group id; onContextItemSelected
     * adds listOffset again. Nothing is added without a playlist or when the index is invalid. The
     * ringtone entry also needs a phone radio, unlike notification and alarm.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int id = info.position;
        id += listOffset;
        if (playlist != null && playlist.isValidIndex(id)) {
            AudioItem item = playlist.getItem(id);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasTelephony()) {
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

    /**
     * Managed dialogs are created once per id and reused, so per-show content is filled in
     * onPrepareDialog. Dialog 2 shows track info and keeps its view in trackInfoView; dialog 3 is
     * an indeterminate progress dialog whose cancel listener gets the activity. Other ids go to
     * the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                        .setOnCancelListener(new DialogCancelListener(this))
                        .create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CacheTaskCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Two menu resources are inflated into one menu. The share item is removed unless enabled, and
     * the refresh item unless needed; finding the refresh item here is what lets a deferred
     * spinner request start.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    // The provider keeps its own share history in this file and starts with the
                    // current share intent.
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showProgressSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info loader with interruption and drops the item and service references.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (itemLoadTask != null) {
            itemLoadTask.cancel(true);
            itemLoadTask = null;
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
     * Row plus listOffset is the playlist index; negative indexes are ignored.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(list, view, position, id);
    }

    /**
     * Cases that leave handled false, including the shuffle items after changing the mode, fall
     * through to ActionBarHelper and then the superclass. Repeat items report handled only when a
     * playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so refreshList can restore it once the
                // expanded list is shown.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                // Converts the current playlist index back to a row by subtracting listOffset.
                // Without a valid current index a toast is shown, and the item still counts as
                // handled.
                if (playlist != null && playlist.isValidIndex(playlist.getCurrentIndex())) {
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                    handled = true;
                    break;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        // The result is true if this method, ActionBarHelper or the superclass handled the item.
        if (!handled && !ActionBarHelper.handleMenuItem(this, menuItem) && !super.onOptionsItemSelected(menuItem)) {
            handled = false;
        } else {
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Scroll position and player state are persisted on every pause.
        savePlaybackState();
        retainingConfig = false;
    }

    /**
     * Runs before each show of a managed dialog. For dialog 2 it copies the trackInfo strings into
     * the view, hiding each heading, line and text group whose value is null or empty. For dialog
     * 3 it starts the loader that fits trackInfoItem: stream, asset or file. Each started loader
     * is kept in itemLoadTask so onDestroy can cancel it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Nothing is filled unless showingTrackInfo is set and the dialog view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or null title shows the track_has_no_title string instead of hiding
                    // the row.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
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
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
                        // Scrolling is posted rather than done here, so it runs after the new
                        // description text has been set.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionRunnable97043(this, scrollView));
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
        } else if (id == 3) {
            // Without an item nothing is loaded; the error runnable is posted to the handler
            // instead.
            if (trackInfoItem != null) {
                if (trackInfoItem.getSource().isLiveStream()) {
                    StreamInfoListener listener = new StreamInfoDialogListener97043(this, trackInfoItem);
                    StreamLoadTask streamLoadTask = new StreamLoadTask(listener);
                    itemLoadTask = streamLoadTask;
                    // Live streams are queried by URI on a background task.
                    streamLoadTask.execute(new String[]{trackInfoItem.getUri()});
                } else {
                    AudioItem audioItem = trackInfoItem;
                    TrackInfoDialogListener listener = new TrackInfoDialogListener(this, audioItem);
                    if (trackInfoItem.isAsset()) {
                        AssetLoadTask assetTask = new AssetLoadTask(listener);
                        itemLoadTask = assetTask;
                        try {
                            String uri = trackInfoItem.getUri();
                            // Asset paths are relative to the playlist folder, and an empty folder
                            // means the bare URI. Example: folder F and URI a.mp3 open F/a.mp3.
                            // While the playlist is still loading, its fixed folder is used.
                            String assetsDir = playlist != null ? playlist.getFolder()
                                    : "Radio97043/radio_playlist_468312_504518_97043";
                            if (assetsDir != null && !"".equals(assetsDir)) {
                                uri = assetsDir + "/" + uri;
                            }
                            assetTask.execute(getAssets().openFd(uri));
                        } catch (IOException e) {
                            // A missing asset drops the task and the item, and
                            // ShowTrackInfoRunnable97043 is posted for the item instead.
                            e.printStackTrace();
                            itemLoadTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnable97043(this, audioItem));
                            }
                        }
                    } else {
                        // Items that are neither streams nor assets are read by URI on a file
                        // loading task.
                        FileLoadTask loadTask = new FileLoadTask(listener);
                        itemLoadTask = loadTask;
                        loadTask.execute(new String[]{trackInfoItem.getUri()});
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new ShowTrackInfoErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists only, re-syncs with the manager's status: EXPANDED re-runs the
     * expansion, SAVED reloads a copy up to one day old, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status =
                    Radio97043_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Only stashes the list state; onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is retaining this instance; onPause clears the mark.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves list state, track info dialog contents and scroll, the menu flags and the status text,
     * under the keys that onCreate and onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        // The item is saved only while a request is pending; on restore its presence forces a
        // fresh playlist load.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read live from the dialog only while it is showing; otherwise the
        // last stored value is not re-saved.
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

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless a binding already exists or is pending, registers the three
     * receivers, then refreshes progress. Receivers registered here only hear broadcasts from now
     * on.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.refreshTheme(getSupportActionBar(), themeResId);

        playbackMode = PodcastPreferences.loadDefaultPlayMode(this);

        // Binding uses the START action with player type 3, the same type the play button sends.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.galravik.usascannerradio.audio.action.START", null, this,
                    AudioService.class);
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
            audioServiceReceiver = new AudioServiceReceiver97043(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.galravik.usascannerradio.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver97043(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.galravik.usascannerradio.Radio97043.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.galravik.usascannerradio.Radio97043.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.galravik.usascannerradio.Radio97043.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.galravik.usascannerradio.Radio97043.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.galravik.usascannerradio.Radio97043.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver97043(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Does nothing until the service is connected and holds this activity's playlist.
        updateProgress();
    }

    /**
     * Mirrors onStart: saves an expandable playlist unless a save is already running, cancels the
     * load task, unbinds, unregisters all three receivers and drops cached views so they are
     * looked up afresh after the next start.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistIsExpandable) {
            if (!Radio97043_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }

        // Unbinds even when only a bind request is outstanding, then clears both flags so onStart
        // binds again.
        if (serviceBound || serviceBindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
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
        progressBar = null;
        hideProgressSpinner();
        ActivityTracker.onStop(this);
    }

    /**
     * Fixed answers: the time display is shown, repeat is OFF and cache status is hidden.
     */
    static boolean showsTime() { return true; }
    static RepeatMode getRepeatMode() { return RepeatMode.OFF; }
    static boolean showsCacheStatus() { return false; }
    /**
     * Each clear helper resets one field on the given activity and returns the cleared value
     * (false, null or 0), so it can be used inside an expression.
     */
    static boolean clearInitialLoad(Radio97043 r) { r.initialLoad = false; return false; }
    static PendingRequest clearPendingRequest(Radio97043 r) { r.infoTask = null; return null; }
    static AudioItem clearTrackInfoItem(Radio97043 r) { r.trackInfoItem = null; return null; }
    static TrackInfoTask clearInfoTask(Radio97043 r) { r.itemLoadTask = null; return null; }
    static int clearTrackInfoScrollY(Radio97043 r) { r.trackInfoScrollY = 0; return 0; }
}
