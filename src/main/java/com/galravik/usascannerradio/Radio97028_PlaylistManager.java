package com.galravik.usascannerradio;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background worker service that loads, expands and saves a
 * {@link Playlist Playlist} through a {@link PlaylistStore PlaylistStore}
 * and a {@link PlaylistBuilder PlaylistBuilder}.
 * <p>
 * To use, create an {@link android.content.Intent Intent} utilizing one of the
 * service's "ACTION_..." constants, add any applicable "EXTRA_..."
 * Intent extra constants, and then pass the intent to the
 * {@link android.content.ContextWrapper#startService(android.content.Intent)}
 * method.
 * <p>
 * Results are reported as broadcasts; register a broadcast receiver for the
 * "ACTION_PLAYLIST_..." and {@link #ACTION_ERROR} actions to listen for them.
 * <p>
 * Other non-broadcast methods in this class report the manager's current status.
 */
public class Radio97028_PlaylistManager extends IntentService {

    /**
     * Intent action that loads the {@link Playlist Playlist} file named
     * by the {@link #EXTRA_FILENAME} extra.
     */
    private static final String ACTION_LOAD
            = "com.galravik.usascannerradio.Radio97028.PlaylistManager.action.LOAD";

    /**
     * Intent action that expands the current {@link Playlist Playlist}
     * with the string array resources named by the resource id extras.
     */
    private static final String ACTION_EXPAND =
            "com.galravik.usascannerradio.Radio97028.PlaylistManager.action.EXPAND";

    /**
     * Intent action that saves the current {@link Playlist Playlist} to
     * a file on a device.
     */
    private static final String ACTION_SAVE =
            "com.galravik.usascannerradio.Radio97028.PlaylistManager.action.SAVE";

    /**
     * Cancel action, caught in onStartCommand on the main thread so it takes effect while the
     * worker is still busy with an earlier intent; onHandleIntent ignores it.
     */
    private static final String ACTION_CANCEL =
            "com.galravik.usascannerradio.Radio97028.PlaylistManager.action.CANCEL";

    /**
     * Category added to every broadcast {@link android.content.Intent Intent}
     * sent by this service.
     */
    public static final String BROADCAST_INTENT_CATEGORY_DEFAULT
        = "android.intent.category.DEFAULT";

    /**
     * Broadcast action sent when the Playlist Manager successfully loads the local
     * playlist file and keeps it as the current playlist.
     */
    public static final String ACTION_PLAYLIST_LOADED =
            "com.galravik.usascannerradio.Radio97028.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * Broadcast action sent when the Playlist Manager cannot load
     * the local playlist file.
     */
    private static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.galravik.usascannerradio.Radio97028.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Broadcast action sent when the Playlist Manager successfully saved a local
     * playlist file on a device.
     */
    public static final String ACTION_PLAYLIST_SAVED =
            "com.galravik.usascannerradio.Radio97028.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Broadcast action sent when the Playlist Manager successfully expanded
     * the contents of a {@link Playlist Playlist}.
     */
    public static final String ACTION_PLAYLIST_EXPANDED =
            "com.galravik.usascannerradio.Radio97028.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Broadcast action sent when the Playlist Manager encounters an
     * error when performing {@link #ACTION_LOAD},
     * {@link #ACTION_SAVE} or {@link #ACTION_EXPAND}
     * intents. The {@link #EXTRA_STATUS} extra
     * contains a status of why the error occured.
     */
    public static final String ACTION_ERROR =
            "com.galravik.usascannerradio.Radio97028.PlaylistManager.broadcast.ERROR";

    /**
     * {@link android.content.Intent Intent} extra that
     * holds the {@link PlaylistStatus PlaylistStatus} of the
     * Playlist Manager service.
     */
    public static final String EXTRA_STATUS =
            "com.galravik.usascannerradio.PlaylistManager.extra.STATUS";

    /**
     * {@link android.content.Intent Intent} extra that
     * holds the {@link String String} value being used as the file name
     * when loading or saving a {@link Playlist Playlist} file.
     */
    public static final String EXTRA_FILENAME
            = "com.galravik.usascannerradio.PlaylistManager.extra.FILENAME";

    /**
     * {@link android.content.Intent Intent} extra that
     * holds the identifier of the current {@link Playlist Playlist}.
     */
    public static final String EXTRA_PLAYLIST_ID
        = "com.galravik.usascannerradio.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * {@link android.content.Intent Intent} extras that hold the
     * string array resource ids used when expanding a {@link Playlist Playlist}.
     */
    public static final String EXTRA_FILES_RES_ID
            = "com.galravik.usascannerradio.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TRACKTYPES_RES_ID
            = "com.galravik.usascannerradio.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID
            = "com.galravik.usascannerradio.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID
            = "com.galravik.usascannerradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * {@link android.content.Intent Intent} extra that
     * asks for the expanded {@link Playlist Playlist} to be saved,
     * after an {@link #ACTION_EXPAND}, to the file named by
     * {@link #EXTRA_FILENAME}.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING
        = "com.galravik.usascannerradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Maximum age of a Playlist before it is considered "stale".
     * Time is measured in milliseconds.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS
        = "com.galravik.usascannerradio.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Shared Preferences name for the current status of the Playlist Manager
     * service.
     */
    private static final String PREFS_PLAYLIST_MANAGER =
            "com.galravik.usascannerradio.Radio97028.PlaylistManager";

    /**
     * Shared Preferences key for the current status of the Playlist Manager
     * service.
     */
    private static final String PREF_STATUS = "STATUS";

    /** The current playlist. */
    private static Playlist currentPlaylist;

    /** The object that manages saving and loading of playlists. */
    private volatile PlaylistStore store;

    /** The object that performs expanding of a {@link Playlist Playlist}. */
    private volatile PlaylistBuilder expander;

    /** Set when a cancel action is received. */
    private volatile boolean cancelled;

    /** The status of the Playlist Manager service. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * @return the {@link Playlist Playlist} loaded into the
     * Playlist Manager service.
     */
    static Playlist getCurrentPlaylist() {
        // Static, so the playlist is shared by every instance in the process and outlives one run
        // of the service.
        return currentPlaylist;
    }

    /**
     * @param filename name of the {@link Playlist Playlist} to load.
     * @param maxAge maximum age of a Playlist before it is considered "stale".
     * @return {@link Playlist Playlist} the loaded playlist.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

        // This local shadows the status field; setStatus is what updates the field and the
        // persisted value.
        PlaylistStatus status;
        Playlist playlist = null;
        store = new PlaylistStore();

        if (store != null) {
            try {

                // Taken before the load, so age is measured from when loading started.
                long currentTime = System.currentTimeMillis();

                store.load(this, filename);

                // A load that is cancelled without throwing sets no status here and returns null,
                // leaving LOADING in place; one that fails sets ERROR_LOADING.
                if (!(store.isCancelled() || store.isFailed())) {

                    long age = currentTime - store.timestamp;

                    // A maxAge of 0 or less turns the staleness check off, and a timestamp later
                    // than now counts as stale. With maxAge 86,400,000 ms (24 h), a file saved 25
                    // h ago has age 90,000,000 and gives STALE and a null playlist.
                    if (maxAge > 0L && (age < 0L || age > maxAge)) {
                        status = PlaylistStatus.STALE;
                        setStatus(status);
                    } else {
                        playlist = store.toPlaylist(this);
                        status = PlaylistStatus.FRESH;
                        setStatus(status);
                    }
                } else if (store.isFailed()) {
                    status = PlaylistStatus.ERROR_LOADING;
                    setStatus(status);
                }
            } catch (FileNotFoundException fnfe) {
                // Caught before IOException because FileNotFoundException is a subclass of it.
                status = PlaylistStatus.NOT_FOUND;
                setStatus(status);
            } catch (IOException ioe) {

                ioe.printStackTrace();

                status = PlaylistStatus.ERROR_LOADING;
                setStatus(status);
            }
        }

        return playlist;
    }

    /**
     * @param context the context
     * @return the current status of the Playlist
     * Manager service.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {

        // Returned when no status has ever been saved.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Read from preferences rather than the field, so callers without a running service
        // instance still see the last persisted state.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_PLAYLIST_MANAGER,
                Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(PREF_STATUS)) {
            String value = prefs.getString(PREF_STATUS, status.name());
            // valueOf throws IllegalArgumentException if the stored name is not a PlaylistStatus
            // constant.
            status = PlaylistStatus.valueOf(value);
        }

        return status;
    }

    /**
     * Sets the {@link Playlist Playlist} loaded into the
     * Playlist Manager service.
     *
     * @param playlist the playlist to set
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves a {@link Playlist Playlist} to local file.
     *
     * @param playlist the {@link Playlist Playlist} to save
     * @param filename file name to save to
     */
    private void savePlaylist(Playlist playlist, String filename) {

        PlaylistStatus status;

        // A null playlist, or a null or empty filename, skips the save and ends in ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {

            status = PlaylistStatus.SAVING;
            setStatus(status);

            store = new PlaylistStore(playlist);

            if (store != null) {
                try {

                    store.save(this, filename);

                    // Set before the broadcast so receivers that call getStatus see SAVED.
                    status = PlaylistStatus.SAVED;
                    setStatus(status);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(BROADCAST_INTENT_CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);

                    // Keeps the success path out of the error reporting below.
                    return;

                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        // Reached on invalid arguments or an IOException from the store.
        status = PlaylistStatus.ERROR_SAVING;
        setStatus(status);

        // filename may be null here; broadcastError then leaves that extra out.
        broadcastError(filename, null);
    }

    /** Sets the status of the Playlist Manager service. */
    private void setStatus(PlaylistStatus status) {

        // The field feeds broadcastError and onDestroy; the preference feeds getStatus.
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(PREFS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                // commit writes synchronously, so getStatus sees the new value once this returns.
                // It blocks the calling thread, which is the worker thread when called from
                // onHandleIntent.
                editor.commit();
            }
        }
    }

    /**
     * Reports the current status field, so callers set the status before calling this.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(BROADCAST_INTENT_CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(broadcastIntent);
    }

    /**
     * @param context the application context
     * @return true If the Playlist Manager is expanding.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * @param context the application context
     * @return true If the Playlist Manager is loading or expanding.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * @param context the application context
     * @return true If the Playlist Manager is saving or expanding.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Constructor.
     */
    public Radio97028_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Radio97028_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // While the status is SAVING the store is left running when the service is destroyed; the
        // builder below is cancelled regardless.
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isPending() || store.isRunning())) {
                store.state = TaskState.CANCELLED;
            }
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                // Persisted before any work so isLoadingOrExpanding is true for other components
                // during the load.
                status = PlaylistStatus.LOADING;
                setStatus(status);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default maximum age is 86,400,000 ms, which is 24 hours.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if (filename != null && !"".equals(filename)) {

                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // cancelled is never cleared once set, so after a cancel every later load
                    // handled by this instance ends in CANCELLED_LOADING. A builder left cancelled
                    // by an earlier expand has the same effect.
                    if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {

                        if (playlist != null) {
                            if (playlist != null) {

                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(BROADCAST_INTENT_CATEGORY_DEFAULT);
                                // Set before sending so receivers that call getCurrentPlaylist get
                                // the new playlist.
                                setCurrentPlaylist(playlist);
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {

                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(BROADCAST_INTENT_CATEGORY_DEFAULT);
                            // Carries the outcome from loadPlaylist: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        status = PlaylistStatus.CANCELLED_LOADING;
                        setStatus(status);

                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename is reported without creating a store.
                    status = PlaylistStatus.ERROR_LOADING;
                    setStatus(status);

                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {

                status = PlaylistStatus.EXPANDING;
                setStatus(status);

                // Expansion builds on the current playlist, so a load or setCurrentPlaylist must
                // come first; with none, ERROR_EXPANDING is reported with no playlist id.
                Playlist sourcePlaylist = getCurrentPlaylist();

                if (sourcePlaylist != null) {

                    String sourcePlaylistId = null;
                    sourcePlaylistId = sourcePlaylist.getId();

                    Playlist playlist;
                    int filesResId, titlesResId, descriptionsResId, trackTypesResId;
                    String filename;

                    boolean saveAfterExpanding = false;

                    // A missing id extra reads as 0, and getStringArray throws
                    // Resources.NotFoundException for an id that names no resource, so all four
                    // extras are needed.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACKTYPES_RES_ID, 0);

                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check; savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Checked once before building; a cancel that arrives during the build is
                    // caught by the isCancelled check further down.
                    if (cancelled) {

                        status = PlaylistStatus.CANCELLED_EXPANDING;
                        setStatus(status);

                        playlist = null;
                        broadcastError(null, sourcePlaylist.getId());

                    } else if (sourcePlaylist != null) {

                        Resources resources;
                        resources = getResources();

                        if (resources != null) {

                            // Kept in a field so onStartCommand and onDestroy can cancel it from
                            // the main thread.
                            expander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getName());

                            if (expander != null) {

                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                playlist = expander.setTracks(sourcePlaylist.getTracks()).setAuthor(sourcePlaylist.getAuthor())
                                        .setDescription(sourcePlaylist.getDescription()).setCategory(sourcePlaylist.getCategory())
                                        .addTracks(files, titles, descriptions, trackTypes).build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }

                    // A builder cancelled during the build wins over its result: the built
                    // playlist is dropped and CANCELLED_EXPANDING is reported.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported before building.
                    } else if (expander != null && expander.isCancelled()) {

                        status = PlaylistStatus.CANCELLED_EXPANDING;
                        setStatus(status);

                        broadcastError(null, sourcePlaylistId);
                    } else {

                        if (playlist != null) {
                            status = PlaylistStatus.EXPANDED;
                            setStatus(status);

                            if (playlist != null) {

                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(BROADCAST_INTENT_CATEGORY_DEFAULT);
                                // Set before sending, as with the load broadcast, so the save
                                // below and any receiver see the expanded playlist.
                                setCurrentPlaylist(playlist);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                                sendBroadcast(broadcastIntent);
                            }

                            // Runs after the EXPANDED broadcast, so listeners get
                            // PLAYLIST_EXPANDED before PLAYLIST_SAVED or the save error.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            status = PlaylistStatus.ERROR_EXPANDING;
                            setStatus(status);

                            broadcastError(null, sourcePlaylistId);
                        }
                    }

                } else {
                    status = PlaylistStatus.ERROR_EXPANDING;
                    setStatus(status);

                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {

                status = PlaylistStatus.SAVING;
                setStatus(status);

                // Saves whatever playlist is current; with none, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Runs on the main thread before the intent is queued, so the worker sees this
                // flag and the cancelled tasks during its current step.
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Stops the service, which runs onDestroy.
                stopSelf();
            }
        }

        // The intent is still queued for onHandleIntent, including a cancel, which does nothing
        // there.
        return super.onStartCommand(intent, flags, startId);
    }
}
