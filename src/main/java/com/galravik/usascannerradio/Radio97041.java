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

/**
 * List screen for one station's playlist. It binds to AudioService while started and follows the
 * audio service, the ringtone service and the playlist manager through broadcast receivers. The
 * receivers are registered in onStart and unregistered in onStop, so broadcasts sent while the
 * activity is stopped are never seen here.
 */
public class Radio97041 extends SherlockListActivity implements View.OnClickListener {
    private static boolean firstRun = true;
    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    private PlaylistManagerReceiver97041 playlistManagerReceiver;
    private CacheSyncTask5 playlistTask;
    private View trackInfoView;
    /**
     * The trackInfo* fields hold the track info dialog's contents. They are written to the
     * instance state bundle and read back in onCreate so the dialog survives recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    private boolean playlistExpandable;
    /**
     * True only when the activity was created without saved state. refreshListView clears it after
     * its one auto-play check.
     */
    boolean firstLoad;
    private boolean configChanging;
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    private boolean progressPending;
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Not assigned anywhere in this class, so it keeps its default of 0. Adapter positions plus
     * this offset give playlist indexes.
     */
    private int listOffset;
    Playlist playlist;
    PendingRequest bgTask;
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    String statusText;
    AudioService audioService;
    private AudioServiceReceiver97041 audioServiceReceiver;
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    private SetRingtoneReceiver97041 setRingtoneReceiver;
    /**
     * -1 until onCreate fills it from ActionBarHelper.getThemeId. It then selects the action
     * bar style and the station name used in share text.
     */
    int playingIndex;
    private PlaybackSource playlistMode;
    private Toast toast;
    boolean serviceBound;
    /**
     * Set while a bindService call is outstanding so onStart does not issue a second bind. onStop
     * clears it together with serviceBound.
     */
    private boolean serviceBindRequested;
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareProviderEnabled;
    boolean resumeFlag;
    /**
     * A no-argument Handler attaches to the constructing thread's Looper, the main thread for an
     * activity. Track info failures are posted through it.
     */
    private final Handler uiHandler;
    private int screenRotation;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;
    ProgressTimer nowPlayingUpdater;
    Runnable positionUpdater;

    public Radio97041() {
        // -1 and the other defaults are sentinels: no station index yet, and no rotation read yet
        // (onCreate reads the rotation).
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
        resumeFlag = false;
        uiHandler = new Handler();
        screenRotation = -1;
        audioServiceConnection = new AudioServiceConnectionB(this);
        cacheServiceConnection = new CacheServiceConnectionB(this);
        // The timer blinks the elapsed-time view. The audio receiver starts it on Paused and stops
        // it in every other state.
        nowPlayingUpdater = new ProgressTimer(new BlinkRunnableB(this));
        positionUpdater = new ProgressUpdaterB(this);
    }

    /**
     * Builds the share and now-playing line "Title (Artist, Album, Year)", leaving out empty
     * parts. For example, title "Song", no artist, album "A" and year "1999" give "Song (A,
     * 1999)". An item without a title falls back to its URI, and a null item gives an empty
     * string. The result is always wrapped in the listening_to format string.
     */
    private String buildNowPlayingText(AudioItem paramaudioItem) {
        String str1;
        if (paramaudioItem != null) {
            str1 = paramaudioItem.getTitle();
            if ((str1 != null) && (str1.length() > 0)) {
                String str2 = paramaudioItem.getArtist();
                String str3 = paramaudioItem.getAlbum();
                String str4 = paramaudioItem.getYear();
                boolean bool1;
                boolean bool2;
                if ((str2 != null) && (str2.length() > 0)) {
                    bool1 = true;
                } else {
                    bool1 = false;
                }
                if ((str3 != null) && (str3.length() > 0)) {
                    bool2 = true;
                } else {
                    bool2 = false;
                }
                boolean bool3;
                if ((str4 != null) && (str4.length() > 0)) {
                    bool3 = true;
                } else {
                    bool3 = false;
                }
                // Parentheses are added only if at least one of artist, album or year is
                // non-empty, so a bare title stays as it is.
                if ((bool1) || (bool2) || (bool3)) {
                    String str5 = str1 + " (";
                    if (bool1) {
                        str5 = str5 + str2;
                        if (bool2) {
                            str5 = str5 + ", " + str3;
                        }
                        if (bool3) {
                            str5 = str5 + ", " + str4;
                        }
                    } else if (bool2) {
                        str5 = str5 + str3;
                        if (bool3) {
                            str5 = str5 + ", " + str4;
                        }
                    } else if (bool3) {
                        str5 = str5 + str4;
                    }
                    str1 = str5 + ")";
                }
                // Items flagged showsUri get their URI appended after a single space.
                if (paramaudioItem.isLink()) {
                    if (str1.length() > 0) {
                        str1 = str1 + " ";
                    }
                    str1 = str1 + paramaudioItem.getUri();
                }
            } else {
                // An untitled item shows only its URI, with no artist, album or year details.
                String str9 = paramaudioItem.getUri();
                if ((str9 != null) && (str9.length() > 0)) {
                    str1 = paramaudioItem.getUri();
                } else {
                    str1 = "";
                }
            }
        } else {
            str1 = "";
        }
        // Even an empty result goes through the listening_to template, so callers test the inner
        // text rather than this return value.
        return getString(R.string.listening_to, new Object[]{str1});
    }

    /**
     * paramInt1 is a playlist index. paramInt2 is the ringtone type code 1, 2 or 4; any other code
     * throws in getRingtoneTypeName. Checks run in this order: external storage mounted, playlist
     * present, index valid, item not a live stream, and a phone for type 1. Each failure shows a
     * toast and returns. The work itself is done by SetRingtoneService.
     */
    private void setAsRingtone(int paramInt1, int paramInt2) {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem localAudioItem = null;
                if (this.playlist.isValidIndex(paramInt1)) {
                    localAudioItem = this.playlist.getItem(paramInt1);
                }
                if (localAudioItem != null) {
                    boolean bool = localAudioItem.getSource().isLiveStream();
                    if (bool) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getRingtoneTypeName(paramInt2)}), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only type 1, the phone ringtone, needs telephony. Notification and alarm
                    // sounds are still allowed on devices without a phone radio.
                    if ((!hasTelephony()) && (paramInt2 == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent localIntent = new Intent(this, SetRingtoneService.class);
                    localIntent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_ITEM", localAudioItem);
                    localIntent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                    localIntent.putExtra("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_TYPE", paramInt2);
                    startService(localIntent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getRingtoneTypeName(paramInt2)}), Toast.LENGTH_LONG).show();
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist. paramLong is a maximum
     * age in milliseconds and is passed through unchanged. 86400000 is 24 × 60 × 60 × 1000, one
     * day. The outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long paramLong) {
        Intent localIntent = new Intent("com.galravik.usascannerradio.Radio97041.PlaylistManager.action.LOAD", null, this, Radio97041_PlaylistManager.class);
        localIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97041_playlist.json");
        localIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.MAX_AGE_MILLISECS", paramLong);
        startService(localIntent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps the playlist into it. It
     * then restores the scroll position saved by savePlaybackState. A null list view makes the
     * whole call a no-op.
     */
    void refreshListView(ListView paramListView) {
        if (paramListView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter localPlaylistAdapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio97041);
                setListAdapter(localPlaylistAdapter);
            } else {
                PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter) getListAdapter();
                if (localPlaylistAdapter != null) {
                    localPlaylistAdapter.setPlaylist(this.playlist);
                }
            }
            SharedPreferences localSharedPreferences = getPreferences(0);
            if (localSharedPreferences != null) {
                int i = localSharedPreferences.getInt("listIndex", 0);
                int j = localSharedPreferences.getInt("listTop", 0);
                // Restores the saved first visible row and its pixel offset. With no saved values
                // both default to 0, which shows the top of the list.
                getListView().setSelectionFromTop(i, j);
            }
            if ((this.firstLoad) && (this.playlist != null) && (this.audioService != null)) {
                boolean bool = this.playlist.isSameAs(this.audioService.getPlaylist());
                // Auto-play happens only if the service asks for it, or if the service is stopped
                // while holding a different playlist. Reopening the screen therefore does not
                // restart a station that is already loaded.
                if ((this.audioService.isIdle()) || ((this.audioService.isStopped()) && (!bool))) {
                    playTrack(0);
                }
                // Cleared here, so later refreshes, for example after an expand, never trigger
                // auto-play.
                this.firstLoad = false;
            }
        }
    }

    /**
     * Applies the mode to both this activity's playlist and the service's playlist. The mode name
     * is persisted under PLAYLIST_MODE. A toast is shown only for a non-empty message; the menu
     * handlers pass null to stay silent.
     */
    private void setShuffleMode(ShuffleMode paramShuffleMode, String paramString) {
        if (this.playlist != null) {
            this.playlist.setShuffleMode(paramShuffleMode);
        }
        Playlist localPlaylist;
        if (this.audioService != null) {
            localPlaylist = this.audioService.getPlaylist();
        } else {
            localPlaylist = null;
        }
        if (localPlaylist != null) {
            localPlaylist.setShuffleMode(paramShuffleMode);
        }
        // Shares this preferences file with setRepeatMode. commit() writes synchronously on the
        // calling thread.
        SharedPreferences localSharedPreferences = getSharedPreferences("com.galravik.usascannerradio.AudioActivity", MODE_PRIVATE);
        if (localSharedPreferences != null) {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            if (localEditor != null) {
                String str = paramShuffleMode.name();
                localEditor.putString("PLAYLIST_MODE", str);
                localEditor.commit();
            }
        }
        if ((paramString != null) && (paramString.length() > 0)) {
            showToast(paramString);
        }
    }

    /**
     * Same pattern as setShuffleMode, except that the service receives the repeat mode directly
     * instead of through its playlist.
     */
    private void setRepeatMode(RepeatMode paramRepeatMode, String paramString) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(paramRepeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(paramRepeatMode);
        }
        SharedPreferences localSharedPreferences = getSharedPreferences("com.galravik.usascannerradio.AudioActivity", MODE_PRIVATE);
        if (localSharedPreferences != null) {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            if (localEditor != null) {
                String str = paramRepeatMode.name();
                localEditor.putString("REPEAT_MODE", str);
                localEditor.commit();
            }
        }
        if ((paramString != null) && (paramString.length() > 0)) {
            showToast(paramString);
        }
    }

    /**
     * Reuses one Toast so repeated messages replace its text instead of creating several toasts.
     * Null or empty text is ignored.
     */
    private void showToast(String paramString) {
        if ((paramString != null) && (paramString.length() > 0)) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(paramString);
                this.toast.show();
            }
        }
    }

    /**
     * Exactly one of play or pause is visible: pause only when paramBoolean is true and the
     * service holds this playlist. 8 is View.GONE and 0 is View.VISIBLE. Both buttons are looked
     * up once and cached.
     */
    void updatePlayPauseButtons(boolean paramBoolean) {
        boolean bool;
        if ((paramBoolean) && (isPlaylistPlaying())) {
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
     * True only if the cache service is bound, the URI is non-empty and the cache file exists. The
     * file check runs on the calling thread.
     */
    boolean isCached(String paramString) {
        return (this.audioCacheService != null) && (paramString != null) && (paramString.length() > 0)
                && new File(this.audioCacheService.getFilePath(paramString)).exists();
    }

    /**
     * paramInt is used both as the playlist index and as the adapter position, which holds while
     * listOffset is 0. The current index is set even if the service is not connected. Playback
     * starts only when both the adapter item and the service exist. The adapter must already be
     * set, because getListAdapter() is dereferenced here.
     */
    void playTrack(int paramInt) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(paramInt);
        }
        AudioItem localAudioItem = (AudioItem) getListAdapter().getItem(paramInt);
        if ((localAudioItem != null) && (this.audioService != null)) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.updatePlaylist();
            this.audioService.setAutoResume(false);
            Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            localIntent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX", paramInt);
            startService(localIntent);
            // Clearing the cached view makes updatePlaybackUi, which sets the title only when this
            // view is null, fetch fresh now-playing text.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.serviceBindRequested = true;
                ServiceConnection localServiceConnection = this.audioServiceConnection;
                // Flag 1 is Context.BIND_AUTO_CREATE. The bind reuses the play intent.
                bindService(localIntent, localServiceConnection, BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, carrying over the service's current track and state.
     */
    void syncServicePlaylist(Playlist paramPlaylist) {
        // Without a service or a playlist this does nothing. If the service has no playlist yet,
        // the new one is handed over with no index carry-over.
        if ((this.audioService != null) && (paramPlaylist != null)) {
            Playlist localPlaylist = this.audioService.getPlaylist();
            if (localPlaylist != null) {
                Playlist.checkState();
                if (!localPlaylist.isSameInstance(this.playlist)) {
                    if (!localPlaylist.isSameAs(paramPlaylist)) {
                        // If the service holds a different station's playlist, it keeps that
                        // playlist and nothing is handed over.
                        return;
                    }
                    int i = localPlaylist.getCurrentIndex();
                    // The service's own index is trusted only if its item is the service's current
                    // item. Otherwise the current item is searched in the new playlist, first as
                    // an item and then by URI, because reloaded playlists hold new item objects.
                    // -1 leaves the new playlist's index untouched.
                    if ((i == -1) || (!AudioItem.isSame(localPlaylist.getItem(i), this.audioService.getCurrentItem()))) {
                        AudioItem localAudioItem = this.audioService.getCurrentItem();
                        if (localAudioItem != null) {
                            i = paramPlaylist.indexOf(localAudioItem);
                            if (i == -1) {
                                i = paramPlaylist.indexOfUri(localAudioItem.getUri());
                            }
                        } else {
                            i = -1;
                        }
                    }
                    if (paramPlaylist.isValidIndex(i)) {
                        paramPlaylist.setCurrentIndex(i);
                    }
                }
                // The player state is copied even when the two playlists are the same instance.
                paramPlaylist.setPlayerState(this.audioService.getState());
            }
            this.audioService.setPlaylist(paramPlaylist);
            this.audioService.updatePlaylist();
        }
    }

    static boolean showsTime() { return true; }

    static RepeatMode getRepeatMode() { return RepeatMode.OFF; }

    static boolean showsCacheStatus() { return false; }

    static void startTimeBlinking(Radio97041 r) { if (r.nowPlayingUpdater != null) r.nowPlayingUpdater.start(); }

    static boolean clearInitialLoad(Radio97041 r) { r.firstLoad = false; return false; }

    static PendingRequest clearPendingRequest(Radio97041 r) { r.bgTask = null; return null; }

    static AudioItem clearTrackInfoItem(Radio97041 r) { r.trackInfoItem = null; return null; }

    static TrackInfoTask clearInfoTask(Radio97041 r) { r.trackInfoTask = null; return null; }

    static int clearTrackInfoScrollY(Radio97041 r) { r.trackInfoScrollY = 0; return 0; }

    void setCurrentTime(String paramString) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = ((TextView) findViewById(R.id.time_current));
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(paramString);
        }
    }

    /**
     * Accepts only the codes 1 (ringtone), 2 (notification) and 4 (alarm). Any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int paramInt) {
        String str;
        switch (paramInt) {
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
                throw new IllegalArgumentException("Invalid type: " + paramInt);
        }
        return str;
    }

    void setTrackTitle(String paramString) {
        // Stored even if the view is missing, so onSaveInstanceState can persist it and onCreate
        // can re-apply it.
        this.statusText = paramString;
        if (this.trackTitleView == null) {
            this.trackTitleView = ((TextView) findViewById(R.id.track_title));
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(paramString);
        }
    }

    /**
     * Builds an empty named playlist and publishes it through the manager's static
     * setCurrentPlaylist, because the intent carries only resource ids. The manager then fills the
     * playlist from the track arrays and saves it to the JSON file. Repeat mode is always OFF
     * here. A PLAYLIST_EXPANDED or ERROR broadcast hides the progress indicator. If the build
     * fails, a toast is shown and the existing playlist is redisplayed.
     */
    final void expandPlaylist() {
        Intent localIntent1 = new Intent("com.galravik.usascannerradio.Radio97041.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio97041_PlaylistManager.class);
        String str = "Radio97041/radio_playlist_468312_504518_97041";
        Playlist localPlaylist = new PlaylistBuilder(this).setFolder(str).setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (localPlaylist != null) {
            // Must be published before startService so the service finds this playlist when it
            // handles the intent.
            Radio97041_PlaylistManager.setCurrentPlaylist(localPlaylist);
            localIntent1.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILES_RES_ID", R.array.Radio97041_track_files);
            localIntent1.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio97041_track_titles);
            localIntent1.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio97041_track_descriptions);
            localIntent1.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio97041_track_types);
            localIntent1.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97041_playlist.json");
            localIntent1.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(localIntent1);
            // Shown only after the request is sent. If the menu does not exist yet, the progress
            // is marked pending instead.
            showProgress();
            return;
        }
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        ListView localListView = getListView();
        refreshListView(localListView);
    }

    final ShuffleMode getShuffleMode() {
        ShuffleMode localShuffleMode = null;
        if (localShuffleMode == null) {
            if (this.playlist != null) {
                localShuffleMode = this.playlist.getShuffleMode();
            } else if (this.audioService != null) {
                localShuffleMode = this.audioService.getShuffleMode();
            } else {
                localShuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return localShuffleMode;
    }

    /**
     * Saves the first visible row and its top pixel offset to the activity's preferences. When a
     * playlist exists, its player state name and current index are saved too. Called from onPause
     * and before a refresh.
     */
    private void savePlaybackState() {
        ListView localListView = getListView();
        int i = localListView.getFirstVisiblePosition();
        View localView = localListView.getChildAt(0);
        int j;
        if (localView == null) {
            j = 0;
        } else {
            // Negative when the first row is partly scrolled off. setSelectionFromTop in
            // refreshListView accepts the negative value and restores the same partial scroll.
            j = localView.getTop();
        }
        SharedPreferences localSharedPreferences = getPreferences(0);
        if (localSharedPreferences != null) {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            if (localEditor != null) {
                localEditor.putInt("listIndex", i);
                localEditor.putInt("listTop", j);
                if (this.playlist != null) {
                    String str = this.playlist.getPlayerState().name();
                    localEditor.putString("playerState", str);
                    int k = this.playlist.getCurrentIndex();
                    localEditor.putInt("currentTrack", k);
                }
                localEditor.commit();
            }
        }
    }

    /**
     * True whenever the service holds a playlist matching this one, whether or not audio is
     * actually playing. A true result also guarantees audioService is non-null.
     */
    final boolean isPlaylistPlaying() {
        return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist()));
    }

    private boolean hasTelephony() {
        // "phone" is Context.TELEPHONY_SERVICE. Phone type 0 is TelephonyManager.PHONE_TYPE_NONE,
        // and a missing manager counts as having telephony.
        TelephonyManager localTelephonyManager = (TelephonyManager) getSystemService("phone");
        return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Picks the share text in this order: the service's now-playing text while it is active
     * (skipping the no_track placeholder) plus the URI if shown, then the current playlist item,
     * then the station name. Always returns a plain-text SEND intent.
     */
    private Intent createShareIntent() {
        String str1 = "";
        if ((this.audioService != null) && (this.audioService.hasCurrentTrack())) {
            String str4 = this.audioService.getNowPlayingText();
            if ((str4 != null) && (str4.length() > 0) && (!str4.equals(getString(R.string.no_track)))) {
                str1 = getString(R.string.listening_to, new Object[]{str4});
            }
            AudioItem localAudioItem = this.audioService.getCurrentItem();
            if ((localAudioItem != null) && (localAudioItem.isLink())) {
                if (str1.length() > 0) {
                    str1 = str1 + " ";
                }
                str1 = str1 + localAudioItem.getUri();
            }
        } else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
            AudioItem localAudioItem = this.playlist.getCurrentItem();
            str1 = buildNowPlayingText(localAudioItem);
        }
        // An empty result falls back to the station name, so the shared text is never blank.
        String str2 = str1.equals(buildNowPlayingText(null))
                ? getString(R.string.listening_to, new Object[]{ActionBarHelper.getStationName(this, this.playingIndex)}) : str1;
        Intent localIntent = new Intent("android.intent.action.SEND");
        localIntent.setType("text/plain");
        localIntent.putExtra("android.intent.extra.TEXT", str2);
        return localIntent;
    }

    /**
     * The refresh item exists only after onCreateOptionsMenu. Until then the request is remembered
     * in progressPending, which is also saved across recreation.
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
     * Also clears the pending flag, so a menu created later will not show a spinner for work that
     * has already finished.
     */
    final void hideProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.progressPending = false;
    }

    /**
     * Does nothing unless the service holds this playlist. The title is set only when the cached
     * title view is null. A position of -1 shows as "0:00".
     */
    final void updatePlaybackUi() {
        if ((this.audioService != null) && (isPlaylistPlaying())) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    String str = this.audioService.getNowPlayingText();
                    setTrackTitle(str);
                }
                int i = this.audioService.getPosition();
                if (i != -1) {
                    String str = TimeFormatter.format(i);
                    setCurrentTime(str);
                } else {
                    setCurrentTime("0:00");
                }
                // While playing, the position updater is scheduled 1000 ms later on the time view.
                if ((this.audioService.isPlaying()) && (this.timeCurrentView != null)) {
                    TextView localTextView = this.timeCurrentView;
                    Runnable localRunnable = this.positionUpdater;
                    localTextView.postDelayed(localRunnable, 1000L);
                }
            } else {
                setCurrentTime("0:00");
            }
            boolean bool = this.audioService.isPlaying();
            updatePlayPauseButtons(bool);
        }
    }

    /**
     * Publishes this.playlist through the manager's static slot before starting the save request,
     * the same hand-off that expandPlaylist uses.
     */
    final void savePlaylist() {
        Intent localIntent = new Intent("com.galravik.usascannerradio.Radio97041.PlaylistManager.action.SAVE", null, this, Radio97041_PlaylistManager.class);
        localIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", "Radio97041_playlist.json");
        Radio97041_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(localIntent);
    }

    @Override
    protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View paramView) {
        if (paramView != null) {
            int i = paramView.getId();
            if (i == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.updatePlaylist();
                    Intent localIntent2 = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    String str1 = "com.galravik.usascannerradio.extra.TRACK_INDEX";
                    int j;
                    if (this.playlist != null) {
                        j = this.playlist.getCurrentIndex();
                    } else {
                        j = 0;
                    }
                    localIntent2.putExtra(str1, j);
                    localIntent2.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
                    startService(localIntent2);
                }
            } else if (i == R.id.pause) {
                if (this.audioService != null) {
                    Intent localIntent1 = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(localIntent1);
                }
            } else if (i == R.id.stop) {
                if (this.audioService != null) {
                    Intent localIntent5 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(localIntent5);
                }
            } else if (i == R.id.prev) {
                // A true result implies audioService is non-null, so the dereferences below are
                // covered.
                boolean bool3 = isPlaylistPlaying();
                if (bool3) {
                    Intent localIntent4 = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    startService(localIntent4);
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter localBaseAdapter = (BaseAdapter) getListAdapter();
                    if (localBaseAdapter != null) {
                        localBaseAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (i == R.id.next) {
                boolean bool2 = isPlaylistPlaying();
                if (bool2) {
                    Intent localIntent3 = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    startService(localIntent3);
                } else if (this.playlist != null) {
                    AdvanceReason localAdvanceReason = AdvanceReason.MANUAL;
                    this.playlist.moveToNext(localAdvanceReason);
                    BaseAdapter localBaseAdapter = (BaseAdapter) getListAdapter();
                    if (localBaseAdapter != null) {
                        localBaseAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (i == R.id.indicator_shuffle_box) {
                ShuffleMode localShuffleMode = getShuffleMode();
                ShuffleMode localShuffleMode2 = ShuffleMode.SEQUENTIAL;
                if (localShuffleMode == localShuffleMode2) {
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (i == R.id.indicator_repeat_box) {
                RepeatMode localRepeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
                switch (localRepeatMode) {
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
     * The item id is the adapter position set in onCreateContextMenu; listOffset is added back to
     * get the playlist index. The group id picks the action. Handled groups return true even when
     * their action was skipped. Unknown groups, and an id of -1, go to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem paramMenuItem) {
        int i = paramMenuItem.getItemId();
        boolean bool;
        if (i != -1) {
            int j = this.listOffset + i;
            switch (paramMenuItem.getGroupId()) {
                case 1:
                    // Groups 1, 2 and 3 map to ringtone type codes 1, 2 and 4. Each also needs its
                    // enabled flag.
                    if (this.ringtoneEnabled) {
                        setAsRingtone(j, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (this.notificationEnabled) {
                        setAsRingtone(j, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (this.alarmEnabled) {
                        setAsRingtone(j, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (this.shareEnabled) {
                        Intent localIntent;
                        if (this.playlist != null) {
                            AudioItem localAudioItem = this.playlist.getItem(j);
                            if (localAudioItem != null) {
                                String str8 = buildNowPlayingText(localAudioItem);
                                String str10 = str8.equals(buildNowPlayingText(null))
                                        ? getString(R.string.listening_to, new Object[]{ActionBarHelper.getStationName(this, this.playingIndex)}) : str8;
                                localIntent = new Intent("android.intent.action.SEND");
                                localIntent.setType("text/plain");
                                localIntent.putExtra("android.intent.extra.TEXT", str10);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                localIntent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            localIntent = null;
                        }
                        if (localIntent != null) {
                            startActivity(localIntent);
                        }
                    }
                    break;
                case 6:
                    if (this.playlist != null) {
                        AudioItem localAudioItem = this.playlist.getItem(j);
                        if (localAudioItem != null) {
                            localAudioItem.getSource().isLiveStream();
                            this.trackInfoItem = localAudioItem;
                            // Dialog 3 is the progress dialog. onPrepareDialog starts the info
                            // fetch for trackInfoItem.
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (this.playlist != null) {
                        AudioItem localAudioItem = this.playlist.getItem(j);
                        if ((localAudioItem != null) && (localAudioItem.isCacheable()) && (!localAudioItem.getSource().isLiveStream())) {
                            // A bound cache service is called directly; otherwise a DOWNLOAD
                            // intent starts the service. Groups 11 and 12 differ only in the last
                            // flag, which on the intent path is sent as AUTOPLAY.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(localAudioItem.getUri(), false, true);
                                break;
                            }
                            Intent localIntent2 = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            localIntent2.putExtra("com.galravik.usascannerradio.extra.FROM_URI", localAudioItem.getUri());
                            localIntent2.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", true);
                            startService(localIntent2);
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem localAudioItem = this.playlist.getItem(j);
                        if ((localAudioItem != null) && (localAudioItem.isCacheable()) && (!localAudioItem.getSource().isLiveStream())) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(localAudioItem.getUri(), false, false);
                                break;
                            }
                            Intent localIntent1 = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            localIntent1.putExtra("com.galravik.usascannerradio.extra.FROM_URI", localAudioItem.getUri());
                            localIntent1.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", false);
                            startService(localIntent1);
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; without one this group does nothing.
                    if ((this.playlist != null) && (this.audioCacheService != null)) {
                        AudioItem localAudioItem = this.playlist.getItem(j);
                        if (localAudioItem != null) {
                            this.audioCacheService.cancelDownload(localAudioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(j);
                    break;
                case 15:
                    playTrack(j);
                    break;
                case 16:
                    // Pause and stop apply only when the service holds this playlist and j is its
                    // current track.
                    if ((this.audioService != null) && (this.playlist != null)
                            && (this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(j))) {
                        this.audioService.updatePlaylist();
                        this.audioService.setAutoResume(false);
                        Intent localIntent5 = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        startService(localIntent5);
                    }
                    break;
                case 17:
                    if ((this.audioService != null) && (this.playlist != null)
                            && (this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(j))) {
                        this.audioService.updatePlaylist();
                        this.audioService.setAutoResume(false);
                        Intent localIntent4 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        startService(localIntent4);
                    }
                    break;
                case 18:
                    if ((this.audioService != null) && (this.playlist != null)) {
                        boolean bool5;
                        // If the item is the one playing, the player is released before its cached
                        // file is evicted. The list is redrawn only if something was actually
                        // done.
                        if ((this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(j))) {
                            this.audioService.updatePlaylist();
                            this.audioService.setAutoResume(false);
                            this.audioService.releasePlayer();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getItemUri(j), 0);
                            }
                            bool5 = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getItemUri(j), 0);
                            bool5 = true;
                        } else {
                            bool5 = false;
                        }
                        if (bool5) {
                            BaseAdapter localBaseAdapter = (BaseAdapter) getListAdapter();
                            if (localBaseAdapter != null) {
                                localBaseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (this.playlist != null) {
                        AudioItem localAudioItem = this.playlist.getItem(j);
                        if (localAudioItem != null) {
                            // Same bound-or-intent pattern as the downloads, using the DELETE
                            // action.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteItem(localAudioItem.getUri());
                                break;
                            }
                            Intent localIntent3 = new Intent("com.galravik.usascannerradio.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            localIntent3.putExtra("com.galravik.usascannerradio.extra.FROM_URI", localAudioItem.getUri());
                            startService(localIntent3);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(paramMenuItem);
            }
            bool = true;
        } else {
            bool = super.onContextItemSelected(paramMenuItem);
        }
        return bool;
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.audio_list);
        ViewStub localViewStub = (ViewStub) findViewById(R.id.music_controls);
        if (localViewStub != null) {
            localViewStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the ids from their own layout.
            localViewStub.setInflatedId(-1);
            View localView2 = localViewStub.inflate();
            if (localView2 == null) {
                localViewStub.setVisibility(8);
            } else {
                TextView localTextView = (TextView) localView2.findViewById(R.id.track_title);
                if (localTextView != null) {
                    try {
                        String str = "#bebebe";
                        int i = ColorParser.parse(str);
                        localTextView.setTextColor(i);
                    } catch (IllegalArgumentException localIllegalArgumentException) {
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
        ActionBar localActionBar = getSupportActionBar();
        if (localActionBar != null) {
            ActionBarHelper.configure(localActionBar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, localActionBar, this.playingIndex);
        }
        ListView localListView = getListView();
        registerForContextMenu(localListView);
        View localView1 = findViewById(R.id.background_frosting);
        if (localView1 != null) {
            localView1.setBackgroundColor(2134061875);
        }
        boolean bool2;
        if (paramBundle != null) {
            boolean bool4 = paramBundle.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = bool4;
            AudioItem localAudioItem = (AudioItem) paramBundle.getParcelable("GettingTrackInfo");
            this.trackInfoItem = localAudioItem;
            // True while a track info fetch or the track info dialog was active. The load below
            // then passes a maximum age of 0 instead of one day.
            bool2 = this.trackInfoItem != null ? true : bool4;
            String str = paramBundle.getString("TrackInfoTitle");
            this.trackInfoTitle = str;
            str = paramBundle.getString("TrackInfoAlbum");
            this.trackInfoAlbum = str;
            str = paramBundle.getString("TrackInfoArtist");
            this.trackInfoArtist = str;
            str = paramBundle.getString("TrackInfoYear");
            this.trackInfoYear = str;
            str = paramBundle.getString("TrackInfoShoutcast");
            this.trackInfoShoutcast = str;
            str = paramBundle.getString("TrackInfoDescription");
            this.trackInfoDescription = str;
            int j = paramBundle.getInt("TrackInfoScrollY", 0);
            this.trackInfoScrollY = j;
            str = paramBundle.getString("StatusText");
            this.statusText = str;
            if (this.statusText != null) {
                String str1 = this.statusText;
                setTrackTitle(str1);
            }
            boolean bool5 = paramBundle.getBoolean("StartProgressWhenActionReady");
            this.progressPending = bool5;
            bool5 = paramBundle.getBoolean("NeedRefreshAction");
            this.needRefreshAction = bool5;
            bool5 = paramBundle.getBoolean("PlaylistIsExpandable");
            this.playlistExpandable = bool5;
        } else {
            bool2 = false;
        }
        // Only a fresh start may auto-play; recreation after a configuration change may not.
        this.firstLoad = paramBundle == null;
        // While the manager is already loading or expanding, no new request is sent; that
        // operation's broadcast supplies the playlist.
        boolean bool6 = Radio97041_PlaylistManager.isLoadingOrExpanding(this);
        if (!bool6) {
            int k = R.array.Radio97041_track_types;
            int m = R.array.Radio97041_track_files;
            // Expandable playlists go through the manager service. Non-expandable ones are built
            // synchronously from the resource arrays.
            this.playlistExpandable = Playlist.isExpandable(this, k, m);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // saved playlist may be up to one day old unless track info is being shown
                loadPlaylist((!this.showingTrackInfo) && (!bool2) ? 86400000L : 0L);
            } else {
                String str2 = "Radio97041/radio_playlist_468312_504518_97041";
                PlaylistBuilder localPlaylistBuilder = new PlaylistBuilder(this).setFolder(str2);
                int n = R.array.Radio97041_track_files;
                int i1 = R.array.Radio97041_track_titles;
                int i2 = R.array.Radio97041_track_descriptions;
                int i3 = R.array.Radio97041_track_types;
                Playlist localPlaylist = localPlaylistBuilder.setTracks(this, n, i1, i2, i3).setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                this.playlist = localPlaylist;
                refreshListView(localListView);
            }
        } else {
            // On a fresh start the expandable and refresh flags are computed here. On recreation
            // they already came from the bundle.
            if (paramBundle == null) {
                int i = R.array.Radio97041_track_types;
                int j = R.array.Radio97041_track_files;
                this.playlistExpandable = Playlist.isExpandable(this, i, j);
                boolean bool8 = this.playlistExpandable;
                this.needRefreshAction = bool8;
            }
            boolean bool3 = Radio97041_PlaylistManager.isExpanding(this);
            if (bool3) {
                showProgress();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys adjust media volume on this
        // screen.
        setVolumeControlStream(3);
        ActivityTracker.onCreate(this);
        StartupHelper.init(this);
        // "window" is Context.WINDOW_SERVICE.
        Display localDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (localDisplay != null) {
            int k = localDisplay.getRotation();
            this.screenRotation = k;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo) {
        super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
        AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) paramContextMenuInfo;
        int i = localAdapterContextMenuInfo.position + this.listOffset;
        if ((this.playlist != null) && (this.playlist.isValidIndex(i))) {
            AudioItem localAudioItem = this.playlist.getItem(i);
            if (localAudioItem != null) {
                String str1 = localAudioItem.getTitle();
                paramContextMenu.setHeaderTitle(str1);
                int j = localAdapterContextMenuInfo.position;
                paramContextMenu.add(6, j, 0, R.string.audio_context_menu_track_info);
            } else {
                paramContextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if ((this.ringtoneEnabled) && (hasTelephony())) {
                int k = localAdapterContextMenuInfo.position;
                paramContextMenu.add(1, k, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                int m = localAdapterContextMenuInfo.position;
                paramContextMenu.add(2, m, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                int n = localAdapterContextMenuInfo.position;
                paramContextMenu.add(3, n, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                int i1 = localAdapterContextMenuInfo.position;
                paramContextMenu.add(4, i1, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int paramInt) {
        Dialog localObject;
        switch (paramInt) {
            case 0:
                localObject = DialogFactory.create(this);
                break;
            case 2:
                // Kept in a field so onPrepareDialog can refill the same view each time the dialog
                // is shown.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                localObject = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClickFlagResetListener(this))
                        .setOnCancelListener(new CancelFlagResetListener(this))
                        .create();
                break;
            case 3: {
                ProgressDialog localProgressDialog = new ProgressDialog(this);
                localObject = localProgressDialog;
                String str1 = getString(R.string.getting_track_info);
                localProgressDialog.setMessage(str1);
                localProgressDialog.setIndeterminate(true);
                localProgressDialog.setOnCancelListener(new CancelTrackInfoDialogListener(this));
                break;
            }
            default:
                localObject = super.onCreateDialog(paramInt);
                break;
        }
        return localObject;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        MenuInflater localMenuInflater = getSupportMenuInflater();
        localMenuInflater.inflate(R.menu.radio_list_options_menu, paramMenu);
        if (this.shareProviderEnabled) {
            MenuItem localMenuItem = paramMenu.findItem(R.id.share);
            if (localMenuItem != null) {
                ShareActionProvider localShareActionProvider = (ShareActionProvider) localMenuItem.getActionProvider();
                if (localShareActionProvider != null) {
                    String str = "share_history.xml";
                    localShareActionProvider.setShareHistoryFileName(str);
                    Intent localIntent = createShareIntent();
                    localShareActionProvider.setShareIntent(localIntent);
                }
            }
        } else {
            paramMenu.removeItem(R.id.share);
        }
        // Inflated after the station menu, so the default items come after its items.
        localMenuInflater.inflate(R.menu.default_options_menu, paramMenu);
        if (this.needRefreshAction) {
            MenuItem localMenuItem = paramMenu.findItem(R.id.refresh);
            this.refreshMenuItem = localMenuItem;
            if (this.progressPending) {
                showProgress();
            }
        } else {
            this.refreshMenuItem = null;
            paramMenu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(paramMenu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (this.trackInfoTask != null) {
            TrackInfoTask localTrackInfoTask2 = this.trackInfoTask;
            localTrackInfoTask2.cancel(true);
            this.trackInfoTask = null;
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
    protected void onListItemClick(ListView paramListView, View paramView, int paramInt, long paramLong) {
        int i = this.listOffset + paramInt;
        if (i >= 0) {
            playTrack(i);
        }
        super.onListItemClick(paramListView, paramView, paramInt, paramLong);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        int i;
        switch (paramMenuItem.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent localIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(localIntent);
                }
                i = 1;
                break;
            case R.id.refresh:
                // The list position is saved first so refreshListView restores it when the
                // expanded playlist arrives.
                savePlaybackState();
                expandPlaylist();
                i = 1;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                i = 1;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                i = 0;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                i = 0;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    i = 1;
                    break;
                }
                i = 0;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    i = 1;
                    break;
                }
                i = 0;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    i = 1;
                    break;
                }
                i = 0;
                break;
            case R.id.goto_current_track:
                if (this.playlist != null && this.playlist.isValidIndex(this.playlist.getCurrentIndex())) {
                    getListView().setSelection(this.playlist.getCurrentIndex() - this.listOffset);
                    i = 1;
                    break;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                i = 1;
                break;
            default:
                i = 0;
                break;
        }
        return (i != 0) || ActionBarHelper.handleMenuItem(this, paramMenuItem) || super.onOptionsItemSelected(paramMenuItem);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        savePlaybackState();
        this.configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int paramInt, Dialog paramDialog) {
        super.onPrepareDialog(paramInt, paramDialog);
        if (paramInt == 2) {
            if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
                TextView localTextView1 = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (localTextView1 != null) {
                    if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0)) {
                        localTextView1.setText(this.trackInfoTitle);
                    } else {
                        localTextView1.setText(getString(R.string.track_has_no_title));
                    }
                }
                View localView2 = this.trackInfoView.findViewById(R.id.artist_heading);
                View localView3 = this.trackInfoView.findViewById(R.id.artist_line);
                TextView localTextView2 = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
                    if (localView2 != null) {
                        localView2.setVisibility(0);
                    }
                    if (localView3 != null) {
                        localView3.setVisibility(0);
                    }
                    if (localTextView2 != null) {
                        localTextView2.setText(this.trackInfoArtist);
                        localTextView2.setVisibility(0);
                    }
                } else {
                    if (localView2 != null) {
                        localView2.setVisibility(8);
                    }
                    if (localView3 != null) {
                        localView3.setVisibility(8);
                    }
                    if (localTextView2 != null) {
                        localTextView2.setVisibility(8);
                    }
                }
                View localView5 = this.trackInfoView.findViewById(R.id.album_heading);
                View localView6 = this.trackInfoView.findViewById(R.id.album_line);
                TextView localTextView3 = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
                    if (localView5 != null) {
                        localView5.setVisibility(0);
                    }
                    if (localView6 != null) {
                        localView6.setVisibility(0);
                    }
                    if (localTextView3 != null) {
                        localTextView3.setText(this.trackInfoAlbum);
                        localTextView3.setVisibility(0);
                    }
                } else {
                    if (localView5 != null) {
                        localView5.setVisibility(8);
                    }
                    if (localView6 != null) {
                        localView6.setVisibility(8);
                    }
                    if (localTextView3 != null) {
                        localTextView3.setVisibility(8);
                    }
                }
                View localView7 = this.trackInfoView.findViewById(R.id.year_heading);
                View localView8 = this.trackInfoView.findViewById(R.id.year_line);
                TextView localTextView5 = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
                    if (localView7 != null) {
                        localView7.setVisibility(0);
                    }
                    if (localView8 != null) {
                        localView8.setVisibility(0);
                    }
                    if (localTextView5 != null) {
                        localTextView5.setText(this.trackInfoYear);
                        localTextView5.setVisibility(0);
                    }
                } else {
                    if (localView7 != null) {
                        localView7.setVisibility(8);
                    }
                    if (localView8 != null) {
                        localView8.setVisibility(8);
                    }
                    if (localTextView5 != null) {
                        localTextView5.setVisibility(8);
                    }
                }
                View localView9 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View localView10 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView localTextView7 = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0)) {
                    if (localView9 != null) {
                        localView9.setVisibility(0);
                    }
                    if (localView10 != null) {
                        localView10.setVisibility(0);
                    }
                    if (localTextView7 != null) {
                        localTextView7.setText(this.trackInfoShoutcast);
                        localTextView7.setVisibility(0);
                    }
                } else {
                    if (localView9 != null) {
                        localView9.setVisibility(8);
                    }
                    if (localView10 != null) {
                        localView10.setVisibility(8);
                    }
                    if (localTextView7 != null) {
                        localTextView7.setVisibility(8);
                    }
                }
                View localView11 = this.trackInfoView.findViewById(R.id.description_heading);
                View localView12 = this.trackInfoView.findViewById(R.id.description_line);
                TextView localTextView9 = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0)) {
                    if (localView11 != null) {
                        localView11.setVisibility(0);
                    }
                    if (localView12 != null) {
                        localView12.setVisibility(0);
                    }
                    if (localTextView9 != null) {
                        localTextView9.setText(this.trackInfoDescription);
                        localTextView9.setVisibility(0);
                        ScrollView localScrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (localScrollView != null) {
                            // Posted so the scroll runs after the dialog has laid out its content.
                            localScrollView.post(new ScrollToPositionTask(this, localScrollView));
                        }
                    }
                } else {
                    if (localView11 != null) {
                        localView11.setVisibility(8);
                    }
                    if (localView12 != null) {
                        localView12.setVisibility(8);
                    }
                    if (localTextView9 != null) {
                        localTextView9.setVisibility(8);
                    }
                }
            }
        } else if (paramInt == 3) {
            AudioItem localAudioItem = this.trackInfoItem;
            if (localAudioItem != null) {
                if (localAudioItem.getSource().isLiveStream()) {
                    this.trackInfoItem = localAudioItem;
                    StreamInfoListener localStreamInfoListener = new StreamInfoCallbackB(this, localAudioItem);
                    StreamLoadTask localStreamInfoTask = new StreamLoadTask(localStreamInfoListener);
                    this.trackInfoTask = localStreamInfoTask;
                    localStreamInfoTask.execute(new String[]{localAudioItem.getUri()});
                } else {
                    this.trackInfoItem = localAudioItem;
                    TrackInfoListener localTrackInfoListener = new TrackInfoLoadCallback(this, localAudioItem);
                    if (localAudioItem.isAsset()) {
                        AssetLoadTask localAssetTrackInfoTask = new AssetLoadTask(localTrackInfoListener);
                        this.trackInfoTask = localAssetTrackInfoTask;
                        try {
                            String str1 = localAudioItem.getUri();
                            String str2 = this.playlist != null ? this.playlist.getFolder()
                                    : "Radio97041/radio_playlist_468312_504518_97041";
                            // The folder prefixes the asset path: folder "Radio" and URI "a.mp3"
                            // give "Radio/a.mp3". A null or empty folder uses the URI alone.
                            String str3 = (str2 != null) && (!"".equals(str2)) ? str2 + "/" + str1 : str1;
                            localAssetTrackInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(str3)});
                        } catch (IOException localIOException) {
                            localIOException.printStackTrace();
                            this.trackInfoTask = null;
                            this.trackInfoItem = null;
                            if (this.uiHandler != null) {
                                // On an open failure the task and item are cleared, and the error
                                // callback is posted to run after onPrepareDialog returns.
                                this.uiHandler.post(new ApplyTrackInfoTask2(this, localAudioItem));
                            }
                        }
                    } else {
                        FileLoadTask localUrlTrackInfoTask = new FileLoadTask(localTrackInfoListener);
                        this.trackInfoTask = localUrlTrackInfoTask;
                        localUrlTrackInfoTask.execute(new String[]{localAudioItem.getUri()});
                    }
                }
            } else if (this.uiHandler != null) {
                this.uiHandler.post(new ShowTrackInfoErrorTask(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu paramMenu) {
        boolean bool = super.onPrepareOptionsMenu(paramMenu);
        return bool;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus localPlaylistStatus = Radio97041_PlaylistManager.readStatus(this);
            PlaylistStatus localPlaylistStatus1 = PlaylistStatus.EXPANDED;
            if (localPlaylistStatus == localPlaylistStatus1) {
                expandPlaylist();
            } else {
                PlaylistStatus localPlaylistStatus2 = PlaylistStatus.SAVED;
                if (localPlaylistStatus == localPlaylistStatus2) {
                    loadPlaylist(86400000L);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle paramBundle) {
        super.onRestoreInstanceState(paramBundle);
        // Held until onResume, which applies it to the list and clears it.
        Parcelable localParcelable = paramBundle.getParcelable("listState");
        this.listState = localParcelable;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            ListView localListView = getListView();
            Parcelable localParcelable = this.listState;
            localListView.onRestoreInstanceState(localParcelable);
            this.listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle paramBundle) {
        super.onSaveInstanceState(paramBundle);
        Parcelable localParcelable1 = getListView().onSaveInstanceState();
        this.listState = localParcelable1;
        String str1 = "listState";
        Parcelable localParcelable2 = this.listState;
        paramBundle.putParcelable(str1, localParcelable2);
        if (this.trackInfoItem != null) {
            String str2 = "GettingTrackInfo";
            AudioItem localAudioItem = this.trackInfoItem;
            paramBundle.putParcelable(str2, localAudioItem);
        }
        boolean bool1 = this.showingTrackInfo;
        paramBundle.putBoolean("ShowingTrackInfo", bool1);
        if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
            View localView = this.trackInfoView.findViewById(R.id.scrollview);
            if (localView != null) {
                int i = localView.getScrollY();
                this.trackInfoScrollY = i;
                String str3 = "TrackInfoScrollY";
                int j = this.trackInfoScrollY;
                paramBundle.putInt(str3, j);
            }
        }
        String str4 = "TrackInfoTitle";
        String str5 = this.trackInfoTitle;
        paramBundle.putString(str4, str5);
        str4 = "TrackInfoAlbum";
        str5 = this.trackInfoAlbum;
        paramBundle.putString(str4, str5);
        str4 = "TrackInfoArtist";
        str5 = this.trackInfoArtist;
        paramBundle.putString(str4, str5);
        str4 = "TrackInfoYear";
        str5 = this.trackInfoYear;
        paramBundle.putString(str4, str5);
        str4 = "TrackInfoShoutcast";
        str5 = this.trackInfoShoutcast;
        paramBundle.putString(str4, str5);
        str4 = "TrackInfoDescription";
        str5 = this.trackInfoDescription;
        paramBundle.putString(str4, str5);
        String str6 = "StartProgressWhenActionReady";
        boolean bool2 = this.progressPending;
        paramBundle.putBoolean(str6, bool2);
        str6 = "NeedRefreshAction";
        bool2 = this.needRefreshAction;
        paramBundle.putBoolean(str6, bool2);
        str6 = "PlaylistIsExpandable";
        bool2 = this.playlistExpandable;
        paramBundle.putBoolean(str6, bool2);
        String str7 = "StatusText";
        String str8 = this.statusText;
        paramBundle.putString(str7, str8);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.refreshTheme(getSupportActionBar(), this.playingIndex);
        PlaybackSource localPlaybackSource = PodcastPreferences.loadDefaultPlayMode(this);
        this.playlistMode = localPlaybackSource;
        // Binds with the START action and player type 3 unless a bind is done or pending. Each
        // receiver is registered only if its field is null; onStop nulls the fields so the next
        // start registers them again.
        if ((!this.serviceBound) && (!this.serviceBindRequested)) {
            this.serviceBindRequested = true;
            Intent localIntent = new Intent("com.galravik.usascannerradio.audio.action.START", null, this, AudioService.class);
            localIntent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
            ServiceConnection localServiceConnection = this.audioServiceConnection;
            bindService(localIntent, localServiceConnection, BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter localIntentFilter1 = new IntentFilter("com.galravik.usascannerradio.broadcast.STATE_CHANGED");
            localIntentFilter1.addAction("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED");
            localIntentFilter1.addAction("com.galravik.usascannerradio.broadcast.POSITION_CHANGED");
            localIntentFilter1.addAction("com.galravik.usascannerradio.broadcast.TRACK_CHANGED");
            localIntentFilter1.addAction("com.galravik.usascannerradio.broadcast.ERROR");
            localIntentFilter1.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver97041(this);
            if (this.audioServiceReceiver != null) {
                BroadcastReceiver localBroadcastReceiver1 = this.audioServiceReceiver;
                registerReceiver(localBroadcastReceiver1, localIntentFilter1);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter localIntentFilter2 = new IntentFilter("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET");
            localIntentFilter2.addAction("com.galravik.usascannerradio.SetRingtoneService.ERROR");
            localIntentFilter2.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver97041(this);
            if (this.setRingtoneReceiver != null) {
                BroadcastReceiver localBroadcastReceiver2 = this.setRingtoneReceiver;
                registerReceiver(localBroadcastReceiver2, localIntentFilter2);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter localIntentFilter2 = new IntentFilter("com.galravik.usascannerradio.Radio97041.PlaylistManager.broadcast.PLAYLIST_LOADED");
            localIntentFilter2.addAction("com.galravik.usascannerradio.Radio97041.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            localIntentFilter2.addAction("com.galravik.usascannerradio.Radio97041.PlaylistManager.broadcast.PLAYLIST_SAVED");
            localIntentFilter2.addAction("com.galravik.usascannerradio.Radio97041.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            localIntentFilter2.addAction("com.galravik.usascannerradio.Radio97041.PlaylistManager.broadcast.ERROR");
            localIntentFilter2.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver97041(this);
            if (this.playlistManagerReceiver != null) {
                BroadcastReceiver localBroadcastReceiver3 = this.playlistManagerReceiver;
                registerReceiver(localBroadcastReceiver3, localIntentFilter2);
            }
        }
        // Runs after the bind request. If the service is not connected yet, this does nothing.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable) {
            boolean bool1 = Radio97041_PlaylistManager.isSavingOrExpanding(this);
            if (!bool1) {
                savePlaylist();
            }
        }
        if (this.playlistTask != null) {
            CacheSyncTask5 localCacheSyncTask5 = this.playlistTask;
            localCacheSyncTask5.cancel(true);
            this.playlistTask = null;
        }
        if (this.serviceBound || this.serviceBindRequested) {
            ServiceConnection localServiceConnection = this.audioServiceConnection;
            unbindService(localServiceConnection);
            this.serviceBound = false;
            this.serviceBindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            BroadcastReceiver localBroadcastReceiver1 = this.audioServiceReceiver;
            unregisterReceiver(localBroadcastReceiver1);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            BroadcastReceiver localBroadcastReceiver2 = this.setRingtoneReceiver;
            unregisterReceiver(localBroadcastReceiver2);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            BroadcastReceiver localBroadcastReceiver3 = this.playlistManagerReceiver;
            unregisterReceiver(localBroadcastReceiver3);
            this.playlistManagerReceiver = null;
        }
        // The title view is looked up again after restart, which also makes updatePlaybackUi
        // refresh the title text.
        this.trackTitleView = null;
        this.seekBar = null;
        hideProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
