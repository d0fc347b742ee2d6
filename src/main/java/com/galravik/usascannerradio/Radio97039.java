/*
 * Runs one station's track list screen: it builds or loads a playlist, shows it in a list, and
 * turns play, pause, stop, skip, shuffle and repeat requests into action intents started on a
 * bound AudioService. Loading, expanding and saving the playlist go to Radio97039_PlaylistManager
 * through intents plus a static playlist slot, and results come back through broadcast receivers
 * registered in onStart and removed in onStop. The activity and the service each hold a Playlist;
 * isPlaylistPlaying compares the two, and refreshPlaybackUi and updatePlayPauseButtons change the
 * controls only when they match. List scroll position, player state and track info dialog contents
 * are kept in preferences or the instance Bundle and restored when the activity is recreated.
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
 * The activity is its own click listener for the inflated playback buttons, and onClick dispatches
 * on the view id. Service state reaches it through the audioService field, which is filled by the
 * playerConnection callback object and set to null again in onDestroy.
 */
public class Radio97039 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Dialog ids passed to showDialog; onCreateDialog builds each one and onPrepareDialog fills it
     * in each time it is shown.
     */
    private static final int	DIALOG_BASIC_PROGRESS			= 0;
    private static final int	DIALOG_TRACK_INFO				= 2;
    private static final int	DIALOG_GETTING_TRACK_INFO		= 3;

    /**
     * Context menu group ids. The menu item id carries the list row position, so
     * onContextItemSelected switches on the group id to find the action and on the item id to find
     * the row.
     */
    private static final int	CONTEXT_MENU_SET_RINGTONE		= 1;
    private static final int	CONTEXT_MENU_SET_NOTIFICATION	= 2;
    private static final int	CONTEXT_MENU_SET_ALARM_SOUND	= 3;
    private static final int	CONTEXT_MENU_SHARE_TRACK		= 4;
    private static final int	CONTEXT_MENU_SHOW_TRACK_INFO	= 6;
    private static final int	CONTEXT_MENU_DOWNLOAD_AND_PLAY	= 11;
    private static final int	CONTEXT_MENU_DOWNLOAD_TRACK		= 12;
    private static final int	CONTEXT_MENU_CANCEL_DOWNLOAD	= 13;
    private static final int	CONTEXT_MENU_PLAY_TRACK			= 14;
    private static final int	CONTEXT_MENU_RESUME_TRACK		= 15;
    private static final int	CONTEXT_MENU_PAUSE_TRACK		= 16;
    private static final int	CONTEXT_MENU_STOP_TRACK			= 17;
    private static final int	CONTEXT_MENU_DISMISS_TRACK		= 18;
    private static final int	CONTEXT_MENU_DELETE_TRACK		= 19;

    /**
     * Name of the playlist file that the playlist manager loads from and saves to for this
     * station.
     */
    private static final String	PLAYLIST_FILE	= "Radio97039_playlist.json";

    /**
     * Folder name given to every playlist built here; onPrepareDialog also uses it as the asset
     * folder prefix when no playlist is loaded yet.
     */
    private static final String PLAYLIST_ID     = "Radio97039/radio_playlist_468312_504518_97039";
    
    private static boolean			autoStartEnabled		= true;

    /**
     * Shared by all instances; onCreate uses it to look up the action bar's button_grid resource.
     */
    private static ThemeHelper		themeHelper				= new ThemeHelper();


    /**
     * 0xffffffff is -1 as an int, so the default check in onCreate holds on first creation and the
     * value is replaced by ActionBarHelper.getThemeId.
     */
    int								accentColor				= 0xffffffff;									// -1 means default

    private PlaybackSource			playerType				= PlaybackSource.STREAM;
    private Toast					statusToast				= null;
    /**
     * Vertical scroll offset of the track info dialog's ScrollView, captured in
     * onSaveInstanceState and read back in onCreate so the dialog can reopen at the same place.
     */
    int								trackInfoScrollY;
    /**
     * Track info fields shown by the DIALOG_TRACK_INFO dialog; each one that is null or empty
     * hides its heading, divider line and text view in onPrepareDialog.
     */
    String							trackInfoTitle;
    String							trackInfoAlbum;
    String							trackInfoArtist;
    String							trackInfoYear;
    String							trackInfoShoutcast;
    String							trackInfoDescription;
    /**
     * Item whose info is being fetched. It survives recreation through the "GettingTrackInfo"
     * Bundle key and is cleared when the asset cannot be opened.
     */
    AudioItem						trackInfoItem;
    /**
     * Background task that reads track info; onDestroy cancels it so it cannot deliver to a
     * destroyed activity.
     */
    TrackInfoTask					trackLoadTask;
    private CacheRefreshTask97039				loadTask;
    /**
     * The activity's own playlist; it may differ from the instance the audio service holds, and
     * syncServicePlaylist reconciles the two.
     */
    Playlist						playlist;
    PendingRequest						cacheHelper;
    /**
     * True while the track info dialog is up; saved and restored so the dialog contents are
     * rebuilt after recreation.
     */
    boolean							showingTrackInfo;
    /**
     * serviceConnected marks a finished bind and serviceBindRequested a bind in flight; onStart
     * binds only when both are false and onStop unbinds when either is true, so each bind pairs
     * with one unbind.
     */
    boolean							serviceConnected		= false;
    private boolean					serviceBindRequested	= false;
    /**
     * These flags gate both the context menu entries and the handling of the matching group ids,
     * so an entry that is not offered also does nothing if its id arrives.
     */
    private boolean					ringtoneAllowed			= false;
    private boolean					notificationAllowed		= false;
    private boolean					alarmAllowed			= false;
    private boolean					shareAllowed			= true;
    private boolean					shareProviderEnabled	= false;
    /**
     * Set only when the activity starts fresh, with no saved state; refreshList then starts track
     * 0 once and clears it.
     */
    boolean							autoStartFlag			= false;
    private boolean					playlistExpandable;
    boolean							initialSyncPending;
    boolean							cacheReady;
    /**
     * Records that refresh progress was asked for before the refresh menu item existed;
     * onCreateOptionsMenu shows it once the item is found.
     */
    private boolean					progressPending;
    /**
     * Whether the options menu keeps its refresh item; it is set for expandable playlists and
     * saved across recreation.
     */
    private boolean					needRefreshAction;
    private boolean					configChanging;
    /**
     * Added to a list row position to get the playlist index, and subtracted when scrolling to the
     * current track.
     */
    private int						listOffset;
    /**
     * Scroll state of the ListView, read in onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable				listState;
    AudioService					audioService;
    AudioCacheService				cacheService;
    /**
     * Reposted by refreshPlaybackUi one second after each update while audio plays, keeping the
     * elapsed time label current.
     */
    Runnable						positionUpdater			= new PositionUpdater(this);
    /**
     * View references are looked up lazily and cached; onStop clears some of them so the next
     * lookup finds the current layout.
     */
    TextView						timeCurrentView;
    private ImageButton				playButton;
    private ImageButton				pauseButton;
    private ImageButton				stopButton;
    private TextView				trackTitleView;
    SeekBar							seekBar;
    private View					trackInfoView;
    private MenuItem				refreshMenuItem;
    private ImageView				albumArtView;
    private AudioServiceReceiver97039	audioReceiver;
    private SetRingtoneReceiver97039	ringtoneReceiver;
    private PlaylistManagerReceiver97039	playlistReceiver;
    /**
     * Created with the thread that constructs the activity, so posted runnables such as the track
     * info error reports run on that thread.
     */
    private final Handler			mainHandler				= new Handler();

    /**
     * Display rotation recorded in onCreate; it is -1 until a Display is found.
     */
    private int						displayRotation			= -1;

    /**
     * Last text given to setTrackTitle; it is saved under "StatusText" and written back to the
     * title view after recreation.
     */
    String							statusText;

    ProgressTimer					progressTimer			= new ProgressTimer(new ProgressTimerListener(this));

    /**
     * Fixed feature switches for this station: elapsed time shown, cache status hidden, repeat
     * mode off.
     */
    static boolean showsTime() { return true; }
    static boolean showsCacheStatus() { return false; }
    static RepeatMode getRepeatMode() { return RepeatMode.OFF; }
    /**
     * Each of these helpers resets one field of the given activity and returns the reset value, so
     * a caller can clear and use the result in a single expression.
     */
    static boolean clearInitialLoad(Radio97039 r) { r.initialSyncPending = false; return false; }
    static PendingRequest clearPendingRequest(Radio97039 r) { r.cacheHelper = null; return null; }
    static AudioItem clearTrackInfoItem(Radio97039 r) { r.trackInfoItem = null; return null; }
    static TrackInfoTask clearInfoTask(Radio97039 r) { r.trackLoadTask = null; return null; }
    static int clearTrackInfoScrollY(Radio97039 r) { r.trackInfoScrollY = 0; return 0; }

    /**
     * Builds the "listening to" line for one item. With a title, the album, artist and year that
     * are present follow in parentheses, comma separated, and link items add their uri; without a
     * title the uri alone is used. For example title "Song", no album, artist "Band", year "1999"
     * gives "Song (Band, 1999)" before formatting. A null item formats an empty string, which
     * callers compare against to detect an item with no usable text.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String trackText = "";

        if (item != null)
        {
            trackText = item.getTitle();
            if (trackText != null && trackText.length() > 0)
            {
                boolean haveAlbum = false;
                boolean haveArtist = false;
                boolean haveYear = false;

                final String album = item.getAlbum();
                haveAlbum = album != null && album.length() > 0;

                final String artist = item.getArtist();
                haveArtist = artist != null && artist.length() > 0;

                final String year = item.getYear();
                haveYear = year != null && year.length() > 0;

                // Only the fields that are present are joined, and the order is always album, then
                // artist, then year.
                if (haveAlbum || haveArtist || haveYear)
                {
                    trackText += " (";

                    if (haveAlbum)
                    {
                        trackText += album;
                        if (haveArtist)
                            trackText += ", " + artist;
                        if (haveYear)
                            trackText += ", " + year;
                    }
                    else if (haveArtist)
                    {
                        trackText += artist;
                        if (haveYear)
                            trackText += ", " + year;
                    }
                    else if (haveYear)
                    {
                        trackText += year;
                    }

                    trackText += ")";
                }

                // Link items get their uri after the text; the length check keeps a leading space
                // out of the result.
                if (item.isLink())
                {
                    if (trackText.length() > 0)
                        trackText += " ";
                    trackText += item.getUri();
                }
            }
            else
            {
                String uriLabel = item.getUri();
                if (uriLabel != null && uriLabel.length() > 0)
                {
                    trackText = item.getUri();
                }
                else
                {
                    trackText = "";
                }
            }
        }

        // The final text always passes through the listening_to format string, including the empty
        // case.
        trackText = getString(R.string.listening_to, trackText);

        return trackText;
    }

    /**
     * Hands one playlist item to SetRingtoneService as a ringtone, notification or alarm sound.
     * The checks run in order: external storage must be mounted, a playlist must exist, the index
     * must name an item, live streams are refused, and ringtones are refused on devices with no
     * phone radio. Each refusal shows a long toast instead of starting the service.
     */
    private void setAsSound(int index, int ringtoneType)
    {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            Playlist playlist = this.playlist;

            if (playlist != null)
            {
                // isValidIndex keeps an out-of-range index from reaching getItem.
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;

                if (item != null)
                {
                    // A live stream cannot be set as a sound, so the toast names the refused sound
                    // type through getRingtoneTypeName.
                    if (item.getSource().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                    }
                    else if (!hasPhoneRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);

                        // The service receives the item, the playlist folder and the sound type as
                        // extras; the outcome comes back through the receiver registered in
                        // onStart.
                        intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load this station's saved playlist file; maxAge is passed
     * through as the age limit in milliseconds, and the result arrives later as a broadcast.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.galravik.usascannerradio.Radio97039.PlaylistManager.action.LOAD", null, this,
                Radio97039_PlaylistManager.class);

        intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Attaches the playlist to the list, restores the saved scroll position, and on a fresh start
     * may begin playback. The adapter is created once and only has its playlist swapped after
     * that, so the list keeps its adapter across reloads.
     */
    void refreshList(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio97039));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // The index and top offset come from savePlaybackState; for example listIndex 5 with
            // listTop -20 puts row 5 at the top, shifted up 20 pixels.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // The initial sync runs once: initialSyncPending is cleared on both paths, so later
            // reloads never restart playback on their own.
            if (initialSyncPending && playlist != null && audioService != null)
            {
                // isNewPlaylist is true when the service already holds a playlist that matches
                // this one.
                boolean isNewPlaylist = playlist.isSameAs(audioService.getPlaylist());
                // && binds tighter than ||. This starts track 0 when the service is idle, or
                // when it is stopped on a playlist that does not match this one.
                if (audioService.isIdle() || audioService.isStopped() && !isNewPlaylist)
                {
                    playTrack(0);
                    initialSyncPending = false;
                    return;
                }
                initialSyncPending = false;
            }
        }
    }

    /**
     * Applies a shuffle mode to both the activity's playlist and the service's playlist, which may
     * be separate objects, then stores it under "PLAYLIST_MODE" in shared preferences. commit
     * writes synchronously, so the mode is on storage before the toast appears.
     */
    private void setShuffleMode(ShuffleMode mode, String toastText)
    {
        if (playlist != null)
        {
            playlist.setShuffleMode(mode);
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
        {
            servicePlaylist.setShuffleMode(mode);
        }

        // The preferences file is named after AudioActivity rather than this class, so the stored
        // mode is read through that shared name.
        SharedPreferences preferences = getSharedPreferences("com.galravik.usascannerradio.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor pe = preferences.edit();
            if (pe != null)
            {
                pe.putString("PLAYLIST_MODE", mode.name());
                pe.commit();
            }
        }

        if (toastText != null && toastText.length() > 0)
        {
            showToast(toastText);
        }
    }

    /**
     * Sets the repeat mode on the service and on the activity's playlist, then stores it under
     * "REPEAT_MODE"; a null or empty toastText skips the toast, which the options menu path relies
     * on.
     */
    private void setRepeatMode(RepeatMode mode, String toastText)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences preferences = getSharedPreferences("com.galravik.usascannerradio.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor pe = preferences.edit();
            if (pe != null)
            {
                pe.putString("REPEAT_MODE", mode.name());
                pe.commit();
            }
        }

        if (toastText != null && toastText.length() > 0)
        {
            showToast(toastText);
        }
    }

    /**
     * Reuses one Toast instance, replacing its text, instead of creating a new toast on each call.
     */
    private void showToast(String toastText)
    {
        if (toastText != null && toastText.length() > 0)
        {
            if (statusToast == null)
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (statusToast != null)
            {
                statusToast.setText(toastText);
                statusToast.show();
            }
        }
    }

    /**
     * Shows pause while the service is playing this activity's playlist, and play otherwise;
     * exactly one of the two buttons is visible after the call. A true argument alone is not
     * enough, because isPlaylistPlaying must also hold.
     */
    void updatePlayPauseButtons(boolean isPlaying)
    {
        if (isPlaying && isPlaylistPlaying())
        {
            isPlaying = true;
        }
        else
        {
            isPlaying = false;
        }

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null)
        {
            if (isPlaying)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            if (isPlaying)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /** Tells whether the given uri has a cached file on storage. */
    boolean isCached(String uri)
    {
        // Empty or null uris and a missing cache service all count as not cached; otherwise the
        // file at the cache service's path for that uri must exist.
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts the given playlist index on the audio service. getListAdapter must already be set,
     * which refreshList does, or the lookup throws. The service receives this playlist with
     * auto-resume off, then a play intent carrying the index.
     */
    void playTrack(int index)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes refreshPlaybackUi write the new track's title,
            // since it sets the title only when this reference is null.
            trackTitleView = null;

            // Without a live connection the play intent is also used to bind; once connected the
            // UI refresh happens through the connection instead of here.
            if (!serviceConnected)
            {
                serviceBindRequested = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            }
            else
            {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Hands a freshly loaded playlist to the audio service, keeping the current track where the
     * service's playlist matches it.
     */
    void syncServicePlaylist(Playlist newPlaylist)
    {
        // When the service's playlist is this activity's own instance, the current track is left
        // alone; only the player state is copied and the new playlist handed over.
        if (audioService != null && newPlaylist != null)
        {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null)
            {
                Playlist.checkState();
                if (!oldPlaylist.isSameInstance(playlist))
                {
                    // A service playlist with different contents is left in place and the new one
                    // is not handed over at all.
                    if (!oldPlaylist.isSameAs(newPlaylist))
                    {
                        return;
                    }

                    // The old current index is kept only when it still points at the service's
                    // current item; otherwise the item is searched in the new playlist, first as
                    // an object and then by uri, and -1 results when neither finds it.
                    int currentTrack = oldPlaylist.getCurrentIndex();

                    if (currentTrack == -1 || !AudioItem.isSame(oldPlaylist.getItem(currentTrack), audioService.getCurrentItem()))
                    {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null)
                        {
                            currentTrack = newPlaylist.indexOf(audioItem);
                            if (currentTrack == -1)
                            {
                                currentTrack = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        }
                        else
                        {
                            currentTrack = -1;
                        }
                    }

                    // An index that is still -1 or out of range leaves the new playlist's own
                    // current index as it was.
                    if (newPlaylist.isValidIndex(currentTrack))
                    {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }

                // The player state is copied even when the index was not carried over, so the new
                // playlist reports the service's state.
                newPlaylist.setPlayerState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    void setTimeText(String text)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null)
        {
            timeCurrentView.setText(text);
        }
    }

    void setTrackTitle(String text)
    {
        // statusText is updated even if the view cannot be found, so the text still survives
        // recreation.
        statusText = text;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(text);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException, so callers must pass one of the three types.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        String ringtoneTypeName = null;

        switch (ringtoneType)
        {
        case RingtoneManager.TYPE_RINGTONE:
            ringtoneTypeName = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            ringtoneTypeName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            ringtoneTypeName = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return ringtoneTypeName;
    }

    /**
     * Builds an empty playlist with the station folder and current shuffle mode, places it in the
     * manager's static slot, and starts an EXPAND request naming the four track resource arrays.
     * The manager saves to PLAYLIST_FILE after expanding, and refresh progress shows until a
     * result arrives.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.galravik.usascannerradio.Radio97039.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio97039_PlaylistManager.class);

        Playlist newPlaylist = new PlaylistBuilder(this).setFolder(PLAYLIST_ID).setSource(PlaylistSource.AUTOMATIC)
                .setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (newPlaylist != null)
        {
            // The playlist goes into the static slot before startService, so it is already in
            // place when the started request is handled.
            Radio97039_PlaylistManager.setPlaylist(newPlaylist);

            intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILES_RES_ID", R.array.Radio97039_track_files);
            intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio97039_track_titles);
            intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio97039_track_descriptions);
            intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio97039_track_types);
            intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
            intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            showRefreshProgress();
        }
        else
        {
            // When the builder returns null, the list is redrawn with the current playlist so it
            // does not stay empty.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /** Gets the shuffle mode used for this station's playlist. */
    final ShuffleMode getShuffleMode()
    {
        ShuffleMode mode = null;

        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getShuffleMode();
            }
            else
            {
                if (audioService != null)
                {
                    mode = audioService.getShuffleMode();
                }
                else
                {
                    mode = ShuffleMode.SEQUENTIAL;
                }
            }
        }

        return mode;
    }

    /**
     * Stores the first visible row and its top pixel offset in the activity's private preferences,
     * plus the player state and current index when a playlist exists; refreshList reads the two
     * list values back.
     */
    private void savePlaybackState()
    {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // With no child views the offset falls back to 0, so an empty list restores to its top.
        int top = v == null ? 0 : v.getTop();

        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        if (sp != null)
        {
            SharedPreferences.Editor editor = sp.edit();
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
     * Compares playlists with isSameAs and does not look at whether audio is actually playing;
     * callers check the play state separately.
     */
    final boolean isPlaylistPlaying()
    {
        boolean isPlaying = false;

        if (audioService != null && playlist != null)
        {
            isPlaying = playlist.isSameAs(audioService.getPlaylist());
        }

        return isPlaying;
    }

    /**
     * Nothing happens until the time view has been found, since the timer and the label visibility
     * change together.
     */
    void stopProgressTimer()
    {
        if (progressTimer != null && timeCurrentView != null)
        {
            progressTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts the device as having a phone radio unless TelephonyManager reports PHONE_TYPE_NONE; a
     * missing TelephonyManager also counts as having one.
     */
    private boolean hasPhoneRadio()
    {
        boolean hasRadio = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
        {
            hasRadio = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return hasRadio;
    }

    /**
     * Builds the share text from the service's now playing text when the service has a current
     * track, otherwise from the playlist's current item. If the result equals the empty "listening
     * to" text, the station name from ActionBarHelper is used instead.
     */
    private Intent createShareIntent()
    {
        String trackText = "";

        if (audioService != null && audioService.hasCurrentTrack())
        {
            String title = audioService.getNowPlayingText();
            // The service's no_track placeholder is treated like an empty title, so it is never
            // shared as if it were a track name.
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
            {
                trackText = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isLink())
            {
                if (trackText.length() > 0)
                    trackText += " ";
                trackText += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            trackText = buildNowPlayingText(playlist.getCurrentItem());
        }

        // buildNowPlayingText(null) yields the formatted empty text, which is the value an item
        // without title or uri also produces.
        if (trackText.equals(buildNowPlayingText(null)))
        {
            String accentName = ActionBarHelper.getStationName(this, accentColor);
            trackText = getString(R.string.listening_to, accentName);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, trackText);

        return intent;
    }

    /**
     * If the options menu has not been built yet, the request is remembered and
     * onCreateOptionsMenu replays it.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else
        {
            progressPending = true;
        }
    }

    /**
     * Puts the seek bar at 0 and the time label at "0:00", looking up the seek bar first if onStop
     * cleared it.
     */
    void resetSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * progressPending is cleared even without a menu item, so a finished refresh is not shown
     * again when the menu is rebuilt.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        progressPending = false;
    }

    /**
     * Updates the title, time and buttons only while the service holds this playlist. A position
     * of -1 shows "0:00", and while playing positionUpdater is posted to run one second later.
     */
    final void refreshPlaybackUi()
    {
        if (audioService != null && isPlaylistPlaying())
        {
            if (audioService.hasCurrentTrack())
            {
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());

                int position = audioService.getPosition();
                if (position != -1)
                {
                    setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && timeCurrentView != null)
                {
                    timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            }
            else
            {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Puts this playlist in the manager's static slot and asks it to save to PLAYLIST_FILE; onStop
     * calls this only when the manager is not already saving or expanding.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.galravik.usascannerradio.Radio97039.PlaylistManager.action.SAVE", null, this,
                Radio97039_PlaylistManager.class);

        intent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        Radio97039_PlaylistManager.setPlaylist(playlist);

        startService(intent);
    }

    /**
     * Both timer calls guard against a null timer, although the field is set at construction.
     */
    void startProgressTimer()
    {
        if (progressTimer != null)
        {
            progressTimer.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // ActivityTracker is told before the default back handling finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            int viewId = v.getId();
            // Play always hands this playlist to the service first, so the service plays from the
            // activity's list and current index, or index 0 when no playlist exists.
            if (viewId == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (viewId == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.prev)
            {
                // While the service plays this playlist, skips go to the service; otherwise only
                // the local current index moves and the list redraws, and nothing starts playing.
                if (isPlaylistPlaying())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (viewId == R.id.next)
            {
                if (isPlaylistPlaying())
                {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (viewId == R.id.indicator_shuffle_box)
            {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL
                // switches to SEQUENTIAL.
                ShuffleMode mode = getShuffleMode();

                if (mode == ShuffleMode.SEQUENTIAL)
                {
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat_box)
            {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
                // step; with no playlist the cycle starts from OFF.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

                switch (mode)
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
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        // The item id holds the list row chosen in onCreateContextMenu, and listOffset turns it
        // into a playlist index. An id of -1 marks an item that did not come from that menu and
        // goes to the superclass.
        int index = item.getItemId();
        boolean handled = false;

        if (index != -1)
        {
            index += listOffset;

            switch (item.getGroupId())
            {
            case CONTEXT_MENU_SET_RINGTONE:
                // A disallowed sound type still counts as handled, so the item is consumed without
                // any action.
                if (ringtoneAllowed)
                {
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                }
                handled = true;
                break;

            case CONTEXT_MENU_SET_NOTIFICATION:
                if (notificationAllowed)
                {
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                handled = true;
                break;

            case CONTEXT_MENU_SET_ALARM_SOUND:
                if (alarmAllowed)
                {
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                }
                handled = true;
                break;

            case CONTEXT_MENU_PLAY_TRACK:
                playTrack(index);
                handled = true;
                break;

            case CONTEXT_MENU_SHARE_TRACK:
                if (shareAllowed)
                {
                    Intent intent = null;

                    Playlist playlist = this.playlist;

                    if (playlist != null)
                    {
                        // The share text is built from this item, not from what is playing, and
                        // falls back to the station name when the item has no text.
                        AudioItem audioItem = playlist.getItem(index);

                        if (audioItem != null)
                        {
                            String trackText = buildNowPlayingText(audioItem);

                            if (trackText.equals(buildNowPlayingText(null)))
                            {
                                String accentName = ActionBarHelper.getStationName(this, accentColor);
                                trackText = getString(R.string.listening_to, accentName);
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, trackText);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                handled = true;
                break;

            case CONTEXT_MENU_PAUSE_TRACK:
                // Pause and stop act only when the service holds this playlist and the chosen row
                // is its current item; other rows are consumed without effect.
                boolean playing = audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index);
                if (playing)
                {
                    audioService.updatePlaylist();
                    audioService.setAutoResume(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case CONTEXT_MENU_RESUME_TRACK:
                playTrack(index);
                handled = true;
                break;

            case CONTEXT_MENU_STOP_TRACK:
                playing = audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index);
                if (playing)
                {
                    audioService.updatePlaylist();
                    audioService.setAutoResume(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case CONTEXT_MENU_DISMISS_TRACK:
                if (audioService != null && playlist != null)
                {
                    // Dismissing the current track releases the service's player. Saved progress
                    // for the item is reset to 0 whenever the cache service is bound, and the list
                    // redraws when the track was current or the progress was reset.
                    playing = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (playing)
                    {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);
                        audioService.releasePlayer();
                    }

                    boolean result = false;

                    if (playing)
                    {
                        if (cacheService != null)
                        {
                            cacheService.setProgress(playlist.getItemUri(index), 0);
                        }
                        result = true;
                    }
                    else
                    {
                        if (cacheService != null)
                        {
                            cacheService.setProgress(playlist.getItemUri(index), 0);
                            result = true;
                        }
                    }

                    if (result)
                    {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                handled = true;
                break;

            // Both download cases skip items that are not cacheable or are live streams. With a
            // bound cache service they call it directly; otherwise a DOWNLOAD intent starts the
            // service. The third argument and the AUTOPLAY extra differ: true here to play after
            // downloading, false in the plain download case below.
            case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);

                    if (audioItem != null && audioItem.isCacheable())
                    {
                        if (!audioItem.getSource().isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                cacheService.download(audioItem.getUri(), false, true);
                            }
                            else
                            {
                                Intent intent = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", true);

                                startService(intent);
                            }
                        }
                    }
                }
                handled = true;
                break;

            case CONTEXT_MENU_DOWNLOAD_TRACK:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);

                    if (audioItem != null && audioItem.isCacheable())
                    {
                        if (!audioItem.getSource().isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                cacheService.download(audioItem.getUri(), false, false);
                            }
                            else
                            {
                                Intent intent = new Intent("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", false);

                                startService(intent);
                            }
                        }
                    }
                }
                handled = true;
                break;

            // Cancel needs a bound cache service; unlike download and delete, it has no intent
            // fallback.
            case CONTEXT_MENU_CANCEL_DOWNLOAD:
                AudioItem audioItem = null;

                if (playlist != null && cacheService != null)
                {
                    audioItem = playlist.getItem(index);
                    if (audioItem != null)
                    {
                        cacheService.cancelDownload(audioItem.getUri());
                    }
                }
                handled = true;
                break;

            case CONTEXT_MENU_DELETE_TRACK:
                audioItem = null;

                if (playlist != null)
                {
                    audioItem = playlist.getItem(index);
                    if (audioItem != null)
                    {
                        if (cacheService != null)
                        {
                            cacheService.deleteItem(audioItem.getUri());
                        }
                        else
                        {
                            Intent intent = new Intent("com.galravik.usascannerradio.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", audioItem.getUri());

                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;

            case CONTEXT_MENU_SHOW_TRACK_INFO:
                if (playlist != null)
                {
                    AudioItem listItem = playlist.getItem(index);
                    if (listItem != null)
                    {
                        listItem.getSource().isLiveStream();

                        // The item is stored before showDialog because onPrepareDialog reads
                        // trackInfoItem to choose and start the loading task.
                        trackInfoItem = listItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                handled = true;
                break;

            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The controls ViewStub is swapped to the radio controls layout before inflating; an
        // inflate that returns null hides the stub.
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null)
                stub.setVisibility(View.GONE);
            else
            {
                TextView tv = (TextView) inflated.findViewById(R.id.track_title);
                if (tv != null)
                {
                    try
                    {
                        // A colour that cannot be parsed leaves the title's default colour in
                        // place.
                        tv.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {
                    }
                }
            }
        }

        // Each button is looked up only if not already cached, and the activity becomes its click
        // listener.
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null)
        {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        if (accentColor == -1)
            accentColor = ActionBarHelper.getThemeId(this);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.configure(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, accentColor);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View background = findViewById(R.id.background_frosting);
        if (background != null)
        {
            background.setBackgroundColor(0x7f333333);
        }

        // requestLoad is true when a track info fetch or dialog was in progress before recreation.
        boolean requestLoad = false;

        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            requestLoad = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh start, not a restore, may auto-play the first track in refreshList.
        initialSyncPending = savedInstanceState == null;

        // The playlist is set up here only when the manager is idle; if it is busy, its broadcast
        // supplies the playlist later.
        if (!Radio97039_PlaylistManager.isLoadingOrExpanding(this))
        {
            // An expandable playlist is loaded from its saved file; otherwise the
            // built-in playlist is used.
            if (playlistExpandable = Playlist.isExpandable(this, R.array.Radio97039_track_types, R.array.Radio97039_track_files))
            {
                needRefreshAction = true;
                // 24 * 60 * 60 * 1000 is 86,400,000 milliseconds, one day; 0 is passed instead
                // while track info is being restored.
                long maxAge = 24 * 60 * 60 * 1000;
                if (showingTrackInfo || requestLoad)
                    maxAge = 0L;
                loadPlaylist(maxAge);
            }
            else
            {
                // use built-in playlist
                playlist = new PlaylistBuilder(this).setFolder(PLAYLIST_ID).setTracks(this, R.array.Radio97039_track_files, R.array.Radio97039_track_titles,
                                R.array.Radio97039_track_descriptions, R.array.Radio97039_track_types).setSource(PlaylistSource.AUTOMATIC)
                        .setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

                refreshList(listView);
            }
        }
        else
        {
            // While the manager is busy, expandability is worked out here only on a fresh start,
            // since a restore already read it from the Bundle.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio97039_track_types, R.array.Radio97039_track_files);
                needRefreshAction = playlistExpandable;
            }

            // A running expansion shows progress again, which is deferred until the options menu
            // exists.
            if (Radio97039_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        // Volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        StartupHelper.init(this);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        if (display != null)
        {
            // getRotation reports the display's current rotation; the value is kept in
            // displayRotation.
            displayRotation = display.getRotation();
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
     * android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Only valid playlist rows get entries; each entry's item id is the row position, which
        // onContextItemSelected adds listOffset to again.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + this.listOffset;

        if (playlist != null && playlist.isValidIndex(index))
        {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null)
            {
                String title = audioItem.getTitle();
                menu.setHeaderTitle(title);
                // Track info is offered only when the row has an item, whose title also becomes
                // the menu header.
                menu.add(CONTEXT_MENU_SHOW_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a phone radio, matching the refusal in setAsSound.
            if (ringtoneAllowed && hasPhoneRadio())
            {
                menu.add(CONTEXT_MENU_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed)
            {
                menu.add(CONTEXT_MENU_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed)
            {
                menu.add(CONTEXT_MENU_SET_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed)
            {
                menu.add(CONTEXT_MENU_SHARE_TRACK, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
        case DIALOG_BASIC_PROGRESS:
            // The basic progress dialog comes from DialogFactory; the track info dialog owns
            // trackInfoView, which onPrepareDialog and onSaveInstanceState read from.
            dialog = DialogFactory.create(this);
            break;

        case DIALOG_TRACK_INFO:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this)).setOnCancelListener(new TrackInfoCancelListener97039(this));
            dialog = builder.create();
            break;

        case DIALOG_GETTING_TRACK_INFO:
            // The indeterminate progress dialog only shows a message; its cancel listener handles
            // the user backing out of a fetch.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new ProgressCancelListener(this));
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // When sharing is enabled the provider gets a share intent built now, from the track at
        // menu creation time; otherwise the share item is removed.
        if (shareProviderEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null)
                {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        // The default menu is inflated after the radio menu, so its items come after the radio
        // ones.
        inflater.inflate(R.menu.default_options_menu, menu);

        // refreshMenuItem is kept only while refresh applies, and a pending progress request is
        // shown as soon as the item exists.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy()
    {
        // The track info task is cancelled with interruption allowed, and held views and drawables
        // are dropped so they are not kept past destruction.
        ActivityTracker.onDestroy(this);

        super.onDestroy();


        if (trackLoadTask != null)
        {
            trackLoadTask.cancel(true);
            trackLoadTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        if (albumArtView != null)
        {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.app.ListActivity#onListItemClick(android.widget.ListView,
     * android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // A row position plus listOffset gives the playlist index; a negative index is ignored but
        // the superclass still sees the click.
        int offset = this.listOffset;
        int index = position + offset;

        if (index >= 0)
        {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;

        switch (item.getItemId())
        {
        case R.id.share:
            Intent intent = createShareIntent();
            if (intent != null)
            {
                startActivity(intent);
            }

            result = true;
            break;

        case R.id.stop:
            if (audioService != null)
            {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }

            result = true;
            break;

        case R.id.refresh:
            // The scroll position is saved before expanding, so refreshList can restore it when
            // the expanded playlist arrives.
            savePlaybackState();
            expandPlaylist();

            result = true;
            break;

        // The shuffle items leave result false, so they also go to ActionBarHelper.handleMenuItem
        // and then the superclass.
        case R.id.shuffle_mode_on:
            setShuffleMode(ShuffleMode.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setShuffleMode(ShuffleMode.SEQUENTIAL, null);
            break;

        // The repeat items are handled only with a playlist; without one, result stays false and
        // the item is passed on.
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

        case R.id.goto_current_track:
            // Scrolls so the current track's row is at the top; for example current index 12 with
            // offset 0 selects row 12.
            if (playlist != null && playlist.isValidIndex(playlist.getCurrentIndex()))
            {
                getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                result = true;
                break;
            }
            // The no-current-track toast is shown when no valid track is current.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            result = true;
            break;

        }

        // Items not handled above go to ActionBarHelper first and reach the superclass only when
        // it declines.
        if (!result)
        {
            result = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);

        super.onPause();

        // Scroll position and player state are saved on every pause, so refreshList can restore
        // them on a later start.
        savePlaybackState();
        configChanging = false;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id)
        {
        case DIALOG_TRACK_INFO:
            // Each section of the track info dialog (artist, album, year, shoutcast, description)
            // shows its heading, line and text when its field has text and hides all three
            // otherwise. Nothing is filled in unless showingTrackInfo is set and the dialog's view
            // exists.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        titleView.setText(trackInfoTitle);
                    }
                    else
                    {
                        // A missing title shows a placeholder instead of hiding the title row.
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null)
                        {
                            // The scroll is posted to the ScrollView, so it runs after this
                            // prepare pass returns instead of during it.
                            sv.post(new ScrollToOffset(this, sv));
                        }
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
            }
            break;

        case DIALOG_GETTING_TRACK_INFO:
            // Chooses the loader by item type: live streams use StreamLoadTask with the uri,
            // assets an AssetFileDescriptor, and any other item FileLoadTask with the uri. Each
            // task is kept in trackLoadTask so onDestroy can cancel it.
            AudioItem item = trackInfoItem;
            if (item != null)
            {
                if (item.getSource().isLiveStream())
                {
                    trackInfoItem = item;
                    RemoteTrackCallback callback = new RemoteTrackCallback(this, item);
                    StreamLoadTask slt = new StreamLoadTask(callback);
                    trackLoadTask = slt;
                    slt.execute(item.getUri());
                }
                else
                {
                    trackInfoItem = item;
                    TrackLoadCallback callback = new TrackLoadCallback(this, item);
                    if (item.isAsset())
                    {
                        AssetLoadTask alt = new AssetLoadTask(callback);
                        trackLoadTask = alt;
                        try
                        {
                            String path = item.getUri();
                            // An asset path is prefixed with the playlist folder, or PLAYLIST_ID
                            // without a playlist; for example uri "track.mp3" becomes the folder,
                            // a slash, then "track.mp3".
                            String folder = playlist != null ? playlist.getFolder() : PLAYLIST_ID;
                            if (folder != null && !"".equals(folder))
                                path = folder + "/" + path;

                            AssetFileDescriptor afd = getAssets().openFd(path);
                            alt.execute(afd);
                        }
                        catch (IOException e)
                        {
                            // When the asset cannot be opened, the fetch state is cleared and the
                            // error report is posted through mainHandler, so it runs after
                            // onPrepareDialog returns.
                            e.printStackTrace();
                            trackLoadTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null)
                            {
                                mainHandler.post(new IoErrorRunnable(this, item));
                            }
                        }
                    }
                    else
                    {
                        FileLoadTask flt = new FileLoadTask(callback);
                        trackLoadTask = flt;
                        flt.execute(item.getUri());
                    }
                }
            }
            else
            {
                // No item to fetch also reports through mainHandler, after dialog preparation
                // finishes.
                if (mainHandler != null)
                {
                    mainHandler.post(new NoItemRunnable97039(this));
                }
            }
            break;

        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        // For expandable playlists a restart repeats the manager's last step: an expanded playlist
        // is expanded again, a saved one is reloaded with a one day age limit, and other states do
        // nothing.
        if (playlistExpandable)
        {
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio97039_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // The list state is only stored here; onResume applies it once the list is ready and then
        // clears it.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if (this.listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onRetainNonConfigurationInstance()
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // configChanging is set here, when the activity is being recreated for a configuration
        // change, and cleared again in onPause.
        configChanging = true;

        return super.onRetainNonConfigurationInstance();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The list's scroll state is saved here and restored through onRestoreInstanceState and
        // onResume.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is read only while it is shown; otherwise the last captured
        // value is saved.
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

        // These keys match the ones onCreate reads back, so renaming one side breaks restoring.
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.onStart(this);

        ActionBarHelper.refreshTheme(getSupportActionBar(), accentColor);

        // The default play mode is reloaded on every start, so preference changes made elsewhere
        // apply when the screen returns.
        playerType = PodcastPreferences.loadDefaultPlayMode(this);

        if (!serviceConnected)
        {
            // The bind happens once per start/stop cycle; the START intent with PLAYER_TYPE 3 also
            // creates the service if needed, because of BIND_AUTO_CREATE.
            if (!serviceBindRequested)
            {
                serviceBindRequested = true;
                Intent intent = new Intent("com.galravik.usascannerradio.audio.action.START", null, this, AudioService.class);
                intent.putExtra("com.galravik.usascannerradio.extra.PLAYER_TYPE", 3);
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            }
        }

        // Each receiver is registered only if not already held, and onStop unregisters it and sets
        // the field to null, keeping registrations paired.
        if (audioReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.galravik.usascannerradio.broadcast.STATE_CHANGED");
            filter.addAction("com.galravik.usascannerradio.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.galravik.usascannerradio.broadcast.POSITION_CHANGED");
            filter.addAction("com.galravik.usascannerradio.broadcast.TRACK_CHANGED");
            filter.addAction("com.galravik.usascannerradio.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver97039(this);
            if (audioReceiver != null)
            {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.galravik.usascannerradio.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver97039(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                    "com.galravik.usascannerradio.Radio97039.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.galravik.usascannerradio.Radio97039.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.galravik.usascannerradio.Radio97039.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.galravik.usascannerradio.Radio97039.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.galravik.usascannerradio.Radio97039.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver97039(this);
            if (playlistReceiver != null)
            {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // The controls are refreshed now, though the service reference may still be null until the
        // connection callback runs.
        refreshPlaybackUi();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        // An expandable playlist is saved when the screen stops, unless the manager is already
        // saving or expanding.
        if (playlistExpandable && !Radio97039_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }

        // A requested or completed connection is unbound.
        if (serviceConnected || serviceBindRequested)
        {
            unbindService(playerConnection);
            serviceConnected = false;
            serviceBindRequested = false;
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

        // Cached views are cleared so the next lookup after restart finds the current ones.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    /**
     * Connection object shared by every bindService and unbindService call here; the same instance
     * must be used for both.
     */
    private ServiceConnection		playerConnection	= new AudioServiceConnection97039(this);

    private ServiceConnection		cacheConnection		= new CacheServiceConnection97039(this);

}
