/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome by broadcast. A load reads a file through PlaylistStore and keeps the
 * result only when it is fresh. An expand takes the shared current playlist as a skeleton, builds
 * a new playlist from its metadata plus tracks from four string-array resources via
 * PlaylistBuilder, and can then save it. Each step records a PlaylistStatus both in a field and in
 * shared preferences, so other components can poll it through the static is- helpers. A cancel
 * request skips the queue and flags whichever store or builder is running.
 */
package com.galravik.usascannerradio;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for managing (in particular, loading and saving) a playlist
 * for Radio 97029.
 */
public class Radio97029_PlaylistManager extends IntentService {

    /**
     * Shared by every instance and thread of this service. It is set on the worker thread after a
     * fresh load or an expand, and read by expand, save and any caller of getCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    private static final String PACKAGE_NAME = "com.galravik.usascannerradio.Radio97029";
    /**
     * Shared preferences file that holds the last status under the key "STATUS"; readStatus and
     * setStatus both use it.
     */
    public static final String PREF_NAME = PACKAGE_NAME + ".PlaylistManager";
    public static final String BCAST_PACKAGE_NAME = PACKAGE_NAME + ".PlaylistManager.broadcast";
    /**
     * Extra keys are built on this prefix, which carries no radio number, unlike the action,
     * broadcast and preference names.
     */
    public static final String PM_PACKAGE_NAME = "com.galravik.usascannerradio.PlaylistManager";

    /**
     * Request actions handled in onHandleIntent; CANCEL is acted on earlier, in onStartCommand.
     */
    private static final String ACTION_LOAD = PACKAGE_NAME + ".PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = PACKAGE_NAME + ".PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = PACKAGE_NAME + ".PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = PACKAGE_NAME + ".PlaylistManager.action.EXPAND";

    /**
     * Outcome broadcasts, each with CATEGORY_DEFAULT. LOADED and SAVED carry the filename,
     * EXPANDED carries the playlist id, and NOT_LOADED and ERROR carry the status name.
     */
    public static final String ACTION_PLAYLIST_LOADED = BCAST_PACKAGE_NAME + ".PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = BCAST_PACKAGE_NAME + ".PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = BCAST_PACKAGE_NAME + ".PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = BCAST_PACKAGE_NAME + ".PLAYLIST_SAVED";
    public static final String ACTION_PLAYLIST_ERROR = BCAST_PACKAGE_NAME + ".ERROR";

    // Intent parameters
    public static final String EXTRA_FILENAME = PM_PACKAGE_NAME + ".extra.FILENAME";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = PM_PACKAGE_NAME + ".extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = PM_PACKAGE_NAME + ".extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = PM_PACKAGE_NAME + ".extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = PM_PACKAGE_NAME + ".extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = PM_PACKAGE_NAME + ".extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = PM_PACKAGE_NAME + ".extra.TRACK_TYPES_RES_ID";

    // Broadcast parameters
    public static final String EXTRA_STATUS = PM_PACKAGE_NAME + ".extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = PM_PACKAGE_NAME + ".extra.PLAYLIST_ID";

    /**
     * Written on the worker thread and read from the main thread in onStartCommand and onDestroy,
     * hence volatile. Once cancelled is set it is never cleared, so every later LOAD or EXPAND on
     * this instance sees it as true.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Store and builder of the most recent operation, kept in fields so that a cancel or onDestroy
     * can reach the one in progress.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistBuilder expander;

    public Radio97029_PlaylistManager() {
        super("Radio97029_PlaylistManager");
    }

    /**
     * Returns the playlist only when the file loaded and is fresh. A stale, missing or unreadable
     * file records the reason in status and returns null. A failed load records ERROR_LOADING. A
     * cancelled load sets no status here and leaves the outcome to onHandleIntent.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                // The clock is read before loading, so the time spent reading the file does not
                // count toward the file's age.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.isFailed()) {
                    // We only check to see if the playlist is stale if the file
                    // has actually been loaded.
                    long elapsed = now - store.timestamp;
                    // A maxAge of zero or less turns the age check off. With maxAge 86400000 and a
                    // timestamp 1000 ms before now, elapsed is 1000 and the playlist is FRESH. A
                    // timestamp later than now gives a negative elapsed, which counts as STALE.
                    if (maxAge <= 0 || (elapsed >= 0 && elapsed <= maxAge)) {
                        playlist = store.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ignored) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // for NOT_FOUND to be recorded.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted value rather than an instance field, so callers outside the service see
     * the last recorded status even when no instance is alive. It returns UNKNOWN when nothing is
     * stored. A stored name that matches no PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            readStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return readStatus;
    }

    /**
     * Replaces the shared playlist; expand and save use whatever it holds when they run.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes through a new PlaylistStore, then broadcasts SAVED with the filename. A null
     * playlist, a null or empty filename, or an IOException leads instead to ERROR_SAVING and an
     * error broadcast, which carries the filename when there is one.
     */
    private void savePlaylist(Playlist playlistToSave, String filename) {
        if (playlistToSave != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlistToSave);
            if (store == null)
                return;
            try {
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // Broadcast playlist saved
                Intent playlistSavedIntent = new Intent();
                playlistSavedIntent.setAction(ACTION_PLAYLIST_SAVED);
                playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(playlistSavedIntent);
                // Returning here skips the error path below, which every other route through the
                // method reaches.
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field first because broadcastError reads it. It then persists the name with
     * commit, which writes synchronously, so a readStatus call made after this returns sees the
     * new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if (prefs == null)
            return;
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null)
            return;
        editor.putString("STATUS", status.name());
        editor.commit();
    }

    /**
     * Sends whatever status was set last, so each caller sets the failure status before calling.
     * Filename and id are added only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        // Broadcast error
        Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_PLAYLIST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(errorIntent);
    }

    /**
     * These read the persisted status. EXPANDING counts as both loading and saving, since an
     * expand can end in a save.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish. A pending or running load is marked cancelled by
        // writing its state directly, and a pending or running builder is cancelled whatever the
        // status.
        if (status != PlaylistStatus.SAVING && store != null
                && (store.isPending() || store.isRunning()))
            store.state = TaskState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               android.content.Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent, 86400000 ms (24 hours) applies; a value of 0 or less
                // accepts a file of any age.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Checked after the load returns, so a cancel that arrived through
                    // onStartCommand during the load overrides what loadPlaylist reported. The
                    // caller then receives CANCELLED_LOADING instead of LOADED or NOT_LOADED.
                    if (cancelled
                            || (store != null && store.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }

                    if (playlist != null) {
                        if (playlist != null) {
                            Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction(ACTION_PLAYLIST_LOADED);
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is stored before the broadcast goes out, so a receiver
                            // that calls getCurrentPlaylist gets the new one.
                            setCurrentPlaylist(playlist);
                            playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(playlistLoadedIntent);
                        }
                    } else {
                        // Reached for stale, missing or unreadable files; the status extra, set in
                        // loadPlaylist, tells receivers which.
                        Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(playlistNotLoadedIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Playlist from an earlier load or expand. Its id, name, description, category,
                // artwork and sort order are carried into the new playlist, and the resource
                // arrays supply the tracks.
                final Playlist skeletonPlaylist = currentPlaylist;
                if (skeletonPlaylist != null) {
                    String playlistId = skeletonPlaylist.getId();
                    // Each id defaults to 0 when absent and is passed to getStringArray as given,
                    // so callers supply all four.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test; savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    final boolean doSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist playlist = null;
                    // A cancel handled before this request began stops it here, before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, skeletonPlaylist.getId());
                        return;
                    } else if (skeletonPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before the build starts, so a cancel arriving
                            // during the build can reach it.
                            expander = new PlaylistBuilder(skeletonPlaylist.getId(), skeletonPlaylist.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                playlist = expander.setDescription(skeletonPlaylist.getDescription())
                                        .setCategory(skeletonPlaylist.getCategory())
                                        .setArtwork(skeletonPlaylist.getArtwork())
                                        .setSortOrder(skeletonPlaylist.getSortOrder())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Checked after the build, so a cancel during the build wins over a built
                    // playlist.
                    if ((expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else if (playlist != null) {
                        // EXPANDED is recorded and broadcast first. An optional save then moves
                        // the status to SAVING and then to SAVED or ERROR_SAVING, and sends its
                        // own broadcast.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        if (doSave) {
                            this.savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again when its inputs are valid. With no current
                // playlist or no filename it goes straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    // A cancel request is handled here as soon as it arrives, instead of
    // waiting in the queue behind the work done in onHandleIntent.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread while onHandleIntent may still be working. The intent still goes
        // to super, so the cancel also lands in the queue, where onHandleIntent does nothing with
        // it. stopSelf then asks the service to stop, which leads to onDestroy.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (store != null)
                    store.state = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
