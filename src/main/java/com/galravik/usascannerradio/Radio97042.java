/*
 * Shows one station's track list and drives playback through a bound AudioService. onCreate gets
 * the playlist in one of two ways: it builds it from resource arrays, or it asks
 * Radio97042_PlaylistManager to load, expand or save a JSON copy, with results coming back as
 * broadcasts. onStart registers the receivers for those broadcasts and onStop removes them. Taps
 * and context-menu choices become intents to the audio, cache and ringtone services, and
 * updateProgress copies the service's title, position and play state into the controls. Dialog 3
 * starts a track-info lookup, dialog 2 displays the gathered fields, and those fields survive
 * recreation through the saved-instance bundle.
 */
package com.galravik.usascannerradio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

public class Radio97042 extends SherlockListActivity implements View.OnClickListener {
    private static boolean firstRun = true;
    /**
     * Shared by all instances; onCreate uses it only to look up the button_grid resource for the
     * action bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    private PlaylistManagerReceiver97042 playlistManagerReceiver;
    private CacheSyncTask97042 playlistTask;
    /**
     * Inflated once when dialog 2 is created. onPrepareDialog fills its sections and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track-info text. It is saved under TrackInfoScrollY only while the
     * dialog shows, and onCreate restores it with 0 as the default.
     */
    int trackInfoScrollY;
    /**
     * Texts for dialog 2. Each null or empty one hides its whole section, and all six are written
     * to and read from the saved-instance bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched. It must be set before dialog 3 is shown, and it is
     * saved under GettingTrackInfo so a recreated activity knows a lookup was under way.
     */
    AudioItem trackInfoItem;
    /**
     * The lookup currently running for dialog 3. onDestroy cancels it with interruption.
     */
    TrackInfoTask loadTask;
    /**
     * True when the track resources can be expanded. The playlist then comes from the playlist
     * manager service and is saved on stop instead of being built in place.
     */
    private boolean playlistExpandable;
    /**
     * Set only on a fresh start, so refreshListView may auto-play track 0 once before clearing it.
     */
    boolean initialLoad;
    private boolean configChanging;
    /**
     * List scroll state held between onRestoreInstanceState and onResume, which applies it once
     * and clears it.
     */
    private Parcelable listState;
    /**
     * Refresh action whose view showProgress swaps for a spinner. It is null whenever the menu was
     * built without a refresh item.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the menu existed; onCreateOptionsMenu starts the
     * spinner when it finally gets the item.
     */
    private boolean progressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It follows playlistExpandable on
     * a fresh start.
     */
    private boolean needRefreshAction;
    /**
     * True while dialog 2 holds valid content. It is saved as ShowingTrackInfo and gates both
     * filling the dialog and saving its scroll.
     */
    boolean showingTrackInfo;
    /**
     * Offset added to list positions to get playlist indexes and subtracted on the way back. Every
     * shown conversion uses it in that direction.
     */
    private int listOffset;
    Playlist playlist;
    PendingRequest bgTask;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text handed to setTrackTitle. It is kept even without a title view so
     * onSaveInstanceState can store it and onCreate can put it back.
     */
    String statusText;
    /**
     * Null until the service connection supplies it, and again after onDestroy. Most playback
     * controls do nothing while it is null.
     */
    AudioService audioService;
    private AudioServiceReceiver97042 audioServiceReceiver;
    boolean cacheReady;
    /**
     * When null, cache actions fall back to startService intents; cancel and the isCached check do
     * nothing.
     */
    AudioCacheService audioCacheService;
    private SetRingtoneReceiver97042 setRingtoneReceiver;
    /**
     * -1 until onCreate fills it from ActionBarHelper.getThemeId. It then selects the action
     * bar style and the station name used in share text.
     */
    int playingIndex;
    private PlaybackSource playlistMode;
    /**
     * One toast is reused, so a quick second mode change replaces the message on screen instead of
     * queuing another.
     */
    private Toast toast;
    /**
     * serviceBindRequested marks a bind in flight. It stops onStart and playTrack from binding
     * twice, and onStop unbinds when either flag is set, then clears both.
     */
    boolean serviceBound;
    private boolean serviceBindRequested;
    /**
     * Feature switches fixed by the constructor: only the context-menu share entry is on. The
     * ringtone, notification, alarm and share-provider paths stay inactive unless these change.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareProviderEnabled;
    boolean pendingRefresh;
    /**
     * Created with the activity, so posted track-info fallback tasks run on the thread that built
     * it.
     */
    private final Handler uiHandler;
    private int screenRotation;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;
    /**
     * Timer built around BlinkVisibilityTask97042. startTimeBlinking starts it and skips a null
     * timer.
     */
    ProgressTimer nowPlayingUpdater;
    /**
     * updateProgress posts this again 1000 ms later each time it runs while audio is playing.
     */
    Runnable updateTimeTask;

    public Radio97042() {
        playingIndex = -1;
        playlistMode = PlaybackSource.STREAM;
        toast = null;
        serviceBound = false;
        serviceBindRequested = false;
        ringtoneEnabled = false;
        notificationEnabled = false;
        alarmEnabled = false;
        shareEnabled = true;
        shareProviderEnabled = false;
        pendingRefresh = false;
        uiHandler = new Handler();
        screenRotation = -1;
        // Connections and timer tasks are built once per instance, so bindService and
        // unbindService always get the same connection object.
        audioServiceConnection = new AudioServiceConnection97042(this);
        cacheServiceConnection = new CacheServiceConnection97042(this);
        nowPlayingUpdater = new ProgressTimer(new BlinkVisibilityTask97042(this));
        updateTimeTask = new ProgressUpdateTask(this);
    }

    /**
     * Builds the sharing sentence for an item. The title comes first, then the non-empty artist,
     * album and year in parentheses, joined by commas. Link items get their URI after one space.
     * With no title the URI stands alone, and a null item, or one with neither title nor URI,
     * formats an empty string. Example: title News, no artist, album Live and no year gives "News
     * (Live)".
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String title;
        if (audioItem != null) {
            title = audioItem.getTitle();
            if ((title != null) && (title.length() > 0)) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist;
                boolean hasAlbum;
                if ((artist != null) && (artist.length() > 0)) {
                    hasArtist = true;
                } else {
                    hasArtist = false;
                }
                if ((album != null) && (album.length() > 0)) {
                    hasAlbum = true;
                } else {
                    hasAlbum = false;
                }
                boolean hasYear;
                if ((year != null) && (year.length() > 0)) {
                    hasYear = true;
                } else {
                    hasYear = false;
                }
                // Parentheses are added only when at least one detail exists, so a bare title
                // stays unchanged.
                if ((hasArtist) || (hasAlbum) || (hasYear)) {
                    String titleWithDetails = title + " (";
                    if (hasArtist) {
                        titleWithDetails = titleWithDetails + artist;
                        if (hasAlbum) {
                            titleWithDetails = titleWithDetails + ", " + album;
                        }
                        if (hasYear) {
                            titleWithDetails = titleWithDetails + ", " + year;
                        }
                    } else if (hasAlbum) {
                        titleWithDetails = titleWithDetails + album;
                        if (hasYear) {
                            titleWithDetails = titleWithDetails + ", " + year;
                        }
                    } else if (hasYear) {
                        titleWithDetails = titleWithDetails + year;
                    }
                    title = titleWithDetails + ")";
                }
                if (audioItem.isLink()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title = title + audioItem.getUri();
                }
            } else {
                // This untitled branch never appends the link URI a second time, because the URI
                // already is the whole text.
                String uri = audioItem.getUri();
                if ((uri != null) && (uri.length() > 0)) {
                    title = audioItem.getUri();
                } else {
                    title = "";
                }
            }
        } else {
            title = "";
        }
        // The null-item result of this call is the baseline that the share code compares against
        // before putting the station name in.
        return getString(R.string.listening_to, new Object[]{title});
    }

    /**
     * index is a playlist index. ringtoneType is the ringtone type code 1, 2 or 4; any other code
     * throws in getRingtoneTypeName. Checks run in this order: external storage mounted, playlist
     * present, index valid, item not a live stream, and a phone for type 1. Each failure shows a
     * toast and returns. The work itself is done by SetRingtoneService.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        // The external storage state string mounted is the Environment.MEDIA_MOUNTED value; any
        // other state fails straight away with a toast naming the type.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem audioItem = null;
                if (this.playlist.isValidIndex(index)) {
                    audioItem = this.playlist.getItem(index);
                }
                if (audioItem != null) {
                    boolean bool = audioItem.getSource().isLiveStream();
                    if (bool) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getRingtoneTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if ((!hasTelephony()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The item, the playlist folder and the type are passed as extras. onStart
                    // registers a receiver for the service's RINGTONE_SET and ERROR actions.
                    Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                    ringtoneIntent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_ITEM", audioItem);
                    ringtoneIntent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                    ringtoneIntent.putExtra("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(ringtoneIntent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getRingtoneTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist. maxAgeMillis is a maximum
     * age in milliseconds and is passed through unchanged. 86400000 is 24 × 60 × 60 × 1000, one
     * day. The outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.galravik.usascannerradio.Radio97042.PlaylistManager.action.LOAD", null, this, Radio97042_PlaylistManager.class);
        // Load, expand and save all use this same file name, so they read and write one stored
        // playlist.
        loadIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97042_playlist.json");
        loadIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Puts the current playlist into the list, creating the PlaylistAdapter on first use and
     * otherwise swapping its playlist. It then restores the saved scroll position. On the first
     * load after a fresh start it may begin playback. A null list view makes the whole call a
     * no-op.
     */
    void refreshListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio97042);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            // listIndex and listTop are written by savePlaybackState. With nothing saved both are
            // 0, the top of the list.
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                int firstVisiblePosition = preferences.getInt("listIndex", 0);
                int topOffset = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(firstVisiblePosition, topOffset);
            }
            // Both the playlist and the service must exist. If either is missing, initialLoad
            // stays set and a later call can still auto-play.
            if ((this.initialLoad) && (this.playlist != null) && (this.audioService != null)) {
                boolean bool = this.playlist.isSameAs(this.audioService.getPlaylist());
                // Auto-play happens when the service is idle, or when it is stopped on a different
                // playlist. One stopped on this same playlist is left as is.
                if ((this.audioService.isIdle()) || ((this.audioService.isStopped()) && (!bool))) {
                    playTrack(0);
                }
                this.initialLoad = false;
            }
        }
    }

    /**
     * Sets the mode on this playlist and on the service's playlist, which may be separate objects.
     * The mode name is stored as PLAYLIST_MODE, then a non-empty message is shown.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String message) {
        if (this.playlist != null) {
            this.playlist.setShuffleMode(shuffleMode);
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setShuffleMode(shuffleMode);
        }
        // A named preferences file, unlike getPreferences, is readable by any activity in the app
        // that opens the same name.
        SharedPreferences preferences = getSharedPreferences("com.galravik.usascannerradio.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                String str = shuffleMode.name();
                editor.putString("PLAYLIST_MODE", str);
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Unlike setShuffleMode, this sets the mode on the service itself rather than on its playlist.
     * The mode name is stored as REPEAT_MODE in the same shared file.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences preferences = getSharedPreferences("com.galravik.usascannerradio.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                String str = repeatMode.name();
                editor.putString("REPEAT_MODE", str);
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Creates the toast lazily with empty text and then only changes its text, so a new message
     * replaces the one on screen. Null or empty messages show nothing.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Exactly one of play or pause is visible: pause only when playing is true and the
     * service holds this playlist. 8 is View.GONE and 0 is View.VISIBLE. Both buttons are looked
     * up once and cached.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean bool;
        if ((playing) && (isPlayingThisPlaylist())) {
            bool = true;
        } else {
            bool = false;
        }
        if (this.playButton == null) {
            this.playButton = ((ImageButton) findViewById(R.id.play));
        }
        if (this.playButton != null) {
            if (bool) {
                this.playButton.setVisibility(8);
            } else {
                this.playButton.setVisibility(0);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = ((ImageButton) findViewById(R.id.pause));
        }
        if (this.pauseButton != null) {
            if (bool) {
                this.pauseButton.setVisibility(0);
            } else {
                this.pauseButton.setVisibility(8);
            }
        }
    }

    /**
     * True only when a cache service is connected and the file path it maps the URI to exists on
     * disk. A null or empty URI is always false.
     */
    boolean isCached(String uri) {
        return (this.audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(this.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * index is used both as the playlist index and as the adapter position, which holds while
     * listOffset is 0. The current index is set even if the service is not connected. Playback
     * starts only when both the adapter item and the service exist. The adapter must already be
     * set, because getListAdapter() is dereferenced here.
     */
    void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
        if ((audioItem != null) && (this.audioService != null)) {
            // The service receives this playlist before the play intent, so the TRACK_INDEX extra
            // matches the current index set just above.
            this.audioService.setPlaylist(this.playlist);
            this.audioService.updatePlaylist();
            this.audioService.setAutoResume(false);
            Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            playIntent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX", index);
            startService(playIntent);
            // Clearing the cached view makes updateProgress, which sets the title only when this
            // view is null, fetch fresh now-playing text.
            this.trackTitleView = null;
            // The first play binds using the play intent itself. serviceBindRequested then keeps
            // onStart from binding again and tells onStop to unbind.
            if (!this.serviceBound) {
                this.serviceBindRequested = true;
                ServiceConnection connection = this.audioServiceConnection;
                bindService(playIntent, connection, BIND_AUTO_CREATE);
            } else {
                updateProgress();
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, carrying over the service's current track and state.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if ((this.audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When the service already holds this activity's playlist object, the index lookup
                // is skipped and only the player state is copied.
                if (!servicePlaylist.isSameInstance(this.playlist)) {
                    // A service playlist with different content ends the method here, so
                    // newPlaylist is not handed over.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service playlist's index is kept only if it points at the item the
                    // service is playing. Otherwise that item is searched for in newPlaylist,
                    // first as an item and then by URI. Example: the playing track sits at 3 in
                    // the old list and 5 in the new one, so indexOf gives 5.
                    if ((index == -1) || (!AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem()))) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves newPlaylist's current index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlayerState(this.audioService.getState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.updatePlaylist();
        }
    }

    /**
     * Fixed per-station settings read by shared code: time is shown, repeat is off and cache
     * status is hidden.
     */
    static boolean showsTime() { return true; }

    static RepeatMode getRepeatMode() { return RepeatMode.OFF; }

    static boolean showsCacheStatus() { return false; }

    static void startTimeBlinking(Radio97042 r) { if (r.nowPlayingUpdater != null) r.nowPlayingUpdater.start(); }

    /**
     * Each clear helper resets one field for callback classes and returns the reset value it
     * stored.
     */
    static boolean clearInitialLoad(Radio97042 r) { r.initialLoad = false; return false; }

    static PendingRequest clearPendingRequest(Radio97042 r) { r.bgTask = null; return null; }

    static AudioItem clearTrackInfoItem(Radio97042 r) { r.trackInfoItem = null; return null; }

    static TrackInfoTask clearInfoTask(Radio97042 r) { r.loadTask = null; return null; }

    static int clearTrackInfoScrollY(Radio97042 r) { r.trackInfoScrollY = 0; return 0; }

    /**
     * Finds and caches the time view on first use. If the layout has no such view, the call is a
     * no-op.
     */
    void setCurrentTimeText(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = ((TextView) findViewById(R.id.time_current));
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Codes 1, 2 and 4 are RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM, the
     * only values setAsRingtone is given.
     */
    private String getRingtoneTypeName(int type) {
        String str;
        switch (type) {
            case 1:
                str = getString(R.string.ringtone);
                break;
            case 2:
                str = getString(R.string.notification_sound);
                break;
            case 4:
                str = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return str;
    }

    /**
     * statusText is updated even when no title view is found, so the text still survives a save
     * and restore.
     */
    void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = ((TextView) findViewById(R.id.track_title));
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Builds a playlist with this station's folder and modes, without track arrays, and passes it
     * through Radio97042_PlaylistManager.setCurrentPlaylist. The EXPAND intent then names the four
     * track resource arrays to fill it from and asks for a save afterwards, and the refresh
     * spinner is shown. If the builder returns null, a toast appears and the list is redrawn from
     * the existing playlist.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.galravik.usascannerradio.Radio97042.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio97042_PlaylistManager.class);
        String str = "Radio97042/radio_playlist_468312_504518_97042";
        // Shuffle carries over from getShuffleMode, while repeat is always reset to OFF.
        Playlist newPlaylist = new PlaylistBuilder(this).setFolder(str).setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            Radio97042_PlaylistManager.setCurrentPlaylist(newPlaylist);
            expandIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILES_RES_ID", R.array.Radio97042_track_files);
            expandIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio97042_track_titles);
            expandIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio97042_track_descriptions);
            expandIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio97042_track_types);
            expandIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97042_playlist.json");
            expandIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showProgress();
            return;
        }
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        ListView listView = getListView();
        refreshListView(listView);
    }

    /**
     * Prefers this playlist's mode, then the service's, and falls back to SEQUENTIAL when neither
     * object exists.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.getShuffleMode();
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Saves the scroll position as the first visible row plus that row's pixel offset, which
     * refreshListView restores with setSelectionFromTop. Example: row 12 scrolled 30 px up saves
     * listIndex 12 and listTop -30. An empty list has no child, so the offset is 0. The player
     * state name and current index are added only when a playlist exists.
     */
    private void savePlaybackState() {
        ListView listView = getListView();
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        View firstChild = listView.getChildAt(0);
        int topOffset;
        if (firstChild == null) {
            topOffset = 0;
        } else {
            topOffset = firstChild.getTop();
        }
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", topOffset);
                if (this.playlist != null) {
                    String str = this.playlist.getPlayerState().name();
                    editor.putString("playerState", str);
                    int k = this.playlist.getCurrentIndex();
                    editor.putInt("currentTrack", k);
                }
                editor.commit();
            }
        }
    }

    /**
     * Compares through isSameAs rather than isSameInstance. The result is false while either the
     * service or the playlist is missing.
     */
    final boolean isPlayingThisPlaylist() {
        return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist()));
    }

    /**
     * getPhoneType returns PHONE_TYPE_NONE on devices without a phone radio; such devices report
     * false here.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Builds a plain-text SEND intent describing what is playing. If the service has a current
     * track, its now-playing text goes in the listening_to format, followed by the URI for link
     * items. Otherwise the playlist's current item goes through buildNowPlayingText. Text equal to
     * the empty-title sentence is replaced by one naming the station.
     */
    private Intent createShareIntent() {
        String text = "";
        if ((this.audioService != null) && (this.audioService.hasCurrentTrack())) {
            String nowPlayingText = this.audioService.getNowPlayingText();
            // The no_track placeholder counts as no text, so it is never wrapped in the
            // listening_to format.
            if ((nowPlayingText != null) && (nowPlayingText.length() > 0) && (!nowPlayingText.equals(getString(R.string.no_track)))) {
                text = getString(R.string.listening_to, new Object[]{nowPlayingText});
            }
            AudioItem currentItem = this.audioService.getCurrentItem();
            if ((currentItem != null) && (currentItem.isLink())) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + currentItem.getUri();
            }
        } else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
            AudioItem currentItem = this.playlist.getCurrentItem();
            text = buildNowPlayingText(currentItem);
        }
        // buildNowPlayingText(null) is the listening_to format with an empty title. Matching it
        // means no track was described, so the station name for playingIndex is used instead.
        String shareText = text.equals(buildNowPlayingText(null))
                ? getString(R.string.listening_to, new Object[]{ActionBarHelper.getStationName(this, this.playingIndex)}) : text;
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", shareText);
        return shareIntent;
    }

    /**
     * Swaps the refresh item's view for an indeterminate spinner. Before the menu exists, the
     * request is kept in progressPending, which onSaveInstanceState also stores.
     */
    private void showProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        } else {
            this.progressPending = true;
        }
    }

    /**
     * Restores the plain refresh icon and drops any spinner request still waiting for the menu.
     */
    final void hideProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.progressPending = false;
    }

    /**
     * Copies title, elapsed time and play or pause state from the service, but only while it holds
     * this playlist. While playing, it posts updateTimeTask on the time view to run 1000 ms later.
     * Without a current track, the time reads 0:00.
     */
    final void updateProgress() {
        if ((this.audioService != null) && (isPlayingThisPlaylist())) {
            if (this.audioService.hasCurrentTrack()) {
                // The title is fetched only after playTrack or onStop has cleared the cached view,
                // so it is not reset on every tick.
                if (this.trackTitleView == null) {
                    String str = this.audioService.getNowPlayingText();
                    setTrackTitle(str);
                }
                int position = this.audioService.getPosition();
                // -1 means the position is unknown. Only real positions go through TimeFormatter.
                if (position != -1) {
                    String str = TimeFormatter.format(position);
                    setCurrentTimeText(str);
                } else {
                    setCurrentTimeText("0:00");
                }
                // Posting needs the time view. If it was never found, no further tick is scheduled
                // from here.
                if ((this.audioService.isPlaying()) && (this.currentTimeView != null)) {
                    TextView timeView = this.currentTimeView;
                    Runnable updater = this.updateTimeTask;
                    timeView.postDelayed(updater, 1000L);
                }
            } else {
                setCurrentTimeText("0:00");
            }
            boolean bool = this.audioService.isPlaying();
            updatePlayPauseButtons(bool);
        }
    }

    /**
     * The playlist to save is handed over through Radio97042_PlaylistManager.setCurrentPlaylist
     * before the SAVE intent starts the service; the intent itself carries only the file name.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.galravik.usascannerradio.Radio97042.PlaylistManager.action.SAVE", null, this, Radio97042_PlaylistManager.class);
        saveIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97042_playlist.json");
        Radio97042_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(saveIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // ActivityTracker is told before the default back handling finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the transport and mode buttons. Play, pause and stop become service intents and do
     * nothing while the service is null. Previous and next go through the service only when it
     * holds this playlist; otherwise they just move this playlist's current index and redraw the
     * rows. Shuffle toggles between two modes, and repeat cycles through OFF, ONE_TRACK and
     * ALL_TRACKS.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (this.audioService != null) {
                    // The play button hands this playlist to the service first, so play resumes
                    // this station's list rather than whatever the service held before.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.updatePlaylist();
                    Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    String trackIndexKey = "com.galravik.usascannerradio.extra.TRACK_INDEX";
                    int trackIndex;
                    if (this.playlist != null) {
                        trackIndex = this.playlist.getCurrentIndex();
                    } else {
                        // Without a playlist, index 0 is requested.
                        trackIndex = 0;
                    }
                    playIntent.putExtra(trackIndexKey, trackIndex);
                    // Player type 3 is the same value onStart puts in its bind intent.
                    playIntent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                }
            } else if (viewId == R.id.pause) {
                if (this.audioService != null) {
                    Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (viewId == R.id.stop) {
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(stopIntent);
                }
            } else if (viewId == R.id.prev) {
                boolean playingThisPlaylist = isPlayingThisPlaylist();
                // When the service plays another list, only this playlist's index moves and no
                // playback starts.
                if (playingThisPlaylist) {
                    Intent previousIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    startService(previousIntent);
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                boolean playingThisPlaylist = isPlayingThisPlaylist();
                if (playingThisPlaylist) {
                    Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    startService(nextIntent);
                } else if (this.playlist != null) {
                    AdvanceReason advanceReason = AdvanceReason.MANUAL;
                    this.playlist.moveToNext(advanceReason);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                ShuffleMode currentMode = getShuffleMode();
                ShuffleMode sequentialMode = ShuffleMode.SEQUENTIAL;
                // Any mode other than SEQUENTIAL turns shuffle off, so the button toggles between
                // exactly two states.
                if (currentMode == sequentialMode) {
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Without a playlist, the mode reads as OFF, so the first tap asks for ONE_TRACK.
                RepeatMode repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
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
     * Menu items carry the adapter position as the item id and the action as the group id;
     * position plus listOffset is the playlist index. Groups 1 to 4 match the entries
     * onCreateContextMenu adds, and each checks its feature flag again. The other groups cover
     * info, caching, playback and progress reset. An item id of -1 and unknown groups go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        int position = menuItem.getItemId();
        boolean bool;
        if (position != -1) {
            int index = this.listOffset + position;
            switch (menuItem.getGroupId()) {
                case 1:
                    if (this.ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (this.notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (this.alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (this.shareEnabled) {
                        Intent shareIntent;
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(index);
                            if (audioItem != null) {
                                String nowPlayingText = buildNowPlayingText(audioItem);
                                // Uses the same station-name fallback as createShareIntent, but
                                // describes the chosen row rather than the playing track.
                                String shareText = nowPlayingText.equals(buildNowPlayingText(null))
                                        ? getString(R.string.listening_to, new Object[]{ActionBarHelper.getStationName(this, this.playingIndex)}) : nowPlayingText;
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            this.trackInfoItem = audioItem;
                            // trackInfoItem must be set before showDialog, because onPrepareDialog
                            // for dialog 3 reads it to start the lookup.
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        // Only cacheable, non-live items download. With a connected cache service
                        // the download is called directly; otherwise a DOWNLOAD intent starts the
                        // service. Group 11 sets AUTOPLAY true on that intent, group 12 sets it
                        // false, and their direct calls differ only in the last argument.
                        if ((audioItem != null) && (audioItem.isCacheable()) && (!audioItem.getSource().isLiveStream())) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.getUri(), false, true);
                                break;
                            }
                            Intent downloadIntent = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", audioItem.getUri());
                            downloadIntent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", true);
                            startService(downloadIntent);
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if ((audioItem != null) && (audioItem.isCacheable()) && (!audioItem.getSource().isLiveStream())) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.getUri(), false, false);
                                break;
                            }
                            Intent downloadIntent = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", audioItem.getUri());
                            downloadIntent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a connected cache service; unlike download and delete, it
                    // has no intent fallback.
                    if ((this.playlist != null) && (this.audioCacheService != null)) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the chosen index through playTrack.
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    // Pause and stop apply only when the service holds this playlist and index is its
                    // current track.
                    if ((this.audioService != null) && (this.playlist != null)
                            && (this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index))) {
                        this.audioService.updatePlaylist();
                        this.audioService.setAutoResume(false);
                        Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                // Stop has the same guard as pause: the service must hold this playlist and the
                // row must be its current track.
                case 17:
                    if ((this.audioService != null) && (this.playlist != null)
                            && (this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index))) {
                        this.audioService.updatePlaylist();
                        this.audioService.setAutoResume(false);
                        Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                case 18:
                    // Resets the item's saved progress to 0. If the row is the service's current
                    // track, the player is released first. With no cache service and another row,
                    // nothing changes and the list is not redrawn.
                    if ((this.audioService != null) && (this.playlist != null)) {
                        boolean changed;
                        if ((this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index))) {
                            this.audioService.updatePlaylist();
                            this.audioService.setAutoResume(false);
                            this.audioService.releasePlayer();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getItemUri(index), 0);
                            }
                            changed = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getItemUri(index), 0);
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
                    // Delete follows the download pattern: a direct call when the cache service is
                    // connected, otherwise a DELETE intent carrying the URI.
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteItem(audioItem.getUri());
                                break;
                            }
                            Intent deleteIntent = new Intent("com.galravik.usascannerradio.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", audioItem.getUri());
                            startService(deleteIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            // Each listed group reports handled, even when its flag or guard skipped the action.
            bool = true;
        } else {
            bool = super.onContextItemSelected(menuItem);
        }
        return bool;
    }

    /**
     * Sets up the layout, control buttons, theme and list, then restores dialog and progress state
     * from any saved bundle. There are three ways to get a playlist. If the manager service is
     * still busy, nothing is requested and the spinner shows during an expand. If the tracks are
     * expandable, the saved file is loaded. Otherwise the playlist is built from resources and the
     * list is filled at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The stub is inflated with the radio controls layout. -1 is View.NO_ID, so the inflated
        // view keeps the id from its layout.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(-1);
            View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                controlsStub.setVisibility(8);
            } else {
                TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        String str = "#bebebe";
                        int textColor = ColorParser.parse(str);
                        titleView.setTextColor(textColor);
                    } catch (IllegalArgumentException ignored) {
                        // keep the default text color
                    }
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = ((ImageButton) findViewById(R.id.play));
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = ((ImageButton) findViewById(R.id.pause));
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = ((ImageButton) findViewById(R.id.stop));
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        if (this.playingIndex == -1) {
            this.playingIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, this.playingIndex);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        View frostingLayer = findViewById(R.id.background_frosting);
        if (frostingLayer != null) {
            frostingLayer.setBackgroundColor(2134061875);
        }
        boolean trackInfoActive;
        if (savedInstanceState != null) {
            boolean wasShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = wasShowingTrackInfo;
            AudioItem savedTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            this.trackInfoItem = savedTrackInfoItem;
            // A saved trackInfoItem means a lookup was under way, which counts as active even if
            // dialog 2 was not yet showing.
            trackInfoActive = this.trackInfoItem != null ? true : wasShowingTrackInfo;
            String str = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoTitle = str;
            str = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoAlbum = str;
            str = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoArtist = str;
            str = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoYear = str;
            str = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoShoutcast = str;
            str = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoDescription = str;
            int scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.trackInfoScrollY = scrollY;
            str = savedInstanceState.getString("StatusText");
            this.statusText = str;
            if (this.statusText != null) {
                String savedStatusText = this.statusText;
                setTrackTitle(savedStatusText);
            }
            boolean savedFlag = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.progressPending = savedFlag;
            savedFlag = savedInstanceState.getBoolean("NeedRefreshAction");
            this.needRefreshAction = savedFlag;
            savedFlag = savedInstanceState.getBoolean("PlaylistIsExpandable");
            this.playlistExpandable = savedFlag;
        } else {
            trackInfoActive = false;
        }
        // Only a fresh start may auto-play through refreshListView. A recreated activity keeps
        // whatever the service is doing.
        this.initialLoad = savedInstanceState == null;
        // While the manager service is still loading or expanding, no second request is sent.
        boolean loadingOrExpanding = Radio97042_PlaylistManager.isLoadingOrExpanding(this);
        if (!loadingOrExpanding) {
            int k = R.array.Radio97042_track_types;
            int m = R.array.Radio97042_track_files;
            this.playlistExpandable = Playlist.isExpandable(this, k, m);
            if (this.playlistExpandable) {
                // Expandable playlists keep the refresh item in the menu.
                this.needRefreshAction = true;
                // saved playlist may be up to one day old unless track info is being shown
                loadPlaylist((!this.showingTrackInfo) && (!trackInfoActive) ? 86400000L : 0L);
            } else {
                String folder = "Radio97042/radio_playlist_468312_504518_97042";
                PlaylistBuilder playlistBuilder = new PlaylistBuilder(this).setFolder(folder);
                int n = R.array.Radio97042_track_files;
                int i1 = R.array.Radio97042_track_titles;
                int i2 = R.array.Radio97042_track_descriptions;
                int i3 = R.array.Radio97042_track_types;
                Playlist builtPlaylist = playlistBuilder.setTracks(this, n, i1, i2, i3).setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                this.playlist = builtPlaylist;
                refreshListView(listView);
            }
        } else {
            // After recreation the flags restored from the bundle are kept; only a fresh start
            // works them out again.
            if (savedInstanceState == null) {
                int trackTypesResId = R.array.Radio97042_track_types;
                int trackFilesResId = R.array.Radio97042_track_files;
                this.playlistExpandable = Playlist.isExpandable(this, trackTypesResId, trackFilesResId);
                boolean expandable = this.playlistExpandable;
                this.needRefreshAction = expandable;
            }
            boolean expanding = Radio97042_PlaylistManager.isExpanding(this);
            if (expanding) {
                showProgress();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys adjust media volume while
        // this screen is in front.
        setVolumeControlStream(3);
        ActivityTracker.onCreate(this);
        StartupHelper.init(this);
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            int k = display.getRotation();
            this.screenRotation = k;
        }
    }

    /**
     * Builds the long-press menu for one row. Each entry's id is the adapter position and its
     * group id is the action that onContextItemSelected reads back. An invalid index adds nothing,
     * and the info entry appears only when the item exists.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The same position-to-index rule as onContextItemSelected, so both ends agree on which
        // item is meant.
        int index = adapterMenuInfo.position + this.listOffset;
        if ((this.playlist != null) && (this.playlist.isValidIndex(index))) {
            AudioItem audioItem = this.playlist.getItem(index);
            if (audioItem != null) {
                String title = audioItem.getTitle();
                menu.setHeaderTitle(title);
                int position = adapterMenuInfo.position;
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, so it is hidden on devices without a phone
            // radio.
            if ((this.ringtoneEnabled) && (hasTelephony())) {
                int k = adapterMenuInfo.position;
                menu.add(1, k, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                int m = adapterMenuInfo.position;
                menu.add(2, m, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                int n = adapterMenuInfo.position;
                menu.add(3, n, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                int i1 = adapterMenuInfo.position;
                menu.add(4, i1, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates the managed dialogs: 0 from DialogFactory, 2 the track-info box and 3 an
     * indeterminate spinner. Managed dialogs are created once per id and reused, so anything that
     * must change on each showing is done in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its fields.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClickFlagResetListener97042(this))
                        .setOnCancelListener(new CancelFlagResetListener97042(this))
                        .create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                String message = getString(R.string.getting_track_info);
                progressDialog.setMessage(message);
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTrackInfoDialogListener97042(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the station menu, then the default menu. The share action provider is set up only
     * when enabled; otherwise its item is removed. The refresh item is kept and stored only when
     * needRefreshAction is set, and a spinner requested earlier is started now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    String str = "share_history.xml";
                    shareActionProvider.setShareHistoryFileName(str);
                    Intent shareIntent = createShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            MenuItem refreshItem = menu.findItem(R.id.refresh);
            this.refreshMenuItem = refreshItem;
            if (this.progressPending) {
                showProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track-info lookup with interruption, drops the item and service references, and
     * clears the frosting view's image and background.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (this.loadTask != null) {
            TrackInfoTask task = this.loadTask;
            task.cancel(true);
            this.loadTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        if (this.frostingView != null) {
            this.frostingView.setImageDrawable(null);
            this.frostingView.setBackgroundDrawable(null);
            this.frostingView = null;
        }
    }

    /**
     * Position plus listOffset gives the playlist index. Negative indexes are ignored, and the
     * superclass still sees every click.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = this.listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * handled acts as a flag: 1 ends the call with true, and 0 lets ActionBarHelper and then the
     * superclass try the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(stopIntent);
                }
                handled = 1;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so refreshListView can return
                // there once the new playlist is shown.
                savePlaybackState();
                expandPlaylist();
                handled = 1;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = 1;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                handled = 0;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                handled = 0;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = 1;
                    break;
                }
                handled = 0;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = 1;
                    break;
                }
                handled = 0;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = 1;
                    break;
                }
                handled = 0;
                break;
            case R.id.goto_current_track:
                // Selection is in list rows, so listOffset is subtracted from the playlist index.
                // Without a valid current index a toast is shown instead.
                if (this.playlist != null && this.playlist.isValidIndex(this.playlist.getCurrentIndex())) {
                    getListView().setSelection(this.playlist.getCurrentIndex() - this.listOffset);
                    handled = 1;
                    break;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = 1;
                break;
            default:
                handled = 0;
                break;
        }
        return (handled != 0) || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Scroll position and player state are saved on every pause, not only on stop.
        savePlaybackState();
        this.configChanging = false;
    }

    /**
     * For dialog 2, fills each section from the trackInfo fields: a null or empty text sets its
     * heading, divider line and text to GONE (8), and any other text sets them to VISIBLE (0). For
     * dialog 3, starts the lookup for trackInfoItem: a StreamLoadTask for live streams, an
     * AssetLoadTask for asset items and a FileLoadTask otherwise. Whichever task starts is stored
     * in loadTask.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Sections are filled only while showingTrackInfo is set.
            if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0)) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        // A null or empty title shows the track_has_no_title text instead of
                        // leaving the field blank.
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(0);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(0);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(0);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(8);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(8);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(8);
                    }
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(0);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(0);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(0);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(8);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(8);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(8);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(0);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(0);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(0);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(8);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(8);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(8);
                    }
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(0);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(0);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(0);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(8);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(8);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(8);
                    }
                }
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(0);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(0);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(0);
                        ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll task is posted to the view instead of run at once, so it
                            // runs after the pending layout pass.
                            scrollView.post(new ScrollToPositionTask97042(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(8);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(8);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(8);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem audioItem = this.trackInfoItem;
            if (audioItem != null) {
                // Live streams get stream metadata, while other items get file tags through
                // TrackInfoLoadCallback97042.
                if (audioItem.getSource().isLiveStream()) {
                    this.trackInfoItem = audioItem;
                    StreamInfoListener streamInfoListener = new StreamMetadataCallback(this, audioItem);
                    StreamLoadTask streamTask = new StreamLoadTask(streamInfoListener);
                    this.loadTask = streamTask;
                    streamTask.execute(new String[]{audioItem.getUri()});
                } else {
                    this.trackInfoItem = audioItem;
                    TrackInfoListener trackInfoListener = new TrackInfoLoadCallback97042(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetLoadTask assetTask = new AssetLoadTask(trackInfoListener);
                        this.loadTask = assetTask;
                        try {
                            String uri = audioItem.getUri();
                            // The asset path is folder, slash, URI. Without a playlist the station
                            // folder is used, and an empty folder leaves the URI alone. Example:
                            // folder F and URI a.mp3 open F/a.mp3.
                            String folder = this.playlist != null ? this.playlist.getFolder()
                                    : "Radio97042/radio_playlist_468312_504518_97042";
                            String assetPath = (folder != null) && (!"".equals(folder)) ? folder + "/" + uri : uri;
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        } catch (IOException exception) {
                            // If the asset cannot be opened, the task and item are dropped and
                            // ApplyTrackInfoTask97042 is posted with the item.
                            exception.printStackTrace();
                            this.loadTask = null;
                            this.trackInfoItem = null;
                            if (this.uiHandler != null) {
                                this.uiHandler.post(new ApplyTrackInfoTask97042(this, audioItem));
                            }
                        }
                    } else {
                        FileLoadTask fileTask = new FileLoadTask(trackInfoListener);
                        this.loadTask = fileTask;
                        fileTask.execute(new String[]{audioItem.getUri()});
                    }
                }
            } else if (this.uiHandler != null) {
                // With no item to look up, ShowTrackInfoErrorTask97042 is posted.
                this.uiHandler.post(new ShowTrackInfoErrorTask97042(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean bool = super.onPrepareOptionsMenu(menu);
        return bool;
    }

    /**
     * For expandable playlists only, reads the manager status again. EXPANDED starts a fresh
     * expand, SAVED reloads the file with up to a day's age allowed, and any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio97042_PlaylistManager.readStatus(this);
            PlaylistStatus expandedStatus = PlaylistStatus.EXPANDED;
            if (status == expandedStatus) {
                expandPlaylist();
            } else {
                PlaylistStatus savedStatus = PlaylistStatus.SAVED;
                if (status == savedStatus) {
                    loadPlaylist(86400000L);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held until onResume, which applies it once and clears it.
        Parcelable savedListState = savedInstanceState.getParcelable("listState");
        this.listState = savedListState;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applying the state here, after onStart, restores the list scroll on the first resume
        // following recreation.
        if (this.listState != null) {
            ListView listView = getListView();
            Parcelable savedListState = this.listState;
            listView.onRestoreInstanceState(savedListState);
            this.listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves list state, any pending info item, the dialog texts and scroll, the spinner and
     * refresh flags, the expandable flag and the status text under the keys onCreate reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Parcelable listViewState = getListView().onSaveInstanceState();
        this.listState = listViewState;
        String listStateKey = "listState";
        Parcelable listStateValue = this.listState;
        outState.putParcelable(listStateKey, listStateValue);
        if (this.trackInfoItem != null) {
            String trackInfoItemKey = "GettingTrackInfo";
            AudioItem audioItem = this.trackInfoItem;
            outState.putParcelable(trackInfoItemKey, audioItem);
        }
        boolean trackInfoShowing = this.showingTrackInfo;
        outState.putBoolean("ShowingTrackInfo", trackInfoShowing);
        // Scroll is read from the live view only while track info shows. Otherwise no
        // TrackInfoScrollY is written and onCreate falls back to 0.
        if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                int scrollY = scrollView.getScrollY();
                this.trackInfoScrollY = scrollY;
                String scrollYKey = "TrackInfoScrollY";
                int savedScrollY = this.trackInfoScrollY;
                outState.putInt(scrollYKey, savedScrollY);
            }
        }
        String stringKey = "TrackInfoTitle";
        String stringValue = this.trackInfoTitle;
        outState.putString(stringKey, stringValue);
        stringKey = "TrackInfoAlbum";
        stringValue = this.trackInfoAlbum;
        outState.putString(stringKey, stringValue);
        stringKey = "TrackInfoArtist";
        stringValue = this.trackInfoArtist;
        outState.putString(stringKey, stringValue);
        stringKey = "TrackInfoYear";
        stringValue = this.trackInfoYear;
        outState.putString(stringKey, stringValue);
        stringKey = "TrackInfoShoutcast";
        stringValue = this.trackInfoShoutcast;
        outState.putString(stringKey, stringValue);
        stringKey = "TrackInfoDescription";
        stringValue = this.trackInfoDescription;
        outState.putString(stringKey, stringValue);
        String booleanKey = "StartProgressWhenActionReady";
        boolean booleanValue = this.progressPending;
        outState.putBoolean(booleanKey, booleanValue);
        booleanKey = "NeedRefreshAction";
        booleanValue = this.needRefreshAction;
        outState.putBoolean(booleanKey, booleanValue);
        booleanKey = "PlaylistIsExpandable";
        booleanValue = this.playlistExpandable;
        outState.putBoolean(booleanKey, booleanValue);
        String statusTextKey = "StatusText";
        String statusTextValue = this.statusText;
        outState.putString(statusTextKey, statusTextValue);
    }

    /**
     * Refreshes the theme and the default play mode, binds to AudioService unless a bind is done
     * or pending, and registers three receivers, each only if not already registered. Finally,
     * updateProgress copies state from any service that is already connected.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.refreshTheme(getSupportActionBar(), this.playingIndex);
        PlaybackSource defaultPlayMode = PodcastPreferences.loadDefaultPlayMode(this);
        this.playlistMode = defaultPlayMode;
        // Either flag blocks a new bind, so playTrack and onStart never bind twice between two
        // stops.
        if ((!this.serviceBound) && (!this.serviceBindRequested)) {
            this.serviceBindRequested = true;
            Intent bindIntent = new Intent("com.galravik.usascannerradio.audio.action.START", null, this, AudioService.class);
            bindIntent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
            ServiceConnection connection = this.audioServiceConnection;
            bindService(bindIntent, connection, BIND_AUTO_CREATE);
        }
        // Each receiver field is nulled in onStop, so a later onStart registers a fresh one.
        if (this.audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("com.galravik.usascannerradio.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.galravik.usascannerradio.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.galravik.usascannerradio.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.galravik.usascannerradio.broadcast.ERROR");
            audioServiceFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver97042(this);
            if (this.audioServiceReceiver != null) {
                BroadcastReceiver receiver = this.audioServiceReceiver;
                registerReceiver(receiver, audioServiceFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.galravik.usascannerradio.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver97042(this);
            if (this.setRingtoneReceiver != null) {
                BroadcastReceiver receiver = this.setRingtoneReceiver;
                registerReceiver(receiver, ringtoneFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter("com.galravik.usascannerradio.Radio97042.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.galravik.usascannerradio.Radio97042.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.galravik.usascannerradio.Radio97042.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.galravik.usascannerradio.Radio97042.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.galravik.usascannerradio.Radio97042.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver97042(this);
            if (this.playlistManagerReceiver != null) {
                BroadcastReceiver receiver = this.playlistManagerReceiver;
                registerReceiver(receiver, playlistManagerFilter);
            }
        }
        updateProgress();
    }

    /**
     * Mirrors onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, and cancels the cache task. It unbinds when a bind was made or requested, then
     * unregisters and nulls all three receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable) {
            boolean savingOrExpanding = Radio97042_PlaylistManager.isSavingOrExpanding(this);
            if (!savingOrExpanding) {
                savePlaylist();
            }
        }
        if (this.playlistTask != null) {
            CacheSyncTask97042 task = this.playlistTask;
            task.cancel(true);
            this.playlistTask = null;
        }
        // A pending bind is also unbound, and both flags are cleared so the next onStart binds
        // again.
        if (this.serviceBound || this.serviceBindRequested) {
            ServiceConnection connection = this.audioServiceConnection;
            unbindService(connection);
            this.serviceBound = false;
            this.serviceBindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            BroadcastReceiver receiver = this.audioServiceReceiver;
            unregisterReceiver(receiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            BroadcastReceiver receiver = this.setRingtoneReceiver;
            unregisterReceiver(receiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            BroadcastReceiver receiver = this.playlistManagerReceiver;
            unregisterReceiver(receiver);
            this.playlistManagerReceiver = null;
        }
        // The title view is looked up again after restart, which also makes updateProgress
        // refresh the title text.
        this.trackTitleView = null;
        this.seekBar = null;
        // The spinner is taken off the refresh item and any deferred request is dropped.
        hideProgress();
        ActivityTracker.onStop(this);
    }
}
