/*
 * Shows one station's playlist in a list with play, pause, stop, previous and next controls, and
 * drives playback through a bound AudioService. A playlist is either built in place from resource
 * arrays or, when expandable, loaded, expanded and saved by Radio97028_PlaylistManager, whose
 * results come back as broadcasts. onCreate chooses between these two paths, onStart binds the
 * service and registers three broadcast receivers, and onStop saves the playlist, unbinds and
 * unregisters them. The receivers and the click and menu handlers all work on the shared fields
 * curPlaylist and audioService, while the track info fields carry the track info dialog across
 * recreation. Shuffle and repeat choices are written to shared preferences, and the repeat mode is
 * also kept in a static field that newly loaded playlists take.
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
 * Acts as the click listener for the transport buttons and the shuffle and repeat indicators, and
 * hosts the list of playlist rows whose context menu offers per-track actions.
 */
public class Radio97028 extends SherlockListActivity implements View.OnClickListener {
    /**
     * The same file name goes with the LOAD, EXPAND and SAVE requests, so all three manager
     * actions work on one stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Radio97028_playlist.json";

    /**
     * These ids go to showDialog and are switched on in onCreateDialog and onPrepareDialog.
     * DIALOG_GETTING_TRACK_INFO is shown first, and preparing it starts the background load for
     * the track info.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * These are keys into the instance-state Bundle, written in onSaveInstanceState and read back
     * in onCreate, except LIST_STATE, which onRestoreInstanceState reads. PLAYLIST_MODE and
     * REPEAT_MODE are keys in the shared preferences file instead.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String CURRENT_YS = "TrackInfoScrollY";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String START_PROGRESS = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH = "NeedRefreshAction";
    private static final String IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATUS_TEXT = "StatusText";
    private static final String LIST_STATE = "listState";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";
    /**
     * The value -1 serves as the unset rotation, as the unresolved themeIndex, and as the
     * ViewStub's inflated id in onCreate.
     */
    private static final int UNKNOWN_ROTATION = -1;

    /**
     * These static fields are shared by every instance and outlive a recreated activity in the
     * same process. currentRepeatMode is what getRepeatMode returns to the playlist receiver when
     * it applies a repeat mode to a loaded playlist.
     */
    private static boolean initialized = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
    private static RepeatMode currentRepeatMode = RepeatMode.OFF;

    /**
     * Each receiver field is non-null exactly while that receiver is registered. onStart creates
     * and registers only when the field is null, and onStop unregisters and nulls it, so
     * registrations stay paired.
     */
    private PlaylistManagerReceiver playlistReceiver;
    private CacheRefreshTask trackInfoTask;
    private View trackInfoView;
    /**
     * These values fill DIALOG_TRACK_INFO and are saved in the Bundle so the dialog shows the same
     * text after recreation. They are package-private, so other classes in the package can read
     * and set them.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * This is the item whose info is being fetched. When it is non-null at save time it goes into
     * the Bundle, and onCreate then treats a fetch as under way.
     */
    AudioItem trackItem;
    /**
     * This is the running track info load task started in onPrepareDialog. onDestroy cancels it.
     */
    TrackInfoTask currentTask;
    /**
     * When this is true the playlist comes from the playlist manager, which expands the track
     * resources or loads the saved file. When it is false, onCreate builds the playlist directly.
     */
    private boolean playlistExpandable;
    /**
     * This is true only for a fresh start with no saved Bundle. refreshList uses it once to start
     * track 0 and then clears it, so a recreated activity does not restart playback.
     */
    boolean pendingRefresh;
    private boolean retainingInstance;
    /**
     * This holds the list's scroll state from the Bundle until onResume applies it and clears it.
     */
    private Parcelable savedListState;
    /**
     * A spinner can be requested before the options menu exists. progressPending records such a
     * request, and onCreateOptionsMenu applies it once refreshMenuItem is found.
     */
    private MenuItem refreshMenuItem;
    private boolean progressPending;
    /**
     * This decides whether the refresh item stays in the options menu. It follows
     * playlistExpandable.
     */
    private boolean refreshNeeded;
    boolean showingTrackInfo;
    /**
     * This is added to a list row position to get the playlist index, and subtracted on the way
     * back in goto_current_track.
     */
    private int listOffset;
    Playlist curPlaylist;
    PendingRequest backgroundTask;
    /**
     * The view fields are looked up lazily. Setters call findViewById when a field is null, and
     * onStop nulls trackTitleView and seekBar so they are fetched again on the next use.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * This is the last title text set through setTrackTitle. It is saved in the Bundle and shown
     * again in onCreate.
     */
    String statusText;
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    boolean cacheBound;
    AudioCacheService cacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * The value -1 means the theme is not resolved yet. onCreate asks ActionBarHelper for it once.
     */
    int themeIndex = -1;
    private PlaybackSource sourceMode = PlaybackSource.STREAM;
    /**
     * One toast is reused, so each new shuffle or repeat message replaces the text of the same
     * toast.
     */
    private Toast emptyToast = null;
    /**
     * onStart binds only when neither connected nor bindRequested is set, which stops a second
     * bindService while the first connection is pending. onStop unbinds when either is set and
     * clears both.
     */
    boolean connected = false;
    private boolean bindRequested = false;
    /**
     * These flags gate which context menu entries onCreateContextMenu adds and which groups
     * onContextItemSelected acts on. As initialised, only sharing is on and the share action
     * provider is off.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    boolean pendingBind = false;

    /**
     * The Handler is created while the activity is constructed on the main thread, so its
     * runnables run on the UI thread. onPrepareDialog uses it to defer track-info results until
     * after the dialog is prepared.
     */
    private final Handler mainHandler = new Handler();

    /**
     * onCreate fills this in from the default display's rotation.
     */
    private int rotation = UNKNOWN_ROTATION;

    private ServiceConnection audioConnection = new AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);
    // blinks the time display while paused
    ProgressTimer controlsHider = new ProgressTimer(new BlinkRunnable(this));
    /**
     * refreshPlaybackUi posts this on the time view one second ahead while the service is playing.
     */
    Runnable timeUpdater = new ProgressUpdateRunnable(this);

    /**
     * Clearing the action view brings back the plain refresh icon. Clearing progressPending stops
     * a later onCreateOptionsMenu from showing the spinner again.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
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

    /**
     * The play branch hands curPlaylist to the service and starts it with the play action, the
     * playlist's current index (0 without a playlist) and player type 3. Previous and next go
     * through the service only when it is playing this playlist; otherwise only the local index
     * moves and the list redraws so the highlighted row follows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(curPlaylist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX",
                            curPlaylist != null ? curPlaylist.getCurrentIndex() : 0);
                    intent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (curPlaylist != null) {
                    curPlaylist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (curPlaylist != null) {
                    curPlaylist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between the two modes, and the toast tells the new state.
                if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a
                // toast at each step.
                RepeatMode repeatMode = getRepeatMode();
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
     * The menu group id picks the action: 1 to 3 are ringtone, notification and alarm sounds, 4 is
     * share, 6 is track info, 11 and 12 download with and without the autoplay extra, 13 cancels a
     * download, 14 and 15 play, 16 pauses, 17 stops, 18 resets progress and 19 deletes the cached
     * copy.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        // An item id of -1 carries no row, so it goes to the superclass.
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        // Menu item ids hold the list position of the selected row
        int position = listOffset + itemId;
        switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent intent;
                    if (curPlaylist != null) {
                        AudioItem selected = curPlaylist.getItem(position);
                        if (selected != null) {
                            String text = getNowPlayingText(selected);
                            // A result equal to the text for a null item means the item had
                            // neither a title nor a uri. In that case the station name is shared
                            // instead.
                            if (text.equals(getNowPlayingText(null))) {
                                text = getString(R.string.listening_to,
                                        ActionBarHelper.getStationName(this, themeIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                    .show();
                            intent = null;
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        intent = null;
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                if (curPlaylist != null) {
                    AudioItem selected = curPlaylist.getItem(position);
                    if (selected != null) {
                        trackItem = selected;
                        // Showing this dialog calls onPrepareDialog, which starts the load for
                        // trackItem.
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            case 11:
                if (curPlaylist != null) {
                    AudioItem selected = curPlaylist.getItem(position);
                    // Only cacheable items that are not live streams are downloaded. With a bound
                    // cache service the call goes straight to it and the break skips the intent;
                    // otherwise a DOWNLOAD intent starts AudioCacheService with the uri and the
                    // autoplay flag.
                    if (selected != null && selected.isCacheable() && !selected.getSource().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(selected.getUri(), false, true);
                            break;
                        }
                        Intent intent = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", selected.getUri());
                        intent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", true);
                        startService(intent);
                    }
                }
                break;
            case 12:
                if (curPlaylist != null) {
                    AudioItem selected = curPlaylist.getItem(position);
                    // This is the same as group 11 but with autoplay off, both in the direct call
                    // and in the AUTOPLAY extra.
                    if (selected != null && selected.isCacheable() && !selected.getSource().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(selected.getUri(), false, false);
                            break;
                        }
                        Intent intent = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", selected.getUri());
                        intent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
                break;
            case 13:
                // Cancelling needs a bound cache service, because no intent path exists for it
                // here.
                if (curPlaylist != null && cacheService != null) {
                    AudioItem selected = curPlaylist.getItem(position);
                    if (selected != null) {
                        cacheService.cancelDownload(selected.getUri());
                    }
                }
                break;
            case 14:
                playTrack(position);
                break;
            case 15:
                playTrack(position);
                break;
            case 16:
                // Pausing applies only when the service holds this playlist and the row is its
                // current track. Auto-resume is turned off first so the pause sticks.
                if (audioService != null && curPlaylist != null
                        && curPlaylist.isSameAs(audioService.getPlaylist()) && curPlaylist.isCurrentIndex(position)) {
                    audioService.updatePlaylist();
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                if (audioService != null && curPlaylist != null
                        && curPlaylist.isSameAs(audioService.getPlaylist()) && curPlaylist.isCurrentIndex(position)) {
                    audioService.updatePlaylist();
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case 18:
                // Group 18 resets the stored play progress of the row to 0. If the row is the
                // track now playing, the player is released first. The adapter is redrawn only
                // when something changed, which needs a bound cache service for the progress
                // reset.
                if (audioService != null && curPlaylist != null) {
                    boolean changed;
                    if (curPlaylist.isSameAs(audioService.getPlaylist()) && curPlaylist.isCurrentIndex(position)) {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);
                        audioService.releasePlayer();
                        if (cacheService != null) {
                            cacheService.setProgress(curPlaylist.getItemUri(position), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(curPlaylist.getItemUri(position), 0);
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
                if (curPlaylist != null) {
                    AudioItem selected = curPlaylist.getItem(position);
                    if (selected != null) {
                        // With a bound cache service the item is deleted directly. Otherwise a
                        // DELETE intent starts AudioCacheService with the item's uri.
                        if (cacheService != null) {
                            cacheService.deleteItem(selected.getUri());
                            break;
                        }
                        Intent intent = new Intent("com.galravik.usascannerradio.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", selected.getUri());
                        startService(intent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * onCreate restores the repeat mode, inflates the controls, themes the action bar, restores
     * the saved track info and status, and then picks the playlist path: load or expand through
     * the manager, or build from resources and fill the list right away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // valueOf throws IllegalArgumentException when the stored name matches no RepeatMode
        // constant. With nothing stored, it falls back to OFF.
        currentRepeatMode = RepeatMode.valueOf(getSharedPreferences("com.galravik.usascannerradio.AudioActivity",
                MODE_PRIVATE).getString(REPEAT_MODE, RepeatMode.OFF.name()));

        setContentView(R.layout.audio_list);

        // The controls stub is replaced by the radio_controls layout. Its track title gets the
        // parsed #bebebe colour, and if parsing throws the colour from the layout stays.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // Here -1 equals View.NO_ID, so the inflated root keeps whatever id radio_controls
            // gives it instead of taking a new one.
            stub.setInflatedId(UNKNOWN_ROTATION);
            View controls = stub.inflate();
            if (controls != null) {
                TextView tv = (TextView)controls.findViewById(R.id.track_title);
                if (tv != null) {
                    try { tv.setTextColor(ColorParser.parse("#bebebe")); }
                    catch (IllegalArgumentException ignore) { }
                }
            }
            else {
                stub.setVisibility(View.GONE);
            }
        }

        playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // The theme is resolved only while themeIndex still holds -1.
        if (themeIndex == UNKNOWN_ROTATION) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        // Register Context Menu
        ListView listView = getListView();
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // In the ARGB value 0x7F333333, the alpha 0x7F (127 of 255) makes the dark gray
            // 0x333333 about half transparent.
            frosting.setBackgroundColor(0x7F333333);
        }

        // showInfo becomes true when a track info fetch was in progress at save time. It is used
        // below to choose the load age.
        boolean showInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            trackItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (trackItem != null) {
                showInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(CURRENT_YS, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean(START_PROGRESS);
            refreshNeeded = savedInstanceState.getBoolean(NEED_REFRESH);
            playlistExpandable = savedInstanceState.getBoolean(IS_EXPANDABLE);
        }

        // Only a fresh start may auto-play the first track in refreshList.
        pendingRefresh = savedInstanceState == null;
        // When the manager is idle, expandability is decided from the track type and file arrays.
        // An expandable playlist is loaded with a maximum age of 0 when track info was involved,
        // and of 86,400,000 ms otherwise, which is 24 × 60 × 60 × 1000, one day.
        if (!Radio97028_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                Playlist.isExpandable(this,
                           R.array.Radio97028_track_types,
                           R.array.Radio97028_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                loadPlaylist(showingTrackInfo || showInfo ? 0 : 86400000L);
            } else {
                // A non-expandable playlist is built directly from the four resource arrays in the
                // fixed asset folder, with the current shuffle mode and repeat OFF, and is shown
                // at once.
                curPlaylist = new PlaylistBuilder(this).
                        setFolder("Radio97028/radio_playlist_468312_504518_97028").
                        setTracks(
                            this,
                            R.array.Radio97028_track_files,
                            R.array.Radio97028_track_titles,
                            R.array.Radio97028_track_descriptions,
                            R.array.Radio97028_track_types).
                        setSource(PlaylistSource.AUTOMATIC).
                        setShuffleMode(getPlaylistMode()).
                        setRepeatMode(RepeatMode.OFF).
                        setOwner(this.getClass().getName()).
                        build();
                refreshList(listView);
            }
        } else {
            // While the manager is busy, no new request is sent and its result arrives through
            // PlaylistManagerReceiver after onStart registers it. On a fresh start expandability
            // is worked out here so the refresh item is offered, and a running expansion shows the
            // spinner.
            if (savedInstanceState == null) {
                playlistExpandable =
                    Playlist.isExpandable(this,
                               R.array.Radio97028_track_types,
                               R.array.Radio97028_track_files);
                refreshNeeded = playlistExpandable;
            }
            if (Radio97028_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }

        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        StartupHelper.init(this);
        // The display rotation is read once, at creation.
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            if (display != null) {
                rotation = display.getRotation();
            }
        }
    }

    /**
     * Entries are added with the action as the group id and the raw row position as the item id,
     * and onContextItemSelected adds listOffset back. Here only groups 6, 1, 2, 3 and 4 are
     * offered, track info only for a non-null item and the ringtone only on a device with a phone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The menu is registered only for the list view, so the info is an AdapterContextMenuInfo
        // carrying the row position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + listOffset;
        if ((curPlaylist != null) && curPlaylist.isValidIndex(position)) {
            AudioItem item = curPlaylist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhone()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The framework creates each dialog id once and keeps it, so onPrepareDialog refills the
     * content each time it is shown. The track info layout is kept in trackInfoView for that
     * refill and for saving the scroll position.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog;

        switch (dialogId) {
            case DIALOG_ABOUT:
                return DialogFactory.create(this);

            // The OK button and the cancel listener each get this activity so they can reset its
            // track info state when the dialog closes.
            case DIALOG_TRACK_INFO: {
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).
                    setTitle(R.string.track_info_dialog_title).setView(trackInfoView).
                    setPositiveButton(android.R.string.ok, new ClearFlagOnClickListener(this)).
                    setOnCancelListener(new ClearFlagOnCancelListener(this)).
                    create();
                }
                break;

            // The progress dialog is indeterminate because the fetch gives no progress. Cancelling
            // it hands control to CancelTaskOnCancelHandler with this activity.
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnCancelHandler(this));
                }
                break;

            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }

        return dialog;
    }

    /**
     * The radio menu is inflated before the default menu, so its items come first. The share item
     * stays only when the provider is enabled, and then its intent is built now, which fixes the
     * shared text to the track at menu creation time.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();

        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareProviderEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    // ShareActionProvider keeps its ranking of share targets in this history file.
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only for expandable playlists, and a spinner requested before
        // the menu existed is shown now.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Pending work and references are dropped when the activity is destroyed. The album art
     * drawables are cleared so the view no longer holds them.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        trackItem = null;
        audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The row position becomes a playlist index, and negative results are ignored.
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items left with handled false fall through to ActionBarHelper and then to the superclass.
     * Refresh saves the list position and asks the manager to expand again, and goto_current_track
     * scrolls to the current track's row or shows a toast when there is none.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(
                        audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                {
                    savePlaylistState();

                    expandPlaylist();
                    handled = true;
                    break;
                }
            case R.id.share:
                Intent shareAppIntent = createShareIntent();
                startActivity(shareAppIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (curPlaylist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (curPlaylist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (curPlaylist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                if (curPlaylist != null && curPlaylist.isValidIndex(curPlaylist.getCurrentIndex())) {
                    // The playlist index is turned back into a row position; for example, index 7
                    // with offset 0 selects row 7.
                    getListView().setSelection(curPlaylist.getCurrentIndex() - listOffset);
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

        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * The list position and playlist state are saved on every pause so that refreshList can
     * restore the scroll position later.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();
        savePlaylistState();
        retainingInstance = false;
    }

    /**
     * For the info dialog, each optional field (artist, album, year, shoutcast, description) shows
     * or hides its heading, divider line and text together; a null or empty value hides all three.
     * The title falls back to a "no title" string.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        if (dialogId == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = null;
                View artistLine = null;
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    artistLine = trackInfoView.findViewById(R.id.artist_line);
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    artistLine = trackInfoView.findViewById(R.id.artist_line);
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                View albumHeading = null;
                View albumLine = null;
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    albumLine = trackInfoView.findViewById(R.id.album_line);
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    albumLine = trackInfoView.findViewById(R.id.album_line);
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                View yearHeading = null;
                View yearLine = null;
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    yearLine = trackInfoView.findViewById(R.id.year_line);
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    yearLine = trackInfoView.findViewById(R.id.year_line);
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = null;
                View shoutcastLine = null;
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = null;
                View descriptionLine = null;
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // The scroll restore is posted to the scroll view so it runs after
                            // this call returns, once the newly shown text has been laid out and
                            // can be scrolled.
                            Runnable offsetTask = new ScrollToOffsetTask(this, sv);
                            sv.post(offsetTask);
                        }
                    }
                } else {
                    descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (dialogId == DIALOG_GETTING_TRACK_INFO) {
            // A live stream goes to StreamLoadTask by uri, a bundled asset to AssetLoadTask
            // through an asset file descriptor, and anything else to FileLoadTask by uri. Each
            // task reports to a callback that holds this activity and the item.
            AudioItem ti = trackItem;
            if (ti != null) {
                if (ti.getSource().isLiveStream()) {
                    trackItem = ti;
                    MetadataLoadedCallback callback = new MetadataLoadedCallback(this, ti);
                    StreamLoadTask task = new StreamLoadTask(callback);
                    currentTask = task;
                    task.execute(ti.getUri());
                } else {
                    trackItem = ti;
                    TrackInfoCallback callback = new TrackInfoCallback(this, ti);
                    if (ti.isAsset()) {
                        AssetLoadTask task = new AssetLoadTask(callback);
                        currentTask = task;
                        try {
                            // A non-empty playlist folder is prefixed, so folder "F" and uri
                            // "a.mp3" open "F/a.mp3". While curPlaylist is still loading, its fixed
                            // folder is used.
                            String assetPath = ti.getUri();
                            String folder = (curPlaylist != null) ? curPlaylist.getFolder()
                                    : "Radio97028/radio_playlist_468312_504518_97028";
                            if ((folder != null) && !"".equals(folder)) {
                                assetPath = folder + "/" + assetPath;
                            }
                            task.execute(getAssets().openFd(assetPath));
                        } catch (IOException e) {
                            e.printStackTrace();
                            currentTask = null;
                            trackItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new ShowTrackInfoRunnable(this, ti));
                            }
                        }
                    } else {
                        FileLoadTask task = new FileLoadTask(callback);
                        currentTask = task;
                        task.execute(ti.getUri());
                    }
                }
            } else {
                // With no item to fetch, the error runnable is posted so it runs after the
                // progress dialog is up.
                if (mainHandler != null) {
                    mainHandler.post(new TrackInfoErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A restarted activity with an expandable playlist follows the manager's status: EXPANDED
     * expands again, and SAVED reloads with a maximum age of one day. Any other status triggers no
     * request.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio97028_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The list state is held here because onResume applies it to the list.
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable(LIST_STATE);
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

    /**
     * This flag marks a configuration change in progress. onPause clears it again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * trackItem is written only when non-null, so its absence tells onCreate that no fetch was
     * running. The scroll offset is read from the live dialog only while the info dialog is
     * showing; otherwise no offset is written and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedListState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable(LIST_STATE, savedListState);

        if (trackItem != null) {
            savedInstanceState.putParcelable(GETTING_TRACK_INFO, trackItem);
        }
        savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View sv = trackInfoView.findViewById(R.id.scrollview);
                if (sv != null) {
                    trackInfoScrollY = sv.getScrollY();
                    savedInstanceState.putInt(CURRENT_YS, trackInfoScrollY);
                }
            }
        }
        savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        savedInstanceState.putBoolean(START_PROGRESS, progressPending);
        savedInstanceState.putBoolean(NEED_REFRESH, refreshNeeded);
        savedInstanceState.putBoolean(IS_EXPANDABLE, playlistExpandable);
        savedInstanceState.putString(STATUS_TEXT, statusText);
    }

    /**
     * On each start the theme and play mode are refreshed, the service is bound if not already
     * bound or pending, the three receivers are registered, and the controls are synced with the
     * service.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.refreshTheme(getSupportActionBar(), themeIndex);

        // Playback source from preferences
        sourceMode = PodcastPreferences.loadDefaultPlayMode(this);

        if (!connected) {
            if (!bindRequested) {
                bindRequested = true;
                // The bind intent carries the START action and player type 3, and BIND_AUTO_CREATE
                // creates the service if it is not running.
                Intent intent = new Intent("com.galravik.usascannerradio.audio.action.START", null, this,
                        AudioService.class);
                intent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (audioServiceReceiver == null) {
            // Set up an intent filter to handle status change notifications from the audio service
            IntentFilter iFilter = new IntentFilter("com.galravik.usascannerradio.broadcast.STATE_CHANGED");
            iFilter.addAction("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED");
            iFilter.addAction("com.galravik.usascannerradio.broadcast.POSITION_CHANGED");
            iFilter.addAction("com.galravik.usascannerradio.broadcast.TRACK_CHANGED");
            iFilter.addAction("com.galravik.usascannerradio.broadcast.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Receiver for listening to Audio Service
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, iFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter iFilter = new IntentFilter("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET");
            iFilter.addAction("com.galravik.usascannerradio.SetRingtoneService.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Receiver for listening to the ringtone service
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, iFilter);
            }
        }

        if (playlistReceiver == null) {
            // Filter to receive notification when playlist is loaded
            IntentFilter plFilter = new IntentFilter(
                    "com.galravik.usascannerradio.Radio97028.PlaylistManager.broadcast.PLAYLIST_LOADED");
            // Filter to receive notification when playlist manager encounters an error
            plFilter.addAction("com.galravik.usascannerradio.Radio97028.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            plFilter.addAction("com.galravik.usascannerradio.Radio97028.PlaylistManager.broadcast.PLAYLIST_SAVED");
            plFilter.addAction("com.galravik.usascannerradio.Radio97028.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            plFilter.addAction("com.galravik.usascannerradio.Radio97028.PlaylistManager.broadcast.ERROR");
            plFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Create receiver to handle playlist notifications
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, plFilter);
            }
        }
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding, so two writes of the same file do not overlap.
        if (playlistExpandable) {
            if (!Radio97028_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Only a connected or requested binding is unbound. Unbinding a connection that was never
        // bound throws IllegalArgumentException.
        if (connected || bindRequested) {
            unbindService(audioConnection);
            connected = false;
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

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The dropped views are looked up again on next use. Hiding the spinner also clears any
        // pending spinner request.
        trackTitleView = null;
        seekBar = null;
        hideProgressIndicator();

        ActivityTracker.onStop(this);
    }

    /**
     * The UI is synced only when the service plays this playlist. The title is set only when
     * trackTitleView is null, which is the case after playTrack or onStop. A position of -1 shows
     * 0:00, and while the service is playing the time updater is scheduled one second ahead.
     */
    final void refreshPlaybackUi() {
        if (audioService != null) {
            if (isPlayingPlaylist()) {
                boolean update = audioService.hasCurrentTrack();
                // update the track title
                if (update) {
                    // set the track title
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        // update the time display
                        setTimeText(TimeFormatter.format(pos));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        if (timeCurrentView != null) {
                            // repost a little in the future
                            timeCurrentView.postDelayed(timeUpdater, 1000L);
                        }
                    }
                } else {
                    setTimeText("0:00");
                }

                // set the play/pause buttons to match the state
                boolean playing = audioService.isPlaying();
                updatePlayPauseButtons(playing);
            }
        }
    }

    /**
     * The mode goes to both the local playlist and the service's playlist, which may be the same
     * object, and is stored under PLAYLIST_MODE. commit writes the preference synchronously. A
     * null or empty status shows no toast.
     */
    private void setPlaylistMode(ShuffleMode plMode, String status) {
        if (curPlaylist != null) {
            curPlaylist.setShuffleMode(plMode);
        }

        Playlist nowPlaying = (audioService != null) ? audioService.getPlaylist() : null;
        if (nowPlaying != null) {
            nowPlaying.setShuffleMode(plMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.galravik.usascannerradio.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, plMode.name());
                editor.commit();
            }
        }

        if (status != null && status.length() > 0) {
            showToast(status);
        }
    }

    private void setRepeatMode(RepeatMode rptMode, String status) {
        // The static field is set first, because the playlist receiver applies it to every
        // playlist it loads afterwards. The name stored under REPEAT_MODE is what onCreate reads
        // on the next creation.
        currentRepeatMode = rptMode;
        if (audioService != null) {
            audioService.setRepeatMode(rptMode);
        }

        if (curPlaylist != null) {
            curPlaylist.setRepeatMode(rptMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.galravik.usascannerradio.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, rptMode.name());
                editor.commit();
            }
        }

        if (status != null && status.length() > 0) {
            showToast(status);
        }
    }

    // Repeat mode applied to playlists loaded by the playlist manager
    static RepeatMode getRepeatMode() {
        return currentRepeatMode;
    }

    /**
     * An empty or null text shows nothing. Otherwise the one reused toast gets the new text.
     */
    private void showToast(String text) {
        if ((text != null) && (text.length() > 0)) {
            if (emptyToast == null) {
                emptyToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (emptyToast != null) {
                emptyToast.setText(text);
                emptyToast.show();
            }
        }
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Pause is shown only when the service is playing this playlist; in every other case the
        // play button is shown, for example while a different playlist plays.
        boolean update = playing && isPlayingPlaylist();
        if (update) {
            if (playButton == null) {
                playButton = (ImageButton)findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setVisibility(View.GONE);
            }
            if (pauseButton == null) {
                pauseButton = (ImageButton)findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (playButton == null) {
                playButton = (ImageButton)findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
            if (pauseButton == null) {
                pauseButton = (ImageButton)findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The index selects both the playlist's current track and the adapter item, and a null item
     * sends nothing. The service gets this playlist with auto-resume off and a play intent
     * carrying the index. Clearing trackTitleView makes refreshPlaybackUi write the new title.
     * Without a connection the same intent is used to bind, and the UI syncs once connected.
     */
    void playTrack(int position) {
        if (curPlaylist != null) {
            curPlaylist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(curPlaylist);
                audioService.updatePlaylist();
                audioService.setAutoResume(false);
                Intent playIntent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                playIntent.
                    putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX", position);
                startService(playIntent);
                trackTitleView = null;
                if (!connected) {
                    bindRequested = true;
                    bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackUi();
                }
            }
        }
    }

    /**
     * This returns true only when both the service and curPlaylist exist and the service's
     * playlist isSameAs curPlaylist. The receivers and the controls use it to ignore playback of
     * other playlists.
     */
    final boolean isPlayingPlaylist() {
        boolean isPlaying = false;
        if (audioService != null) {
            if (curPlaylist != null) {
                isPlaying =
                    curPlaylist.isSameAs(audioService.getPlaylist());
            }
        }
        return isPlaying;
    }

    /**
     * A missing TelephonyManager counts as having a phone. Otherwise PHONE_TYPE_NONE, as on
     * devices without telephony, counts as no phone.
     */
    private boolean hasPhone() {
        TelephonyManager telephonyManager =
            (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return true;
        }
        int phoneType = telephonyManager.getPhoneType();
        return (phoneType != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * The time view is fetched lazily, and a missing view makes this a no-op.
     */
    void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView =
                (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * The first visible row and its top pixel offset are saved. For example, row 12 scrolled 30 px
     * up saves listIndex 12 and listTop -30, which refreshList restores with setSelectionFromTop.
     * getPreferences uses a file private to this activity class.
     */
    private void savePlaylistState() {
        int pos = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int offset = (v == null) ? 0 : v.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", pos);
                editor.putInt("listTop", offset);
                if (curPlaylist != null) {
                    editor.putString("playerState", curPlaylist.getPlayerState()
                        .name());
                    editor.putInt("currentTrack", curPlaylist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Returns the display name for the given ringtone type.
     *
     * @param ringtoneType a RingtoneManager constant
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneName = null;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneName = getString(R.string.alarm_sound);
                break;
            default:
                // Only the three RingtoneManager types have names, and anything else throws.
                // setAsRingtone passes the type that onContextItemSelected chose from the menu
                // group.
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneName;
    }

    private void setTrackTitle(String title) {
        // statusText is updated even when the title view is missing, so the saved state still
        // carries the text.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Setting a sound needs mounted external storage and a valid index. Live streams are refused,
     * and so is the ringtone type on a device without a phone. Otherwise SetRingtoneService gets
     * the item, the playlist folder and the type, and reports back through SetRingtoneReceiver.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (curPlaylist != null) {
                AudioItem item;
                if (curPlaylist.isValidIndex(position)) {
                    item = curPlaylist.getItem(position);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_FOLDER",
                                curPlaylist.getFolder());
                        intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The manager loads the saved file and answers with PLAYLIST_LOADED, or with
     * PLAYLIST_NOT_LOADED, which makes the receiver expand the playlist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.galravik.usascannerradio.Radio97028.PlaylistManager.action.LOAD",
                null, this, Radio97028_PlaylistManager.class);
        intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The first call creates the adapter and later calls swap its playlist, then the scroll
     * position saved by savePlaylistState is restored. On a fresh start the first track plays
     * once.
     */
    private void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, curPlaylist, R.layout.audio_list_row_radio97028));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(curPlaylist);
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // On first start, play the first track unless the service is busy with this playlist
            if (pendingRefresh && curPlaylist != null && audioService != null) {
                boolean samePlaylist = curPlaylist.isSameAs(audioService.getPlaylist());
                // && binds tighter than ||, so track 0 plays when the service is idle, or when it
                // is stopped on a different playlist. For example, a service stopped on this same
                // playlist does not auto-play. Without a service pendingRefresh stays set for a
                // later call.
                if (audioService.isIdle() || audioService.isStopped() && !samePlaylist) {
                    playTrack(0);
                }
                pendingRefresh = false;
            }
        }
    }

    /**
     * This needs a bound cache service and a non-empty uri, and then checks whether a file exists
     * at the path the service gives for that uri.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the current track selected.
     */
    private void syncServicePlaylist(Playlist playlist) {
        // If the service's playlist is another instance and not isSameAs the new one, the service
        // keeps its own and nothing is handed over. Otherwise the old current index is reused when
        // it still points at the service's current item, or else the item is searched in the new
        // playlist, first as an object and then by uri. For example, old index -1 and the item
        // found at 5 makes 5 current.
        if (audioService != null && playlist != null) {
            Playlist nowPlaying = audioService.getPlaylist();
            if (nowPlaying != null) {
                Playlist.checkState();
                if (!nowPlaying.isSameInstance((Object) curPlaylist)) {
                    if (!nowPlaying.isSameAs(playlist)) {
                        return;
                    }
                    int index = nowPlaying.getCurrentIndex();
                    if (index == -1
                            || !AudioItem.isSame(nowPlaying.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes the service's player state before it replaces the
                // service's playlist.
                playlist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Stopping the blink also forces the time view visible, so it cannot stay hidden in the middle
     * of a blink.
     */
    private void stopBlinking() {
        if (controlsHider != null && timeCurrentView != null) {
            controlsHider.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startBlinking() {
        if (controlsHider != null) {
            controlsHider.start();
        }
    }

    /**
     * The seek bar goes back to 0 and the time text to 0:00, as on a stop.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Requests the playlist manager to expand the playlist from the track resources.
     */
    final void expandPlaylist() {
        // The playlist is built without tracks, carrying only the folder and the modes, and set as
        // the manager's current playlist. The EXPAND request then carries the four resource array
        // ids, the file name and a flag to save after expanding. The result arrives as
        // PLAYLIST_EXPANDED or ERROR, and either one hides the spinner.
        Intent intent = new Intent("com.galravik.usascannerradio.Radio97028.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio97028_PlaylistManager.class);
        Playlist pl = new PlaylistBuilder(this).
                setFolder("Radio97028/radio_playlist_468312_504518_97028").
                setSource(PlaylistSource.AUTOMATIC).
                setShuffleMode(getPlaylistMode()).
                setRepeatMode(RepeatMode.OFF).
                setOwner(this.getClass().getName()).
                build();
        if (pl != null) {
            Radio97028_PlaylistManager.setCurrentPlaylist(pl);
            intent.
                putExtra(
                    "com.galravik.usascannerradio.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio97028_track_files).
                putExtra(
                    "com.galravik.usascannerradio.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio97028_track_titles).
                putExtra(
                    "com.galravik.usascannerradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio97028_track_descriptions).
                putExtra(
                    "com.galravik.usascannerradio.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio97028_track_types).
                putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME).
                putExtra("com.galravik.usascannerradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showProgressIndicator();
        } else {
            // When no playlist can be built, the list is refreshed with the playlist it already
            // has.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The mode is taken from the local playlist first, then from the service, and is SEQUENTIAL
     * when neither exists.
     */
    final ShuffleMode getPlaylistMode() {
        ShuffleMode plMode = null;

        if (plMode == null) {
            if (curPlaylist != null) {
                plMode = curPlaylist.getShuffleMode();
            } else if (audioService != null) {
                plMode = audioService.getShuffleMode();
            } else {
                plMode = ShuffleMode.SEQUENTIAL;
            }
        }

        return plMode;
    }

    /**
     * With a current service track, the text is "listening to" plus its now-playing text, unless
     * that is empty or the no-track string; a link item adds its uri after a space. Without one,
     * the local current item's text is used. The station name replaces a text equal to the
     * null-item text.
     */
    private Intent createShareIntent() {
        String toastText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String track = audioService.getNowPlayingText();
            if ((track != null) && (track.length() > 0)
                    && !track.equals(getString(R.string.no_track))) {
                toastText = getString(R.string.listening_to, track);
            }
            AudioItem parent = audioService.getCurrentItem();
            if (parent != null && parent.isLink()) {
                if (toastText.length() > 0) {
                    toastText += " ";
                }
                toastText += parent.getUri();
            }
        } else if ((curPlaylist != null) && (curPlaylist.getCurrentIndex() != -1)) {
            toastText = getNowPlayingText(curPlaylist.getCurrentItem());
        }
        if (toastText.equals(getNowPlayingText(null))) {
            toastText = getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeIndex));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, toastText);
        return intent;
    }

    /**
     * For example, title T, album A, artist R and year Y give "T (A, R, Y)", while title T with
     * only artist R gives "T (R)". A link adds its uri after a space. An item without a title
     * gives its uri, and a null item gives an empty string. The result is wrapped in the
     * listening_to format.
     */
    private String getNowPlayingText(AudioItem item) {
        String nowPlayingText = "";

        if (item != null) {
            nowPlayingText = item.getTitle();
            if ((nowPlayingText != null) && (nowPlayingText.length() > 0)) {
                String albumName = item.getAlbum();
                String artistName = item.getArtist();
                String composerName = item.getYear();

                boolean hasAlbum = ((albumName != null) && (albumName.length() > 0));
                boolean hasArtist = ((artistName != null) && (artistName.length() > 0));
                boolean hasComposer = ((composerName != null) && (composerName.length() > 0));

                if (hasAlbum || hasArtist || hasComposer) {
                    nowPlayingText += " (";
                    if (hasAlbum) {
                        nowPlayingText += albumName;
                        if (hasArtist) {
                            nowPlayingText += ", " + artistName;
                        }
                        if (hasComposer) {
                            nowPlayingText += ", " + composerName;
                        }
                    } else if (hasArtist) {
                        nowPlayingText += artistName;
                        if (hasComposer) {
                            nowPlayingText += ", " + composerName;
                        }
                    } else if (hasComposer) {
                        nowPlayingText += composerName;
                    }
                    nowPlayingText += ")";
                }
                if (item.isLink()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.getUri();
                }
            } else {
                String trackPath = item.getUri();
                if ((trackPath != null) && (trackPath.length() > 0)) {
                    nowPlayingText = item.getUri();
                } else {
                    nowPlayingText = "";
                }
            }
        }

        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * When the refresh item exists the spinner layout replaces its icon at once. Otherwise the
     * request is remembered for onCreateOptionsMenu.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * curPlaylist is set as the manager's current playlist before the SAVE request, so the manager
     * writes this instance to the shared file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.galravik.usascannerradio.Radio97028.PlaylistManager.action.SAVE", null, this,
                Radio97028_PlaylistManager.class);
        intent.
            putExtra(
                "com.galravik.usascannerradio.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        Radio97028_PlaylistManager.setCurrentPlaylist(curPlaylist);
        startService(intent);
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio97028 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Radio97028 activity;

        public AudioServiceReceiver(Radio97028 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast is ignored unless the service plays this playlist. After any state
            // change the adapter redraws so that the row markers follow the new state.
            String action = intent.getAction();
            if (activity.isPlayingPlaylist()) {
                if ("com.galravik.usascannerradio.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName =
                        intent.getStringExtra(
                            "com.galravik.usascannerradio.extra.STATE");
                    // valueOf throws when the STATE extra is missing or names no PlayerState.
                    switch (PlayerState.valueOf(stateName)) {
                        // Preparing shows the new title and the pause button, and resets the seek
                        // bar and the time to zero.
                        case Preparing: {
                            AudioService service = activity.audioService;
                            if (service != null) {
                                activity.setTrackTitle(service.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            activity.stopBlinking();
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setTimeText("0:00");
                            }
                            break;
                        case Stopped: {
                            activity.resetSeekBar();
                            activity.updatePlayPauseButtons(false);
                            activity.stopBlinking();
                            // On stop the title is blanked unless it already shows the no-track
                            // text.
                            if ((activity.statusText != null) &&
                                (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                                activity.setTrackTitle("");
                            }
                            }
                            break;
                        // Playing resyncs the controls, which also schedules the time updater
                        // again.
                        case Playing: {
                            activity.refreshPlaybackUi();
                            activity.updatePlayPauseButtons(true);
                            activity.stopBlinking();
                            }
                            break;
                        case Paused: {
                            activity.updatePlayPauseButtons(false);
                            activity.startBlinking();
                            }
                            break;
                        default:
                            break;
                    }
                    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.galravik.usascannerradio.broadcast.POSITION_CHANGED".equals(action)) {
                    // The seek position sets the seek bar when one is cached and always updates
                    // the time text.
                    if (activity.seekBar != null) {
                        int pos = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(pos);
                        activity.setTimeText(TimeFormatter.format(pos));
                    } else {
                        int pos = intent.getIntExtra("com.galravik.usascannerradio.extra.SEEK_POSITION", 0);
                        activity.setTimeText(TimeFormatter.format(pos));
                    }
                } else if ("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String statusText = intent.getStringExtra(
                            "com.galravik.usascannerradio.extra.NOW_PLAYING_TEXT");
                    // An empty text becomes the no-track string. A non-empty text is blanked when
                    // the service is stopped and the title does not already show the no-track
                    // text.
                    if ((statusText == null) || (statusText.length() == 0)) {
                        statusText = activity.getString(R.string.no_track);
                    } else {
                        if (activity.audioService != null) {
                            if (activity.audioService.getState() == PlayerState.Stopped) {
                                if (activity.statusText != null) {
                                    if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                        statusText = "";
                                    }
                                }
                            }
                        }
                    }
                    activity.setTrackTitle(statusText);
                } else if ("com.galravik.usascannerradio.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.galravik.usascannerradio.broadcast.ERROR".equals(action)) {
                    // An error message replaces the title, and a missing message leaves the title
                    // unchanged.
                    String errorMessage = intent.getStringExtra(
                            "com.galravik.usascannerradio.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Receives notification from Radio97028_PlaylistManager.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio97028 activity;

        public PlaylistManagerReceiver(Radio97028 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // wasPlaying is computed before curPlaylist is replaced. It is true when the service
            // has no playlist or has one that isSameAs the old curPlaylist. The loaded playlist
            // takes the static repeat mode and the old playlist's shuffle mode.
            String action = intent.getAction();

            if ("com.galravik.usascannerradio.Radio97028.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                boolean wasPlaying = (activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) ||
                     activity.audioService.
                         getPlaylist().isSameAs(activity.curPlaylist));
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = activity.getPlaylistMode();
                Playlist loadedPl = Radio97028_PlaylistManager.getCurrentPlaylist();
                if (loadedPl != null) {
                    activity.curPlaylist = loadedPl;
                    activity.curPlaylist.setRepeatMode(repeatMode);
                    activity.curPlaylist.setShuffleMode(shuffleMode);
                    activity.syncServicePlaylist(activity.curPlaylist);
                    activity.refreshList(activity.getListView());
                    // A newly loaded playlist is saved again right away. For an expanded one, the
                    // SAVE_AFTER_EXPANDING flag asks the manager to save it.
                    activity.savePlaylist();
                    if (wasPlaying) {
                        activity.audioService.setPlaylist(activity.curPlaylist);
                        activity.audioService.updatePlaylist();
                    }
                    activity.refreshPlaybackUi();
                    // if we are paused, then start the blinking countdown
                    if ((activity.audioService != null) && activity.isPlayingPlaylist()
                            && activity.audioService.getState() == PlayerState.Paused) {
                        activity.startBlinking();
                    }
                }
            } else if ("com.galravik.usascannerradio.Radio97028.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // When no saved playlist could be loaded, it is expanded from the resources
                // instead.
                activity.expandPlaylist();
            } else if ("com.galravik.usascannerradio.Radio97028.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean wasPlaying = (activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) ||
                     activity.audioService.
                         getPlaylist().isSameAs(activity.curPlaylist));
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = activity.getPlaylistMode();
                Playlist loadedPl = Radio97028_PlaylistManager.getCurrentPlaylist();
                if (loadedPl != null) {
                    activity.curPlaylist = loadedPl;
                    activity.curPlaylist.setRepeatMode(repeatMode);
                    activity.curPlaylist.setShuffleMode(shuffleMode);
                    activity.syncServicePlaylist(activity.curPlaylist);
                    activity.refreshList(activity.getListView());
                    if (wasPlaying) {
                        activity.audioService.setPlaylist(activity.curPlaylist);
                        activity.audioService.updatePlaylist();
                    }
                }
                // The spinner is hidden even when no expanded playlist came back.
                activity.hideProgressIndicator();
            } else if ("com.galravik.usascannerradio.Radio97028.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.galravik.usascannerradio.Radio97028.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusStr =
                    intent.getStringExtra(
                        "com.galravik.usascannerradio.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    // valueOf throws for a status name that no PlaylistStatus constant matches.
                    // Only ERROR_EXPANDING has an effect: it hides the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.hideProgressIndicator();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Receives notification from SetRingtoneService of ringtone set or error.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio97028 activity;

        public SetRingtoneReceiver(Radio97028 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.galravik.usascannerradio.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    static boolean showsTime() { return true; }
    static boolean showsCacheStatus() { return false; }
    /**
     * Each clear helper resets one field of the given activity and returns that field's reset
     * value (false, null or 0), so a caller can reset and use the value in one expression.
     */
    static boolean clearInitialLoad(Radio97028 r) { r.pendingRefresh = false; return false; }
    static PendingRequest clearPendingRequest(Radio97028 r) { r.backgroundTask = null; return null; }
    static AudioItem clearTrackInfoItem(Radio97028 r) { r.trackItem = null; return null; }
    static TrackInfoTask clearInfoTask(Radio97028 r) { r.currentTask = null; return null; }
    static int clearTrackInfoScrollY(Radio97028 r) { r.trackInfoScrollY = 0; return 0; }
}
