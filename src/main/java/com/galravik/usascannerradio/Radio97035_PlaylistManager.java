/*
 * Runs playlist jobs as queued intents on an IntentService worker and reports each outcome by
 * broadcast. The jobs are load from a file, expand with resource arrays, save to a file, and
 * cancel. A load puts its result in the static loadedPlaylist; a later expand reads and replaces
 * it, and a save writes it out, so expand and save rely on that field having been set, for example
 * by a load. Every status change goes through setStatus, which keeps the status in a volatile
 * field and in private SharedPreferences, so the static is…() helpers can query it from any
 * ContextWrapper. Cancel requests are caught in onStartCommand and set flags that the running job
 * checks after it returns.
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

public class Radio97035_PlaylistManager extends IntentService {
    /**
     * CLASSNAME names the SharedPreferences file and prefixes the broadcast and action strings, so
     * changing it leaves any stored status behind and changes what receivers must filter for.
     */
    private static final String CLASSNAME = "com.galravik.usascannerradio.Radio97035.PlaylistManager"; //$NON-NLS-1$
    private static final String PREFS_NAME = CLASSNAME,
        PREFS_KEY_STATUS = "STATUS"; //$NON-NLS-1$
    public static final String BROADCAST_BASE_ACTION = CLASSNAME + ".broadcast.", //$NON-NLS-1$
        BROADCAST_PLAYLIST_LOADED_ACTION = BROADCAST_BASE_ACTION + "PLAYLIST_LOADED", //$NON-NLS-1$
        BROADCAST_PLAYLIST_NOT_LOADED_ACTION = BROADCAST_BASE_ACTION + "PLAYLIST_NOT_LOADED", //$NON-NLS-1$
        BROADCAST_PLAYLIST_EXPANDED_ACTION = BROADCAST_BASE_ACTION + "PLAYLIST_EXPANDED", //$NON-NLS-1$
        BROADCAST_PLAYLIST_SAVED_ACTION = BROADCAST_BASE_ACTION + "PLAYLIST_SAVED", //$NON-NLS-1$
        BROADCAST_ERROR_ACTION = BROADCAST_BASE_ACTION + "ERROR"; //$NON-NLS-1$
    /**
     * Extra keys use their own fixed prefix rather than CLASSNAME, so they do not follow CLASSNAME
     * if it changes.
     */
    public static final String EXTRA_BASE_EXTRA = "com.galravik.usascannerradio.PlaylistManager.extra.", //$NON-NLS-1$
        EXTRA_FILENAME = EXTRA_BASE_EXTRA + "FILENAME", //$NON-NLS-1$
        EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE_EXTRA + "MAX_AGE_MILLISECS", //$NON-NLS-1$
        EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE_EXTRA + "SAVE_AFTER_EXPANDING", //$NON-NLS-1$
        EXTRA_FILES_RES_ID = EXTRA_BASE_EXTRA + "FILES_RES_ID", //$NON-NLS-1$
        EXTRA_TITLES_RES_ID = EXTRA_BASE_EXTRA + "TITLES_RES_ID", //$NON-NLS-1$
        EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE_EXTRA + "DESCRIPTIONS_RES_ID", //$NON-NLS-1$
        EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE_EXTRA + "TRACK_TYPES_RES_ID", //$NON-NLS-1$
        EXTRA_STATUS = EXTRA_BASE_EXTRA + "STATUS", //$NON-NLS-1$
        EXTRA_PLAYLIST_ID = EXTRA_BASE_EXTRA + "PLAYLIST_ID"; //$NON-NLS-1$
    /**
     * onHandleIntent matches these; an intent with any other action, or none, does nothing.
     */
    private static final String ACTION_BASE_ACTION = CLASSNAME + ".action.", //$NON-NLS-1$
        ACTION_LOAD = ACTION_BASE_ACTION + "LOAD", //$NON-NLS-1$
        ACTION_SAVE = ACTION_BASE_ACTION + "SAVE", //$NON-NLS-1$
        ACTION_EXPAND = ACTION_BASE_ACTION + "EXPAND", //$NON-NLS-1$
        ACTION_CANCEL = ACTION_BASE_ACTION + "CANCEL"; //$NON-NLS-1$

    /**
     * Replaced by each load or save and read on the main thread in onStartCommand and onDestroy,
     * hence volatile; it still holds the last store after that job ends.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistBuilder expander;
    /**
     * broadcastError and the NOT_LOADED broadcast read this field, so setStatus must run before
     * each of those sends.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only ever set to true in this class, so once a CANCEL arrives, every later load or expand
     * handled by this instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Static, so the playlist outlives a single service instance and is shared by load, expand and
     * save; it is kept only in memory.
     */
    private static Playlist loadedPlaylist;

    static Playlist getLoadedPlaylist() { return loadedPlaylist; }

    /**
     * Returns the stored playlist only when it is fresh enough. Otherwise it returns null and
     * leaves the reason in status: STALE, NOT_FOUND or ERROR_LOADING, or LOADING unchanged when
     * the store reports cancellation.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        store = new PlaylistStore();
        if (store != null) {

            try {
                // The time is taken before reading, so a slow read does not add to the measured
                // age.
                long start = System.currentTimeMillis();

                store.load(this, filename);

                if ((!store.isCancelled()) && (!store.isFailed())) {
                    long age = start - store.timestamp;

                    // A maxAge of zero or less turns the age check off. Example: maxAge 86400000
                    // with a timestamp 3600000 before start gives an age of 3600000, which is
                    // accepted. A timestamp 90000000 back, or one later than start (negative age),
                    // gives STALE.
                    if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
                        playlist = store.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // Don't return a stale persisted playlist; return null.
                        setStatus(PlaylistStatus.STALE);
                    }                    
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException e) {
                // A missing file gets its own status, separate from read errors; it must be caught
                // before the broader IOException.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN when no status has been written yet. valueOf throws IllegalArgumentException
     * if the stored text matches no PlaylistStatus constant.
     */
    static PlaylistStatus readStoredStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREFS_KEY_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * On success it broadcasts PLAYLIST_SAVED with the filename. A null playlist, a null or empty
     * filename, or an IOException all fall through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) { //$NON-NLS-1$
            setStatus(PlaylistStatus.SAVING);

            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED_ACTION);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                    return;

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field serves this instance's broadcasts and the preferences serve the static helpers, so
     * both must change together.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_KEY_STATUS, status.name());
                // commit writes synchronously, so the stored status is current before any
                // broadcast that follows.
                editor.commit();
            }
        }
    }

    /**
     * Receivers tell load, expand and save failures apart by the status name; the filename and
     * playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR_ACTION);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    public Radio97035_PlaylistManager() {
        super("Radio97035_PlaylistManager"); //$NON-NLS-1$
    }

    /**
     * These helpers read the persisted status rather than the field, so callers need no reference
     * to a running service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStoredStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStoredStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStoredStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store is not cancelled while status is SAVING, so a save under way is left to finish;
        // a pending or running load is marked CANCELLED.
        if ((status != PlaylistStatus.SAVING) && (store != null) && (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }

        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the single worker thread one intent at a time, so load, expand and save never
     * overlap within this service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so isLoadingOrExpanding is
                // true for the whole request.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default max age is 86400000 ms, which is 24 hours.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if ((filename != null) && (!"".equals(filename))) { //$NON-NLS-1$

                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation takes precedence over any result: a playlist that has already
                    // loaded is dropped, because the cancel may land after loadPlaylist returned.
                    if ((cancelled) || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED_ACTION);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set before the broadcast so receivers that call getLoadedPlaylist
                            // see the new playlist.
                            setLoadedPlaylist(playlist);

                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }

                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED_ACTION);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // With no loaded playlist the job fails at once with ERROR_EXPANDING and no
                // playlist id.
                Playlist compressedPlaylist = getLoadedPlaylist();

                if (compressedPlaylist != null) {
                    String playlistId = compressedPlaylist.getId();
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // "".equals(null) is false, so a missing filename with the flag set still
                    // gives true; savePlaylist then rejects the null name with ERROR_SAVING.
                    boolean saveAfterExpanding = ((!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)); //$NON-NLS-1$

                    Playlist expandedPlaylist = null;

                    // Checked before building, so a cancel received while this intent was queued
                    // skips the resource reads.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, compressedPlaylist.getId());
                        return;

                    } else if (compressedPlaylist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            // Stored in the field before the build so onStartCommand or onDestroy
                            // can cancel it while the build runs.
                            expander = new PlaylistBuilder(compressedPlaylist.getId(), compressedPlaylist.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypeNames = resources.getStringArray(typesResId);

                                // Copies tracks, description, creation time and flags from the
                                // compressed playlist, then appends tracks from the four resource
                                // arrays.
                                expandedPlaylist = expander
                                .setTracks(compressedPlaylist.getTracks())
                                .setDescription(compressedPlaylist.getDescription())
                                .setCreationTime(compressedPlaylist.getCreationTime())
                                .setFlags(compressedPlaylist.getFlags())
                                .addTracks(files, titles, descriptions, trackTypeNames)
                                .build();
                            }
                        }
                    }

                    // A builder cancelled during the build is reported as a cancellation even if
                    // build returned a playlist.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED_ACTION);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The expanded playlist replaces the compressed one, so a later SAVE
                            // writes the expanded form.
                            setLoadedPlaylist(expandedPlaylist);

                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // This runs after the EXPANDED broadcast, so receivers get
                        // PLAYLIST_EXPANDED before the save result.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getLoadedPlaylist(), filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, which is how a cancel reaches a job the
     * worker is still running: it marks the store, cancels the builder and stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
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

        // The CANCEL intent is still queued, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
