/*
 * Drives one radio station's playlist screen: it gets a playlist, shows it in a list, and controls
 * playback through a bound AudioService. For plain track arrays, onCreate builds the playlist
 * directly from resource arrays. For expandable tracks, it asks Radio97044_PlaylistManager to
 * load, expand or save a JSON copy, and the results come back as broadcasts to receivers
 * registered in onStart. Playback commands go to the service as intents, and updateNowPlaying and
 * updatePlayButtons mirror the service state in the title, time text and play/pause buttons. The
 * track-info flow runs from a context menu choice, to a progress dialog whose onPrepareDialog
 * starts a loader task, to the info dialog filled from the trackInfo fields. Package-private
 * fields and static wrappers that take a Radio97044 expose this state and the private methods to
 * other classes in the package.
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

public class Radio97044 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sAutoplay = true;

    // Context menu groups
    private static final int CTXMENU_SET_RINGTONE = 1;
    private static final int CTXMENU_SET_NOTIFICATION = 2;
    private static final int CTXMENU_SET_ALARM = 3;
    private static final int CTXMENU_SHARE = 4;
    private static final int CTXMENU_TRACK_INFO = 6;
    private static final int CTXMENU_PLAY_NOW = 14;
    private static final int CTXMENU_PLAY_NEXT = 15;
    private static final int CTXMENU_DOWNLOAD_PLAY = 11;
    private static final int CTXMENU_DELETE = 13;
    private static final int CTXMENU_DOWNLOAD = 12;
    private static final int CTXMENU_STOP_PLAYBACK = 17;
    private static final int CTXMENU_PAUSE_PLAYBACK = 16;
    private static final int CTXMENU_REFRESH_CACHED = 18;
    private static final int CTXMENU_DELETE_CACHED = 19;

    // Dialogs
    private static final int DIALOG_SELECT_THEME = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Variables to keep track of the buttons we use
    private ImageButton playButton;
    /**
     * Like playButton, these are looked up lazily with findViewById and cached, so they stay null
     * until the controls layout has been inflated.
     */
    private ImageButton pauseButton;
    private ImageButton stopButton;

    private ImageView albumArtView;

    /**
     * Inflated when the track info dialog is created, then read by onPrepareDialog to fill the
     * fields and by onSaveInstanceState to record the scroll offset.
     */
    private View trackInfoView;
    /**
     * Refresh action from the options menu; null before the menu exists or when the refresh entry
     * was removed, in which case showProgress only records a pending request.
     */
    private MenuItem refreshItem;

    // Keys for values to save in state bundles
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_TRACK_INFO_ITEM = "GettingTrackInfo";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String KEY_START_AFTER_CONFIG_CHANGE = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_STATUS_TEXT = "StatusText";

    /**
     * Shared by all instances; only used to resolve the action bar's button grid resource in
     * onCreate.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * True when the track resources must be expanded by the playlist manager. It chooses between
     * loading and building in onCreate, and it gates the save in onStop and the reload in
     * onRestart.
     */
    private boolean playlistExpandable;

    /**
     * -1 means not yet set; onCreate fills it once from ActionBarHelper.getThemeId, and it is then
     * handed to the theme and station-name helpers.
     */
    int accentColor = -1;

    // PlaybackService for media playback
    AudioService audioService;
    /**
     * Null until bound; the methods here test it for null before calling the cache service, and
     * fall back to starting AudioCacheService with an intent.
     */
    AudioCacheService audioCacheService;

    // Playlist
    Playlist playlist;

    /**
     * List view scroll state taken from the saved bundle in onRestoreInstanceState; onResume
     * applies it once and clears it.
     */
    private Parcelable listState;

    // Indicates we should start immediate playback when the first play list is
    // loaded
    boolean initialLoad;

    // Set while the activity is being recreated for a configuration change
    private boolean configChanging;

    /**
     * Package-visible readiness flag; nothing in this class reads or writes it.
     */
    boolean serviceReady;

    /**
     * A list row position plus this offset gives the playlist index. goto_current_track subtracts
     * it to map back to a row.
     */
    private int playlistOffset;
    /**
     * Vertical scroll of the track info dialog; saved only while the dialog is showing, and
     * defaults to 0 when absent from the bundle.
     */
    int trackInfoScrollY;

    private TextView trackTitleView;
    TextView timeCurrentView;

    /**
     * The details shown by the track info dialog. onPrepareDialog reads them only while
     * showingTrackInfo is set, and they are saved and restored with the instance state.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched. The context menu sets it before showing the progress
     * dialog, because onPrepareDialog reads it to pick a loader.
     */
    AudioItem trackInfoItem;
    /**
     * Cancelled and dropped in onStop.
     */
    private PendingTask97044 loadTask;

    SeekBar seekBar;

    /**
     * Loader currently fetching track details; cancelled with interruption in onDestroy and
     * cleared when opening an asset fails.
     */
    TrackInfoTask infoTask;
    PendingRequest pendingRequest;

    // Current audio source
    private PlaybackSource audioSource = PlaybackSource.STREAM;

    // For toast notifications
    private Toast toast = null;

    // BroadcastReceiver subclasses
    private SetRingtoneReceiver97044 ringtoneReceiver;
    private AudioServiceReceiver97044 audioServiceReceiver;
    private PlaylistManagerReceiver97044 playlistReceiver;

    /**
     * bindRequested is set as soon as bindService is called, so onStart does not bind twice before
     * the connection callback arrives. onStop unbinds when either flag is set and then clears
     * both.
     */
    boolean bound = false;
    private boolean bindRequested = false;
    /**
     * Records a progress spinner requested before the refresh item existed; onCreateOptionsMenu
     * applies it, and it is saved across recreation.
     */
    private boolean progressPending;
    /**
     * These flags gate both the context menu entries and their handling; the ringtone entry also
     * requires hasPhone.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring a
     * ShareActionProvider.
     */
    private boolean showShareAction = false;

    boolean forceReload = false;

    /**
     * Created on the thread that builds the activity; onPrepareDialog posts failure runnables to
     * it so they run after the dialog preparation returns.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation captured at the end of onCreate; -1 until then or when no display is
     * returned.
     */
    private int rotation = -1;

    /**
     * Last text passed to setTrackTitle; it is kept even when the view is missing, and it is saved
     * so onCreate can show it again.
     */
    String statusText;
    /**
     * Whether the refresh action is offered; onCreateOptionsMenu removes the refresh item when
     * this is false.
     */
    private boolean needRefresh;

    private ServiceConnection playerConnection = new AudioServiceConnection97044(this);
    // Defines callbacks for service binding, passed to bindService()
    private ServiceConnection cacheConnection = new CacheServiceConnection97044(this);

    /**
     * The timer is only started or stopped through the static helpers below, and only once
     * timeCurrentView has been found.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable97044(this));

    /**
     * Posted on the time view one second after updateNowPlaying sees the service playing.
     */
    Runnable positionUpdater = new ProgressUpdater97044(this);

    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Builds "title (album, artist, year)" using only the non-empty parts, and appends the URI for
     * link items. With no title it uses the bare URI, and with a null item it uses an empty
     * string. For example, title "News", empty album, artist "KX" and year "1999" give "News (KX,
     * 1999)" inside the listening_to text.
     */
    private String describeItem(AudioItem item) {
        String soFar;
        if (item != null) {
            soFar = item.getTitle();
            if (soFar != null && soFar.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one of album, artist or year is
                // non-empty, so a lone title gets no empty "()".
                if (hasAlbum || hasArtist || hasYear) {
                    soFar += " (";
                    if (hasAlbum) {
                        soFar += album;
                        if (hasArtist)
                            soFar += ", " + artist;
                        if (hasYear)
                            soFar += ", " + year;
                    } else if (hasArtist) {
                        soFar += artist;
                        if (hasYear)
                            soFar += ", " + year;
                    } else if (hasYear) {
                        soFar += year;
                    }

                    soFar += ")";
                }

                // Link items also show their address, separated from the text by a space.
                if (item.isLink()) {
                    if (soFar.length() > 0)
                        soFar += " ";
                    soFar += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0)
                    soFar = item.getUri();
                else
                    soFar = "";
            }
        } else {
            soFar = "";
        }

        // Every path goes through listening_to, so describeItem(null) yields the template with
        // nothing inserted. The share code compares against that value to detect an item with
        // nothing to describe.
        return getString(R.string.listening_to, soFar);
    }

    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the position
     * is valid, and that the item is not a live stream. It then hands the item, folder and type to
     * SetRingtoneService. The outcome is reported through the RINGTONE_SET and ERROR broadcasts
     * that the ringtone receiver registered in onStart listens for.
     */
    private void setAsSound(int position, int toneType) {
        String extState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extState)) {
            if (playlist != null) {
                AudioItem selectedItem;
                if (playlist.isValidIndex(position)) {
                    selectedItem = playlist.getItem(position);
                } else {
                    selectedItem = null;
                }

                if (selectedItem != null) {
                    if (selectedItem.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(toneType)), Toast.LENGTH_LONG).show();
                    } else if (hasPhone() || toneType != 1) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_TYPE", toneType);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(toneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to read the saved JSON playlist, passing the age limit
     * through. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, not as a
     * return value.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.galravik.usascannerradio.Radio97044.PlaylistManager.action.LOAD", null,
                this, Radio97044_PlaylistManager.class);
        intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97044_playlist.json");
        intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * On the first call it creates the adapter; later calls swap the playlist into the existing
     * adapter. It then restores the scroll position that savePlayerState stored in the activity
     * preferences, and on the first load it may start playback.
     */
    private void refreshList(ListView view) {
        if (view != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio97044));
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            if (initialLoad && playlist != null && audioService != null) {
                // Despite its name, isNewList is true when the service already holds an equal
                // playlist. Track 0 plays when the service is idle, or when it is stopped on this
                // same playlist. A service stopped on another station's list is left alone.
                boolean isNewList = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isStopped() && !isNewList)) {
                    playTrack(0);
                }

                // Cleared only when the service is available, so autoplay is tried at most once.
                // If the service is not bound yet, the flag stays set and a later refresh tries
                // again.
                initialLoad = false;
            }
        }
    }

    static void refreshList(Radio97044 radio, ListView view) {
        radio.refreshList(view);
    }

    /**
     * Applies the mode to both the local playlist and the service's playlist, which can be
     * separate objects. The mode is then persisted by enum name with a synchronous commit. The
     * toast is skipped for a null or empty message, as the options menu path passes null.
     */
    private void setPlaybackOrder(ShuffleMode shuffleMode, String message) {
        // Set the shuffle mode for the local playlist (even if the audio
        // service is not running)
        if (playlist != null)
            playlist.setShuffleMode(shuffleMode);

        // Set the shuffle mode for the audio service's playlist as well
        Playlist svcPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (svcPlaylist != null)
            svcPlaylist.setShuffleMode(shuffleMode);

        // Save the mode in the shared preferences
        SharedPreferences prefs = getSharedPreferences("com.galravik.usascannerradio.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Same pattern as setPlaybackOrder. The mode goes straight to the service and to the local
     * playlist, and is persisted under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);
        SharedPreferences prefs = getSharedPreferences("com.galravik.usascannerradio.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Lazily creates the shared toast with empty text and then swaps in each message; null or
     * empty messages show nothing.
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

    /**
     * Shows either the play or the pause button
     */
    private void updatePlayButtons(boolean isPlaying) {
        // Play is hidden and pause is shown only while the service is playing this activity's
        // playlist. Playback of another list shows the play button. 8 and 0 are View.GONE and
        // View.VISIBLE.
        boolean isCurrentTitle = isPlaying && isCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        // Hide the play button while this playlist is playing
        if (playButton != null) {
            if (isCurrentTitle) {
                playButton.setVisibility(8);
            } else {
                playButton.setVisibility(0);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        // Show the pause button only while this playlist is playing
        if (pauseButton != null) {
            if (isCurrentTitle) {
                pauseButton.setVisibility(0);
            } else {
                pauseButton.setVisibility(8);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the cached file exists;
     * the existence check touches the file system on the calling thread.
     */
    static boolean isCached(Radio97044 radio, String uri) {
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Needs the list adapter set by refreshList, since it reads the item from the adapter. It
     * moves the local cursor, hands the playlist to the service, turns off auto-resume and sends a
     * play intent with the index. It then updates the display or rebinds.
     */
    private void playTrack(int selection) {
        if (playlist != null) {
            playlist.setCurrentIndex(selection);
        }

        AudioItem selectedItem = (AudioItem) getListAdapter().getItem(selection);
        if (selectedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX", selection);
            startService(intent);
            // updateNowPlaying only sets the title when this view reference is null, so clearing
            // it forces the new track's title to be shown.
            trackTitleView = null;
            // If the Service got unbound, re-bind.
            if (!bound) {
                bindRequested = true;
                // Binds with the play intent itself, so the same intent both starts playback and
                // restores the connection.
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE); // BIND_AUTO_CREATE
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Makes the service play the given playlist, keeping the current track
     * where the playlists match
     */
    static void adoptPlaylist(Radio97044 radio, Playlist newPlaylist) {
        if (radio.audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = radio.audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.checkState();
                if (!oldPlaylist.isSameInstance(radio.playlist)) {
                    if (!oldPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = oldPlaylist.getCurrentIndex();
                    // Put the playing track in the same place in the new list
                    if (index == -1 || !AudioItem.isSame(oldPlaylist.getItem(index), radio.audioService.getCurrentItem())) {
                        AudioItem oldItem = radio.audioService.getCurrentItem();
                        if (oldItem != null) {
                            index = newPlaylist.indexOf(oldItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(oldItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Runs whether or not the index was remapped, so the new list reports the same
                // playing, paused or stopped state as the service.
                newPlaylist.setPlayerState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.updatePlaylist();
        }
    }

    static void updatePlayButtons(Radio97044 radio, boolean isPlaying) {
        radio.updatePlayButtons(isPlaying);
    }

    /**
     * Updates the text view for the time elapsed
     */
    private void setTimeText(String text) {
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * 1, 2 and 4 match RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM, which are
     * the only values setAsSound is given here; any other value throws IllegalArgumentException.
     */
    private String getSoundTypeLabel(int type) {
        switch (type) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * statusText is stored before the view lookup, so the text survives in the saved state even
     * when the title view is absent.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    /**
     * Each clear helper stores its reset value on the given instance and returns that same value
     * (null, 0 or false).
     */
    static AudioItem clearTrackInfoItem(Radio97044 radio) {
        radio.trackInfoItem = null;
        return null;
    }

    static int clearTrackInfoScrollY(Radio97044 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * These fixed answers make this screen report repeat off, elapsed time shown and no cache
     * status.
     */
    static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearInfoTask(Radio97044 radio) {
        radio.infoTask = null;
        return null;
    }

    static boolean showsTime() { return true; }
    static boolean showsCacheStatus() { return false; }

    /**
     * Asks the playlist manager to expand the playlist from the track resources
     */
    final void expandPlaylist() {
        Context appContext = this.getApplicationContext();
        Intent intent = new Intent("com.galravik.usascannerradio.Radio97044.PlaylistManager.action.EXPAND", null,
                appContext, Radio97044_PlaylistManager.class);

        // Create the initial playlist
        PlaylistBuilder builder = new PlaylistBuilder(this);
        builder = builder.setFolder("Radio97044/radio_playlist_468312_504518_97044");
        builder = builder.setSource(PlaylistSource.AUTOMATIC);
        builder = builder.setShuffleMode(getPlaybackOrder());
        builder = builder.setRepeatMode(RepeatMode.OFF);
        builder = builder.setOwner(this.getClass().getName());
        final Playlist tempPlaylist = builder.build();
        if (tempPlaylist != null) {
            Radio97044_PlaylistManager.setPlaylist(tempPlaylist);
            intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILES_RES_ID", R.array.Radio97044_track_files);
            intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio97044_track_titles);
            intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio97044_track_descriptions);
            intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio97044_track_types);
            intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97044_playlist.json");
            intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        } else {
            final Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();
            refreshList(getListView());
        }
    }

    /**
     * The local playlist's mode wins, then the service's mode; with neither available, the order
     * is SEQUENTIAL.
     */
    final ShuffleMode getPlaybackOrder() {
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
     * Saves the list position and the player state in the preferences
     */
    private void savePlayerState() {
        int index = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int topPosn = topView == null ? 0 : topView.getTop();
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", topPosn);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    static void setTrackTitle(Radio97044 radio, String text) {
        radio.setTrackTitle(text);
    }

    static void setTimeText(Radio97044 radio, String text) {
        radio.setTimeText(text);
    }

    /**
     * Checks if the service's playlist belongs to this Activity
     */
    final boolean isCurrentPlaylist() {
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * Does nothing until the time view has been found, so the timer never runs without a view to
     * update.
     */
    static void restartProgressTimer(Radio97044 radio) {
        if (radio.progressTimer != null && radio.timeCurrentView != null) {
            radio.progressTimer.start();
        }
    }

    /**
     * A device whose TelephonyManager is missing counts as having a phone; only an explicit
     * PHONE_TYPE_NONE answers false.
     */
    private boolean hasPhone() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's now-playing text, skipping the no_track placeholder and appending the
     * URI for links. Without a service track, it falls back to describing the local current item.
     * When the text equals the empty listening_to template, the station name is shared instead.
     */
    private Intent createShareIntent() {
        String title = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                title = getString(R.string.listening_to, nowPlaying);
            AudioItem trackItem = audioService.getCurrentItem();
            if (trackItem != null && trackItem.isLink()) {
                if (title.length() > 0)
                    title += " ";
                title += trackItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            title = describeItem(playlist.getCurrentItem());
        }

        if (title.equals(describeItem(null)))
            title = getString(R.string.listening_to, ActionBarHelper.getStationName(this, accentColor));
        Intent result = new Intent("android.intent.action.SEND");
        result.setType("text/plain");
        result.putExtra("android.intent.extra.TEXT", title);
        return result;
    }

    /**
     * Display the animated progress indicator (if supported)
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Lazily finds the seek bar, zeroes it and resets the time text to "0:00"; missing views are
     * skipped.
     */
    static void resetPosition(Radio97044 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

    /**
     * Hide the animated progress indicator (if supported)
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }

        progressPending = false;
    }

    /**
     * Refresh the current track info
     */
    final void updateNowPlaying() {
        if (audioService != null && isCurrentPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int position = audioService.getPosition();
                if (position != -1) {
                    String text = TimeFormatter.format(position);
                    setTimeText(text);
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(positionUpdater, 1000L);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Saves the playlist to remember the shuffled order
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.galravik.usascannerradio.Radio97044.PlaylistManager.action.SAVE", null,
                this, Radio97044_PlaylistManager.class);
        intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97044_playlist.json");
        Radio97044_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stops the timer and forces the time view visible (0 is View.VISIBLE), and does nothing until
     * the view has been found.
     */
    static void stopProgressTimer(Radio97044 radio) {
        if (radio.progressTimer != null && radio.timeCurrentView != null) {
            radio.progressTimer.stop();
            radio.timeCurrentView.setVisibility(0);
        }
    }

    static void playFirstTrack(Radio97044 radio) {
        radio.playTrack(0);
    }

    static boolean clearInitialLoad(Radio97044 radio) {
        radio.initialLoad = false;
        return false;
    }

    static PendingRequest clearPendingRequest(Radio97044 radio) {
        radio.pendingRequest = null;
        return null;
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
     * Event handler for the buttons.
     * 
     * @param v
     *            View for the button
     */
    @Override
    public void onClick(View v) {
        // Play hands the local playlist to the service and starts it at the current index, or at 0
        // without a playlist. Prev and next go to the service only when it plays this list.
        // Otherwise they move the local cursor and refresh the adapter, so the highlight moves
        // without starting playback.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    startIntent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3); // Radio
                    startService(startIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(startIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(startIntent);
                }
            } else if (id == R.id.prev) {
                if (isCurrentPlaylist()) {
                    Intent startIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(startIntent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylist()) {
                    Intent startIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(startIntent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                final ShuffleMode playbackOrder = getPlaybackOrder();
                // Any mode other than SEQUENTIAL is treated as on, so the toggle turns it back to
                // SEQUENTIAL.
                if (playbackOrder == ShuffleMode.SEQUENTIAL)
                    setPlaybackOrder(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaybackOrder(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));

            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, OFF. With no playlist the current mode counts
                // as OFF, so the first tap selects ONE_TRACK.
                RepeatMode repeat = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeat) {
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
     * Called when user selects an item from the context menu.
     * 
     * @param item
     *            MenuItem selected.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id is the list row that onCreateContextMenu stored, and adding playlistOffset
        // gives the playlist index. An id of -1 or an unknown group is passed on to the
        // superclass.
        final int index = item.getItemId();
        boolean result = true;
        if (index != -1) {
            final int position = playlistOffset + index;
            switch (item.getGroupId()) {
                case CTXMENU_SET_RINGTONE:
                    // The permission flags are checked again on selection, not only when the menu
                    // is built.
                    if (ringtoneAllowed)
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case CTXMENU_SET_NOTIFICATION:
                    if (notificationAllowed)
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case CTXMENU_SET_ALARM:
                    if (alarmAllowed)
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
                // Shares a plain-text SEND intent built from describeItem; an item with nothing to
                // describe falls back to the station name, as in createShareIntent.
                case CTXMENU_SHARE:
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem item0 = playlist.getItem(position);
                            if (item0 != null) {
                                String title = describeItem(item0);
                                if (title.equals(describeItem(null)))
                                    title = getString(R.string.listening_to, ActionBarHelper.getStationName(this, accentColor));
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", title);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case CTXMENU_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            selectedItem.getSource().isLiveStream();
                            // Must be set before showDialog, because onPrepareDialog for the
                            // progress dialog reads trackInfoItem to choose and start the loader.
                            trackInfoItem = selectedItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                // Only cacheable, non-live items are downloaded. With the cache service bound, the
                // call goes to it directly. Otherwise AudioCacheService is started with a DOWNLOAD
                // intent whose AUTOPLAY extra is true. The plain download case below differs only
                // in that flag and the matching last argument.
                case CTXMENU_DOWNLOAD_PLAY:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, true);
                            } else {
                                Context appContext = this.getApplicationContext();
                                Intent intent = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD", null, appContext,
                                        AudioCacheService.class);
                                intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CTXMENU_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, false);
                            } else {
                                Context appContext = this.getApplicationContext();
                                Intent intent = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD", null, appContext,
                                        AudioCacheService.class);
                                intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CTXMENU_DELETE:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null)
                            audioCacheService.cancelDownload(selectedItem.getUri());
                    }
                    break;
                case CTXMENU_PLAY_NOW:
                    playTrack(position);
                    break;
                case CTXMENU_PLAY_NEXT:
                    playTrack(position);
                    break;
                case CTXMENU_PAUSE_PLAYBACK:
                    // Pause and stop act only when the service is playing this list and the chosen
                    // row is its current track.
                    if (audioService != null && playlist != null)
                        if (playlist.isSameAs(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(position)) {
                                audioService.updatePlaylist();
                                audioService.setAutoResume(false);
                                Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(startIntent);
                            }
                        }
                    break;
                case CTXMENU_STOP_PLAYBACK:
                    if (audioService != null && playlist != null)
                        if (playlist.isSameAs(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(position)) {
                                audioService.updatePlaylist();
                                audioService.setAutoResume(false);
                                Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(startIntent);
                            }
                        }
                    break;
                // For the service's current track, the player is released before the cached
                // progress is reset to 0. Other rows only get the reset, which needs the bound
                // cache service. The adapter is refreshed only when something was changed.
                case CTXMENU_REFRESH_CACHED:
                    if (audioService != null && playlist != null) {
                        boolean hasItem = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null)
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            hasItem = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            hasItem = true;
                        }
                        if (hasItem) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case CTXMENU_DELETE_CACHED:
                    // Deletes through the bound cache service when present, otherwise by starting
                    // AudioCacheService with a DELETE intent for the item's URI.
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null)
                            if (audioCacheService != null)
                                audioCacheService.deleteItem(selectedItem.getUri());
                            else {
                                Context appContext = this.getApplicationContext();
                                Intent intent = new Intent("com.galravik.usascannerradio.AudioCache.action.DELETE", null, appContext,
                                        AudioCacheService.class);
                                intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", selectedItem.getUri());
                                startService(intent);
                            }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the controls, action bar and list, restores the saved track info, and then
        // either loads, builds or waits for the playlist depending on the manager's state.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(8);
            } else {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // A parse failure is ignored, and the title keeps its layout color.
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);

        if (stopButton != null)
            stopButton.setOnClickListener(this);

        // accentColor is filled only while still unset.
        if (accentColor == -1) {
            accentColor = ActionBarHelper.getThemeId(this);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, accentColor);
        }

        ListView listView = getListView();
        // Long presses on list rows then reach onCreateContextMenu.
        registerForContextMenu(listView);

        // Semi-transparent backdrop behind the control buttons
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
            frosting.setBackgroundColor(0x7f333333);

        // Brings back the track info dialog contents and flags; the status text is shown before
        // any service information arrives.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            trackInfoItem = savedInstanceState.getParcelable(KEY_TRACK_INFO_ITEM);
            trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            if (statusText != null)
                setTrackTitle(statusText);

            progressPending = savedInstanceState.getBoolean(KEY_START_AFTER_CONFIG_CHANGE);
            needRefresh = savedInstanceState.getBoolean(KEY_NEED_REFRESH);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }

        // Only a fresh start (no saved bundle) may autoplay the first track.
        initialLoad = savedInstanceState == null;
        // When the manager is not already loading, an expandable playlist is loaded from its saved
        // copy. A plain playlist is built here from the resource arrays and shown at once.
        if (!Radio97044_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio97044_track_types, R.array.Radio97044_track_files);
            if (playlistExpandable) {
                // Show the refresh action
                needRefresh = true;

                // Load the saved playlist if it is at most a day old
                long maxAge = DateUtils.DAY_IN_MILLIS;
                if (showingTrackInfo || trackInfoItem != null) {
                    // Track info is being restored, so take the saved playlist
                    // whatever its age
                    maxAge = 0L;
                }

                loadPlaylist(maxAge);
            } else {
                // Creates a new playlist
                PlaylistBuilder builder = new PlaylistBuilder(this);
                builder = builder.setFolder("Radio97044/radio_playlist_468312_504518_97044");
                builder = builder.setTracks(this, R.array.Radio97044_track_files, R.array.Radio97044_track_titles,
                        R.array.Radio97044_track_descriptions, R.array.Radio97044_track_types);
                builder = builder.setSource(PlaylistSource.AUTOMATIC);
                builder = builder.setShuffleMode(getPlaybackOrder());
                builder = builder.setRepeatMode(RepeatMode.OFF);
                builder = builder.setOwner(getClass().getName());
                playlist = builder.build();
                refreshList(listView);
            }
        } else {
            // While the manager is busy, the result will arrive by broadcast. A fresh start still
            // computes expandability, and the spinner is shown again if an expansion is in
            // progress.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio97044_track_types, R.array.Radio97044_track_files);
                needRefresh = playlistExpandable;
            }

            if (Radio97044_PlaylistManager.isExpanding(this))
                showProgress();
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        StartupHelper.init(this);
        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();

        if (display != null)
            rotation = display.getRotation();
    }

    /**
     * Prepares the context menu
     * 
     * @param menu
     *            ContextMenu to populate
     * @param v
     *            View
     * @param menuInfo
     *            Additional menu item information.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int index = info.position + playlistOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem clickedItem = playlist.getItem(index);
                if (clickedItem != null) {
                    menu.setHeaderTitle(clickedItem.getTitle());
                    menu.add(CTXMENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneAllowed && this.hasPhone())
                    menu.add(CTXMENU_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
                if (notificationAllowed)
                    menu.add(CTXMENU_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
                if (alarmAllowed)
                    menu.add(CTXMENU_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
                if (shareAllowed)
                    menu.add(CTXMENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates the specified dialog box
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // DIALOG_SELECT_THEME comes from DialogFactory. Track info is an AlertDialog around a
        // freshly inflated view kept in trackInfoView. Fetching info uses a cancelable
        // indeterminate ProgressDialog. Unknown ids go to the superclass.
        Dialog dialog;
        if (id != DIALOG_SELECT_THEME) {
            switch (id) {
                case DIALOG_TRACK_INFO:
                    trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.track_info_dialog_title);
                    builder.setView(trackInfoView);
                    builder.setPositiveButton(android.R.string.ok, new TrackInfoOkListener97044(this));
                    builder.setOnCancelListener(new TrackInfoCancelListener97044(this));
                    dialog = builder.create();
                    break;
                case DIALOG_GETTING_TRACK_INFO:
                    dialog = new ProgressDialog(this);
                    ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                    ((ProgressDialog) dialog).setIndeterminate(true);
                    ((ProgressDialog) dialog).setOnCancelListener(new ProgressCancelListener97044(this));
                    break;
                default:
                    dialog = super.onCreateDialog(id);
                    break;
            }
        } else {
            dialog = DialogFactory.create(this);
        }

        return dialog;
    }

    /**
     * Creates the options menu
     * 
     * @param menu
     *            Menu to inflate
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The station menu is inflated first and the default menu after it, so the share and
        // refresh items are adjusted in that order.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (actionProvider != null) {
                    // The history file lets the ShareActionProvider rank recently used share
                    // targets.
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    actionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // refreshItem is assigned before showProgress runs, so a spinner requested earlier lands
        // on the new menu item.
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending)
                showProgress();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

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
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Event handler for when a list item is selected.
     * 
     * @param l
     *            ListView clicked on.
     * @param v
     *            View representing the list item.
     * @param position
     *            Position of the selected list item.
     * @param id
     *            ID of the selected list item.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Maps the row to a playlist index, and ignores a negative result.
        int track = playlistOffset + position;
        if (track >= 0) {
            playTrack(track);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(startIntent);
                }
                break;
            case R.id.refresh:
                // The list position and player state are saved before expanding.
                savePlayerState();
                expandPlaylist();
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                break;
            case R.id.shuffle_mode_on:
                setPlaybackOrder(ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaybackOrder(ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null && playlist.isValidIndex(playlist.getCurrentIndex())) {
                    getListView().setSelection(playlist.getCurrentIndex() - playlistOffset);
                    break;
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            default:
                handled = false;
                break;
        }

        if (!handled) {
            if (ActionBarHelper.handleMenuItem(this, item))
                handled = true;
            else
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Event handler for when the activity is suspended
     */
    @Override
    protected void onPause() {
        // Saves the list position and player state on every pause, and clears configChanging.
        ActivityTracker.onPause(this);
        super.onPause();
        savePlayerState();
        configChanging = false;
    }

    /**
     * Prepares the specified dialog box
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For track info, each optional field shows its heading, divider and text only when
        // non-empty, and otherwise hides all three with GONE so they take no space. For the
        // progress dialog, a loader task is chosen by item kind and started.
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView view;
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // A missing or empty title shows the track_has_no_title text.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleView.setText(trackInfoTitle);
                    else
                        titleView.setText(getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                view = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoArtist);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                view = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoAlbum);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                view = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoYear);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoShoutcast);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                view = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoDescription);
                        view.setVisibility(View.VISIBLE);
                        ScrollView scrlView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // Posted, not run at once, so the scroll happens after the new text has
                        // been laid out.
                        if (scrlView != null)
                            scrlView.post(new ScrollToTopRunnable(this, scrlView));
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                // Live streams are queried by URI with StreamLoadTask; other items go through
                // AssetLoadCallback.
                if (item.getSource().isLiveStream()) {
                    trackInfoItem = item;
                    final StreamInfoDialogListener97044 receiver = new StreamInfoDialogListener97044(this, item);
                    final StreamLoadTask task = new StreamLoadTask(receiver);
                    infoTask = task;
                    String uri = item.getUri();
                    task.execute(uri);
                } else {
                    trackInfoItem = item;
                    final AssetLoadCallback assetLoadCallback = new AssetLoadCallback(this, item);
                    if (item.isAsset()) {
                        final AssetLoadTask task = new AssetLoadTask(assetLoadCallback);
                        infoTask = task;
                        try {
                            String path = item.getUri();
                            // Asset paths are resolved under the playlist folder, or the default
                            // station folder when there is no playlist. For example, folder "X"
                            // and URI "a.mp3" open "X/a.mp3"; an empty folder leaves the URI as
                            // is.
                            String folder = playlist != null ? playlist.getFolder()
                                    : "Radio97044/radio_playlist_468312_504518_97044";
                            if (folder != null && !"".equals(folder))
                                path = folder + "/" + path;
                            task.execute(getAssets().openFd(path));
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (handler != null)
                                handler.post(new InfoFailedRunnable(this, item));
                        }
                    } else {
                        final FileLoadTask task = new FileLoadTask(assetLoadCallback);
                        infoTask = task;
                        String address = item.getUri();
                        task.execute(address);
                    }
                }
            } else if (handler != null) {
                // With no item to describe, a runnable is posted instead of starting a loader.
                handler.post(new NoItemRunnable97044(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The activity is about to become visible again.
     */
    @Override
    protected void onRestart() {
        // Only expandable playlists react to the manager's status. EXPANDED expands again, and
        // SAVED reloads a copy at most a day old. Any other status leaves the playlist as is.
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio97044_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The state is only stored here; onResume, which runs afterwards, applies it to the list.
        super.onRestoreInstanceState(savedInstanceState);
        // Restore the state of the list view
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Event handler for when the activity is resumed
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    /**
     * Flags that the activity is being recreated for a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks the recreation before returning the superclass's retained object; onPause clears
        // the flag.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Save variables to the bundle for onRestoreInstanceState()
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The scroll offset is read from the live dialog only while it is showing. Otherwise the
        // key is omitted and onCreate defaults it to 0. Null strings are saved as null.
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Save the track info
        if (trackInfoItem != null)
            outState.putParcelable(KEY_TRACK_INFO_ITEM, trackInfoItem);
        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        // If the user changed the scroll position, keep it
        if (showingTrackInfo && trackInfoView != null) {
            final View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        // Save state for the show/hide progress indicator
        outState.putBoolean(KEY_START_AFTER_CONFIG_CHANGE, progressPending);
        outState.putBoolean(KEY_NEED_REFRESH, needRefresh);
        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(KEY_STATUS_TEXT, statusText);
    }

    /**
     * Event handler for starting the activity.
     */
    @Override
    protected void onStart() {
        // Refreshes the theme and play mode, binds to the service once, registers each receiver
        // only if it is not already registered, and then shows the current playback state.
        // updateNowPlaying does nothing while the service is still unbound.
        super.onStart();
        ActivityTracker.onStart(this);

        ActionBarHelper.refreshTheme(getSupportActionBar(), accentColor);
        audioSource = PodcastPreferences.loadDefaultPlayMode(this);

        // Start playback service
        if (!bound && !bindRequested) {
            bindRequested = true;
            Intent sticky = new Intent("com.galravik.usascannerradio.audio.action.START", null, this, AudioService.class);
            // 3 is the same player type the play button sends.
            sticky.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
            bindService(sticky, playerConnection, Context.BIND_AUTO_CREATE); // BIND_AUTO_CREATE
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.galravik.usascannerradio.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.galravik.usascannerradio.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.galravik.usascannerradio.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.galravik.usascannerradio.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver97044(this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneIntentFilter = new IntentFilter("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter.addAction("com.galravik.usascannerradio.SetRingtoneService.ERROR");
            ringtoneIntentFilter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver97044(this);
            if (ringtoneReceiver != null) {
                this.registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistIntentFilter = new IntentFilter(
                    "com.galravik.usascannerradio.Radio97044.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistIntentFilter.addAction("com.galravik.usascannerradio.Radio97044.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistIntentFilter.addAction("com.galravik.usascannerradio.Radio97044.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistIntentFilter.addAction("com.galravik.usascannerradio.Radio97044.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistIntentFilter.addAction("com.galravik.usascannerradio.Radio97044.PlaylistManager.broadcast.ERROR");
            playlistIntentFilter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver97044(this);
            if (playlistReceiver != null) {
                this.registerReceiver(playlistReceiver, playlistIntentFilter);
            }
        }

        updateNowPlaying();
    }

    /**
     * Event handler for when the activity is stopped
     */
    @Override
    protected void onStop() {
        // Saves an expandable playlist unless a save is already running, and cancels the load
        // task. It unbinds even if the connection callback never came, since bindService was
        // already called. Receivers are unregistered and nulled so onStart registers them again.
        super.onStop();
        if (playlistExpandable && !Radio97044_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        // Cancel any pending tasks
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (bound || bindRequested) {
            unbindService(playerConnection);
            bound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            this.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            this.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            this.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;
        hideProgress();
        ActivityTracker.onStop(this);
    }
}
