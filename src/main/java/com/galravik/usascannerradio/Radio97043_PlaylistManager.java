/*
 * Runs playlist work on IntentService's single worker thread: LOAD reads a stored playlist and
 * checks its age, EXPAND rebuilds the current playlist's metadata with tracks from string-array
 * resources, and SAVE writes the current playlist to a file. Each step records a PlaylistStatus in
 * a volatile field and in a private preferences file that readStatus polls, and announces its
 * outcome by broadcast. The static currentPlaylist passes data between steps: LOAD and EXPAND set
 * it, EXPAND and SAVE read it. CANCEL is caught on the main thread in onStartCommand, which can
 * flag the running store or builder while the worker is still busy.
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

/**
 * Loads, expands and saves playlists on a worker thread. Progress is reported
 * through broadcasts and a status kept in shared preferences.
 */
public class Radio97043_PlaylistManager extends IntentService {

    /**
     * Process-wide hand-off between intents and to callers of getPlaylist: LOAD and a successful
     * EXPAND replace it, EXPAND and SAVE read it. Being static, it outlives the service instance,
     * and onDestroy does not clear it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Store for the load or save in progress, kept in a field so onStartCommand and onDestroy can
     * set its state to CANCELLED mid-operation; volatile because those run on the main thread
     * while the worker writes it.
     */
    private volatile PlaylistStore storage;
    /**
     * Builder for the expansion in progress, kept for the same cross-thread cancellation; it stays
     * set after a build, so later LOAD requests on this instance still check its cancelled state.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Last status passed to setStatus; mirrors the preferences value and is what broadcastError
     * and the not-loaded broadcast report.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent and never cleared, so LOAD and EXPAND requests this instance handles
     * afterwards end as cancelled once past their input checks.
     */
    private volatile boolean cancelled;

    public Radio97043_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio97043_PlaylistManager");
    }
 
    static void setPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the status last committed by any instance of this class through the caller's context,
     * so a component can poll without binding; with no saved value it returns UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                // valueOf throws IllegalArgumentException if the stored text names no
                // PlaylistStatus constant; setStatus only stores s.name(), so values it writes
                // read back as the same constant.
                savedStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return savedStatus;
    }

    /**
     * Returns the playlist only when the file loads and is fresh. Otherwise it returns null and
     * the status gives the reason: STALE, NOT_FOUND or ERROR_LOADING. A cancelled load leaves the
     * status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        Playlist playlist = null;

        // Assigned to the field before loading, so a CANCEL arriving during the read can flag this
        // store.
        storage = new PlaylistStore();
        if (storage != null) {

            try {

                // The time is taken before the read, so a slow load does not add to the measured
                // age.
                long nowHere = System.currentTimeMillis();

                storage.load(this, filename);

                if (!storage.isCancelled() && !storage.isFailed()) {
                    long age = nowHere - storage.timestamp;
                    // A limit of zero or less turns the age check off. With the 24-hour default of
                    // 86,400,000 ms, a file stamped 25 hours ago has age 90,000,000 and is STALE;
                    // a timestamp later than now gives a negative age and is STALE too.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = storage.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // first; swapped, the compiler rejects it as unreachable.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }

        return playlist;

    }

    /**
     * Writes playlist to filename through a new PlaylistStore and, on success, reports SAVED plus
     * a PLAYLIST_SAVED broadcast carrying the filename. A null playlist, a null or empty filename,
     * or an IOException during the write all end in ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist != null && filename != null && !"".equals(filename)) {

            // new instances
            setStatus(PlaylistStatus.SAVING);
            // Replaces any earlier store in the field, so a later CANCEL targets this save;
            // onDestroy leaves it alone while the status is SAVING.
            storage = new PlaylistStore(playlist);

            if (storage == null) {
                return;
            }

            try {

                storage.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                Intent tmpSavedIntent = new Intent();
                tmpSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                tmpSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                tmpSavedIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(tmpSavedIntent);

                // Returning here limits the failure reporting below to rejected input or a caught
                // IOException.
                return;

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // broadcastError reads the status field, so the failing status must be set before it is
        // called.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);

    }

    /**
     * Updates the field and commits the same value under key STATUS; commit writes synchronously,
     * so once this returns, readStatus in other components sees the new value.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putString("STATUS", s.name());
                edit.commit();
            }
        }
    }

    /**
     * Sends BROADCAST_ERROR with the current status name and, when not null, the filename and
     * playlist id; callers set the failing status first.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent tmpIntent = new Intent();
        tmpIntent.setAction(BROADCAST_ERROR);
        tmpIntent.addCategory(Intent.CATEGORY_DEFAULT);
        tmpIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            tmpIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            tmpIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(tmpIntent);
    }

    /**
     * Based only on the persisted status, so it reflects the last step any instance recorded;
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as saving here too; a save that follows an expand sets SAVING itself inside
     * savePlaylist.
     */
    static boolean isSaving(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; otherwise a store still pending or running is
        // marked CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (storage != null) {
                if (storage.isPending() || storage.isRunning()) {
                    storage.state = TaskState.CANCELLED;
                }
            }
        }
        // The builder is cancelled whenever it is pending or running, whatever the status.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time in arrival order, so a SAVE queued after an
     * EXPAND sees the expanded playlist.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String tmpFilename = intent.getStringExtra(EXTRA_FILENAME);
                // Default limit when the extra is absent: 1000 * 60 * 60 * 24 = 86,400,000 ms,
                // which fits in an int before widening to long.
                long tmpMaxAgeMillis = intent.getLongExtra(
                        com.galravik.usascannerradio.Radio97043_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                        (1000 * 60 * 60 * 24));  // 24 hours
                if (tmpFilename != null && !"".equals(tmpFilename)) {
                    Playlist tmpPlaylist = loadPlaylist(tmpFilename, tmpMaxAgeMillis);
                    // A load counts as cancelled if this instance got a CANCEL, its store was
                    // flagged, or a builder left by an earlier EXPAND was cancelled; the result is
                    // then dropped and CANCELLED_LOADING reported.
                    if (!cancelled && ((storage == null || !storage.isCancelled())
                            && (expander == null || !expander.isCancelled()))) {
                        if (tmpPlaylist != null) {
                            if (tmpPlaylist != null) {
                                Intent tmpLoadedIntent = new Intent();
                                tmpLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                tmpLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The loaded playlist becomes the shared one before the broadcast,
                                // so a receiver can fetch it with getPlaylist.
                                Radio97043_PlaylistManager.setPlaylist(tmpPlaylist);
                                tmpLoadedIntent.putExtra(EXTRA_FILENAME, tmpFilename);
                                sendBroadcast(tmpLoadedIntent);
                            }
                        } else {
                            Intent tmpLoadFailedIntent = new Intent();
                            tmpLoadFailedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            tmpLoadFailedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the reason loadPlaylist recorded, such as STALE or
                            // NOT_FOUND.
                            tmpLoadFailedIntent.putExtra(EXTRA_STATUS, status.name());
                            tmpLoadFailedIntent.putExtra(EXTRA_FILENAME, tmpFilename);
                            sendBroadcast(tmpLoadFailedIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(tmpFilename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(tmpFilename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on whatever LOAD or an earlier EXPAND left in the static field;
                // with none, it reports ERROR_EXPANDING with no playlist id.
                Playlist p = Radio97043_PlaylistManager.currentPlaylist;
                String pid = null;
                if (p != null) {
                    pid = p.getId();
                    // Each id must name a string-array resource; a missing extra reads as 0, and
                    // getStringArray throws Resources.NotFoundException for an id it cannot find.
                    int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String tmpFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test; savePlaylist then rejects it and reports
                    // ERROR_SAVING after the EXPANDED broadcast.
                    boolean saveFlag = !"".equals(tmpFilename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist tmpPlaylist = null;
                    // A CANCEL received before this point ends the request without building
                    // anything.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.getId());
                        return;
                    } else {
                        if (p != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Stored in the field before the build so onStartCommand can
                                // cancel it while it runs.
                                expander = new PlaylistBuilder(p.getId(), p.getName());
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResourceId);
                                    String[] titles = resources.getStringArray(titlesResourceId);
                                    String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResourceId);
                                    // The new playlist keeps the id, name, description, version,
                                    // creation value and source of the current one and takes its
                                    // tracks from the four arrays.
                                    tmpPlaylist = expander
                                            .setDescription(p.getDescription())
                                            .setVersion(p.getVersion())
                                            .setCreated(p.getCreated())
                                            .setSource(p.getSource())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }
                    // Checked after build returns: a cancelled builder wins over any playlist it
                    // produced, and nothing is stored or broadcast as expanded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pid);
                    } else {
                        if (tmpPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (tmpPlaylist != null) {
                                Intent tmpLoadedIntent = new Intent();
                                tmpLoadedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                tmpLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaces the shared playlist before the broadcast, so receivers
                                // and any later SAVE see the expanded one.
                                Radio97043_PlaylistManager.setPlaylist(tmpPlaylist);
                                tmpLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, tmpPlaylist.getId());
                                sendBroadcast(tmpLoadedIntent);
                            }
                            // Saving runs after the EXPANDED broadcast and moves the status on to
                            // SAVING, then SAVED or ERROR_SAVING.
                            if (saveFlag) {
                                savePlaylist(tmpPlaylist, tmpFilename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, pid);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set here as well as in savePlaylist, so a request with no current playlist or a
                // bad filename still passes through SAVING before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist p = Radio97043_PlaylistManager.currentPlaylist;
                String tmpFilename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(p, tmpFilename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // onStartCommand runs on the main thread before IntentService queues the intent, so
            // this reaches the store and builder while the worker may still be inside
            // onHandleIntent.
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf ends the service, which runs onDestroy; the CANCEL intent is still
                // handed to super below.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Preferences file holding only the STATUS key; readStatus and setStatus both use it.
     */
    private static final String PREFS_NAME = "com.galravik.usascannerradio.Radio97043.PlaylistManager";

    /**
     * Actions onHandleIntent dispatches on; CANCEL is acted on in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.galravik.usascannerradio.Radio97043.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.galravik.usascannerradio.Radio97043.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.galravik.usascannerradio.Radio97043.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.galravik.usascannerradio.Radio97043.PlaylistManager.action.CANCEL";

    /**
     * Broadcast actions, each sent with CATEGORY_DEFAULT; receivers filter on these strings.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.galravik.usascannerradio.Radio97043.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.galravik.usascannerradio.Radio97043.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.galravik.usascannerradio.Radio97043.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.galravik.usascannerradio.Radio97043.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.galravik.usascannerradio.Radio97043.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys, used both in request intents and in the broadcasts above.
     */
    private static final String EXTRA_FILENAME = "com.galravik.usascannerradio.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.galravik.usascannerradio.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.galravik.usascannerradio.PlaylistManager.extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.galravik.usascannerradio.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.galravik.usascannerradio.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.galravik.usascannerradio.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.galravik.usascannerradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.galravik.usascannerradio.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.galravik.usascannerradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

}
