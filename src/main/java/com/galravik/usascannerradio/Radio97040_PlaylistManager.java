/*
 * Handles playlist requests one at a time on an IntentService worker thread: loading a saved
 * playlist file that is not too old, adding tracks from four string-array resources to the
 * in-memory playlist, saving it, or cancelling. Every step stores a PlaylistStatus in a field and
 * in a private preference file kept under the Radio97040 name, which the static helpers read so
 * callers can poll progress. Each outcome is announced by a broadcast. The working playlist is a
 * static field that EXPAND and SAVE take as input, so it has to be loaded or set first. CANCEL is
 * handled on the main thread in onStartCommand and signals the worker through volatile fields.
 */
package com.galravik.usascannerradio;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio97040_PlaylistManager extends IntentService {

    /**
     * Actions handled in onHandleIntent. CANCEL takes effect in onStartCommand, before queueing.
     */
    public static final String ACTION_LOAD =
        "com.galravik.usascannerradio.Radio97040.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE =
        "com.galravik.usascannerradio.Radio97040.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND =
        "com.galravik.usascannerradio.Radio97040.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL =
        "com.galravik.usascannerradio.Radio97040.PlaylistManager.action.CANCEL";

    /**
     * Preference file and key that hold the status as an enum constant name, written by setStatus
     * and read by getStatus.
     */
    public static final String SHARED_PREF_NAME =
        "com.galravik.usascannerradio.Radio97040.PlaylistManager";
    public static final String SHARED_PREF_STATUS = "STATUS";

    /**
     * Broadcast actions, each sent with CATEGORY_DEFAULT. NOT_LOADED and ERROR include the status
     * name in EXTRA_STATUS.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
        "com.galravik.usascannerradio.Radio97040.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_LOADED =
        "com.galravik.usascannerradio.Radio97040.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
        "com.galravik.usascannerradio.Radio97040.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
        "com.galravik.usascannerradio.Radio97040.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR =
            "com.galravik.usascannerradio.Radio97040.PlaylistManager.broadcast.ERROR";

    /**
     * The extra keys contain no Radio97040 part and are the same strings that
     * Radio97039_PlaylistManager uses.
     */
    public static final String EXTRA_STATUS =
        "com.galravik.usascannerradio.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME =
        "com.galravik.usascannerradio.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID =
        "com.galravik.usascannerradio.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.galravik.usascannerradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS =
        "com.galravik.usascannerradio.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID =
        "com.galravik.usascannerradio.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
        "com.galravik.usascannerradio.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.galravik.usascannerradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.galravik.usascannerradio.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Playlist shared across instances of this class in the process. It is written after a
     * successful load or expansion and read by EXPAND and SAVE. Being static, it keeps its value
     * after the service is destroyed.
     */
    private static Playlist currentPlaylist;

    /**
     * Latest status in memory, used by broadcastError and onDestroy. It is volatile because the
     * main thread and the worker thread both touch these fields.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set when a CANCEL request arrives. It is tested after a load and before an expansion.
     */
    private volatile boolean cancelled;
    /**
     * Store of the current load or save, replaced on every call and marked CANCELLED from the main
     * thread on cancel or destroy.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistBuilder expander;

    public Radio97040_PlaylistManager() {
        super("Radio97040_PlaylistManager");
    }

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads filename through a new PlaylistStore and returns the playlist only when its timestamp
     * is no more than maxAgeMillis old. In every other case it returns null with the reason stored
     * in status. A maxAgeMillis of zero or less accepts any age.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlistFromFile = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                // Time is taken before load, so a slow load does not push the file past the age
                // limit.
                long currentTimeMillis = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.isFailed()) {
                    // Example with the one-day default of 86,400,000 ms: a file saved 3,600,000 ms
                    // ago is FRESH, while one saved 100,000,000 ms ago is STALE. A timestamp in
                    // the future yields a negative age and is STALE while the check is on.
                    long playlistAgeMillis = currentTimeMillis - store.timestamp;
                    if (maxAgeMillis <= 0
                        || (playlistAgeMillis >= 0
                            && playlistAgeMillis <= maxAgeMillis)) {
                        playlistFromFile = store.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlistFromFile;
    }

    /**
     * Reads the stored status through any ContextWrapper, returning UNKNOWN if none was ever
     * stored. The value has to match a PlaylistStatus constant name, which holds because setStatus
     * stores name().
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences
            = contextWrapper.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (preferences != null
                && preferences.contains(SHARED_PREF_STATUS)) {
            String name = preferences.getString(SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            playlistStatus = PlaylistStatus.valueOf(name);
        }
        return playlistStatus;
    }

    /**
     * Replaces the shared playlist, so a later EXPAND or SAVE acts on the given one.
     */
    static void setPlaylist(Playlist playlist) {
        Radio97040_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Saves the playlist to filename with a new PlaylistStore and broadcasts PLAYLIST_SAVED with
     * the filename. A null playlist, a null or empty filename, or an IOException produces
     * ERROR_SAVING and an error broadcast instead.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    // The status is stored before broadcasting, so receivers polling getStatus see
                    // SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Updates the field and the preference together. commit is synchronous, so the new value is
     * readable through getStatus as soon as this returns.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;

        SharedPreferences preferences
                = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(SHARED_PREF_STATUS, playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts BROADCAST_ERROR carrying the status field, so callers set the status first. The
     * filename and playlist ID are attached only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent brdcstIntent = new Intent();
        brdcstIntent.setAction(Radio97040_PlaylistManager.BROADCAST_ERROR);
        brdcstIntent.addCategory(Intent.CATEGORY_DEFAULT);
        brdcstIntent.putExtra(Radio97040_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) {
            brdcstIntent.putExtra(Radio97040_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            brdcstIntent.putExtra(Radio97040_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(brdcstIntent);
    }

    /**
     * These helpers read the stored status rather than the field, so they work from any context.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels an unfinished load, but not a store running while the status is SAVING, so an
     * ongoing save goes on. Then it cancels an unfinished expansion.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && store != null
            && (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called on the worker thread for each queued intent in turn.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                // LOADING is recorded before the filename is validated, so pollers see the request
                // as soon as it starts.
                setStatus(PlaylistStatus.LOADING);

                final String filename
                    = intent.getStringExtra(EXTRA_FILENAME);

                // The default 1000*60*60*24 is 86,400,000 ms, one day. Passing zero or less turns
                // the age limit off.
                final long maxPlaylistAgeMillis = intent.getLongExtra(
                    EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlistFromFile
                        = loadPlaylist(filename, maxPlaylistAgeMillis);
                    // Tested after loading whatever the result, so a CANCEL during the load turns
                    // even a FRESH load into CANCELLED_LOADING and the loaded playlist is not
                    // shared.
                    if (cancelled
                        || (store != null && store.isCancelled())
                        || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlistFromFile != null){
                        if (playlistFromFile != null) {
                            Intent brdcstIntent = new Intent();
                            brdcstIntent.setAction(
                                    Radio97040_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                            brdcstIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is shared before the broadcast goes out, so receivers
                            // reading getPlaylist get the loaded one.
                            setPlaylist(playlistFromFile);
                            brdcstIntent.putExtra(
                                    Radio97040_PlaylistManager.EXTRA_FILENAME, filename);
                            sendBroadcast(brdcstIntent);
                        }
                    } else {
                        Intent brdcstIntent = new Intent();
                        brdcstIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        brdcstIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is whatever loadPlaylist left: STALE, NOT_FOUND,
                        // or ERROR_LOADING, which includes a store that stopped without throwing.
                        brdcstIntent.putExtra(
                            EXTRA_STATUS, status.name());
                        brdcstIntent.putExtra(
                            EXTRA_FILENAME, filename);
                        sendBroadcast(brdcstIntent);
                    }
                }

            } else if (ACTION_EXPAND.equals(action)) {

                // The playlist to expand is captured once, so a setPlaylist call during the build
                // does not affect it.
                setStatus(PlaylistStatus.EXPANDING);

                final Playlist playlistToExpand
                    = Radio97040_PlaylistManager.currentPlaylist;
                Playlist expandedPlaylist = null;
                final String playlistId;
                if (playlistToExpand != null) {
                    playlistId = playlistToExpand.getId();

                    // Missing resource IDs default to 0. All four arrays are fetched and handed to
                    // addTracks together, so the sender has to provide every ID.
                    final int fileNamesResId = intent.getIntExtra(
                        EXTRA_FILES_RES_ID, 0);
                    final int songTitlesResId = intent.getIntExtra(
                        EXTRA_TITLES_RES_ID, 0);
                    final int songDescriptionsResId
                        = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId
                        = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename
                        = intent.getStringExtra(EXTRA_FILENAME);
                    // True only when the extra is set and the filename is not empty. A null
                    // filename still passes, and savePlaylist then ends in ERROR_SAVING.
                    final boolean saveAfterExpanding
                        = !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A CANCEL seen here ends the intent before any resources are read or any
                    // builder is made.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                        return;
                    } else if (playlistToExpand != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistBuilder(
                                playlistToExpand.getId(),
                                playlistToExpand.getName());
                            if (expander != null) {
                                String[] fileNames = resources.getStringArray(fileNamesResId);
                                String[] songTitles = resources.getStringArray(songTitlesResId);
                                String[] songDescriptions = resources.getStringArray(songDescriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The new playlist keeps the ID and name, carries over the
                                // description, category, tracks and options, and gets the resource
                                // tracks appended after the existing ones.
                                expandedPlaylist = expander
                                    .setDescription(playlistToExpand.getDescription())
                                    .setCategory(playlistToExpand.getCategory())
                                    .setTracks(playlistToExpand.getTracks())
                                    .setOptions(playlistToExpand.getOptions())
                                    .addTracks(fileNames, songTitles, songDescriptions, trackTypes)
                                    .build();
                            }
                        }
                    }

                    // Tested after build because a cancel from the main thread can hit the builder
                    // mid-run.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            setPlaylist(expandedPlaylist);
                            broadcast.putExtra(
                                EXTRA_PLAYLIST_ID,
                                expandedPlaylist.getId());
                            sendBroadcast(broadcast);
                        }
                        // Saving follows the EXPANDED broadcast and then records its own SAVING,
                        // SAVED or ERROR_SAVING status.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Without a current playlist nothing can be expanded, and the error broadcast
                    // has no filename or ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {

                // SAVING is stored even for input that savePlaylist will reject, in which case it
                // is quickly replaced by ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(
                        Radio97040_PlaylistManager.currentPlaylist,
                    intent.getStringExtra(EXTRA_FILENAME));

            } else if (ACTION_CANCEL.equals(action)) {

                // nothing to do here--action handled in onStartCommand

            }
        }
    }

    /**
     * Runs on the main thread before the intent enters the queue, so it can stop work already
     * running on the worker thread. It sets the flag, cancels the store and builder, and stops the
     * service. The super call still queues the intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
