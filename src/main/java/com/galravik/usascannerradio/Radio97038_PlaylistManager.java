/*
 * Handles load, expand and save requests for playlists one at a time on a background worker
 * thread, announcing every result by broadcast and keeping the latest good playlist in a static
 * field open to every instance and caller. Loading reads a named file with a PlaylistStore and
 * accepts it only within a maximum age. Expanding takes the current playlist, adds tracks from
 * four string-array resources with a PlaylistBuilder, and may save the result. Saving writes the
 * current playlist. Each step's status goes both into a field and into this class's own shared
 * preferences file, which the static is* helpers read from any context.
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

public class Radio97038_PlaylistManager extends IntentService {

    // This is a service that loads, expands and saves a playlist in the background.
    // The expanded playlist remains in memory in the form of a Playlist object.

    private static Playlist currentPlaylist;
    /**
     * Store of the most recent load or save, replaced on each call; volatile because the main
     * thread reads it in onStartCommand and onDestroy while the worker writes it.
     */
    private volatile PlaylistStore playlistFile;
    /**
     * Builder of the most recent expand; it remains after the expand, so if it was cancelled every
     * later load in this instance also reports CANCELLED_LOADING.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Set only by a cancel request and not reset in this class, so after a cancel each later load
     * or expand in this instance reports a cancellation; saving ignores it.
     */
    private volatile boolean cancelled;
    /**
     * Current or last status; setStatus mirrors it into shared preferences, and its name is what
     * error and not-loaded broadcasts send as EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    // Public actions handled by this class
    static final String ACTION_LOAD = "com.galravik.usascannerradio.Radio97038.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.galravik.usascannerradio.Radio97038.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.galravik.usascannerradio.Radio97038.PlaylistManager.action.SAVE";
    /**
     * Handled by onStartCommand on arrival rather than when the worker reaches it.
     */
    static final String ACTION_CANCEL = "com.galravik.usascannerradio.Radio97038.PlaylistManager.action.CANCEL";

    // Broadcast actions sent by this class
    static final String BROADCAST_PLAYLIST_LOADED = "com.galravik.usascannerradio.Radio97038.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent with EXTRA_STATUS and EXTRA_FILENAME; the loaded broadcast sends only EXTRA_FILENAME,
     * and the playlist is fetched through getCurrentPlaylist.
     */
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.galravik.usascannerradio.Radio97038.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.galravik.usascannerradio.Radio97038.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.galravik.usascannerradio.Radio97038.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * EXTRA_STATUS is always present; EXTRA_FILENAME and EXTRA_PLAYLIST_ID only when known.
     */
    static final String BROADCAST_ERROR = "com.galravik.usascannerradio.Radio97038.PlaylistManager.broadcast.ERROR";

    // Extras
    static final String EXTRA_FILENAME = "com.galravik.usascannerradio.PlaylistManager.extra.FILENAME";
    /**
     * The extra key strings equal those of Radio97037_PlaylistManager, while the action strings
     * and preferences file differ; zero or less disables the age check.
     */
    static final String EXTRA_MAX_AGE = "com.galravik.usascannerradio.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_STATUS = "com.galravik.usascannerradio.PlaylistManager.extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = "com.galravik.usascannerradio.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * The four resource extras each have to name a string-array resource and default to 0.
     */
    static final String EXTRA_FILES_RES_ID = "com.galravik.usascannerradio.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.galravik.usascannerradio.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.galravik.usascannerradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.galravik.usascannerradio.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Ignored when EXTRA_FILENAME is the empty string.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.galravik.usascannerradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * The name given to super names the worker thread.
     */
    public Radio97038_PlaylistManager() {
        super("Radio97038_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The store is stopped by setting its state field, the builder by cancel(); the builder is
     * cancelled even during a save.
     */
    @Override
    public void onDestroy() {
        // Unless we are trying to save a playlist file, cancel loading and expanding
        // if not already done.
        if ((status != PlaylistStatus.SAVING)
                && (playlistFile != null)
                && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = TaskState.CANCELLED;
        }
        if ((expander != null)
                && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Called on the main thread as intents arrive, ahead of the worker's queue, which lets a
     * cancel reach a running job. The intent is still queued through super, where onHandleIntent
     * does nothing with it.
     */
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        // Respond immediately to a cancel.
        if ((intent != null) && (Radio97038_PlaylistManager.ACTION_CANCEL.equals(intent.getAction()))) {
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Requests that the service stop, which ends in onDestroy.
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (Radio97038_PlaylistManager.ACTION_LOAD.equals(action)) {
            // Handle a request to load a saved playlist.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(Radio97038_PlaylistManager.EXTRA_FILENAME);
            // Default 1000*60*60*24 = 86,400,000 ms, one day, which fits in an int.
            final long maxAge = intent.getLongExtra(Radio97038_PlaylistManager.EXTRA_MAX_AGE, 1000*60*60*24);
            Playlist playlist = null;
            // Missing or empty filenames give ERROR_LOADING with no file access; the status comes
            // first since broadcastError sends it.
            if ((filename == null) || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                playlist = this.loadPlaylist(filename, maxAge);
                // The cancel check follows the load and wins over its result, so a loaded playlist
                // is thrown away and never made current.
                if (cancelled
                        || ((playlistFile != null) && playlistFile.isCancelled())
                        || ((expander != null) && expander.isCancelled())
                        ) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist == null) {
                    final Intent broadcast = new Intent();
                    broadcast.setAction(Radio97038_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status tells the receiver why nothing was loaded. It is NOT_FOUND, STALE
                    // or ERROR_LOADING.
                    broadcast.putExtra(Radio97038_PlaylistManager.EXTRA_STATUS, status.name());
                    broadcast.putExtra(Radio97038_PlaylistManager.EXTRA_FILENAME, filename);
                    this.sendBroadcast(broadcast);
                } else {
                    if (playlist != null) {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(Radio97038_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before broadcasting so receivers calling getCurrentPlaylist get this
                        // playlist.
                        Radio97038_PlaylistManager.setCurrentPlaylist(playlist);
                        broadcast.putExtra(Radio97038_PlaylistManager.EXTRA_FILENAME, filename);
                        this.sendBroadcast(broadcast);
                    }
                }
            }
        } else if (Radio97038_PlaylistManager.ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Uses the playlist left by the last successful load or expand; without one the error
            // carries neither filename nor id.
            final Playlist playlistToExpand = Radio97038_PlaylistManager.getCurrentPlaylist();
            Playlist expandedPlaylist;
            if (playlistToExpand == null) {
                expandedPlaylist = null;
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            } else {
                final String playlistId = playlistToExpand.getId();
                // Only element 0 of each array reaches getStringArray, which throws
                // Resources.NotFoundException for an ID that is no array resource, such as 0; it
                // is not caught here.
                final int[] filesResIds = new int[2];
                filesResIds[0] = intent.getIntExtra(Radio97038_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                filesResIds[1] = 0;
                final int[] titlesResIds = new int[2];
                titlesResIds[0] = intent.getIntExtra(Radio97038_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                titlesResIds[1] = 0;
                final int[] descriptionsResIds = new int[2];
                descriptionsResIds[0] = intent.getIntExtra(Radio97038_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                descriptionsResIds[1] = 0;
                final int[] trackTypesResIds = new int[2];
                trackTypesResIds[0] = intent.getIntExtra(Radio97038_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                trackTypesResIds[1] = 0;
                final String filename = intent.getStringExtra(Radio97038_PlaylistManager.EXTRA_FILENAME);
                // A null filename passes the empty-string test, so with the flag on, savePlaylist
                // runs and reports ERROR_SAVING; an empty one skips saving.
                final boolean savePlaylist = !("".equals(filename))
                        && intent.getBooleanExtra(Radio97038_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
                if (cancelled) {
                    expandedPlaylist = null;
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistToExpand.getId());
                    // Returns straight after reporting, so the checks after building never see
                    // this case.
                    return;
                } else if (playlistToExpand == null) {
                    expandedPlaylist = null;
                } else {
                    Resources resources;
                    resources = this.getResources();
                    if (resources == null) {
                        expandedPlaylist = null;
                    } else {
                        // Kept in the field before build so a cancel from onStartCommand or
                        // onDestroy can reach it mid-build.
                        expander = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getName());
                        if (expander == null) {
                            expandedPlaylist = null;
                        } else {
                            final String[] filesList = resources.getStringArray(filesResIds[0]);
                            final String[] titlesList = resources.getStringArray(titlesResIds[0]);
                            final String[] descriptionsList = resources.getStringArray(descriptionsResIds[0]);
                            final String[] trackTypesList = resources.getStringArray(trackTypesResIds[0]);
                            expandedPlaylist =
                                    expander.setDescription(playlistToExpand.getDescription())
                                            .setStations(playlistToExpand.getStations())
                                            .setGroups(playlistToExpand.getGroups())
                                            .setSettings(playlistToExpand.getSettings())
                                            .addTracks(filesList, titlesList, descriptionsList, trackTypesList)
                                            .build();
                        }
                    }
                }
                // A builder cancelled during build reports CANCELLED_EXPANDING whatever build
                // returned; only then is a null result an error.
                if ((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    setStatus(PlaylistStatus.EXPANDED);
                    if (expandedPlaylist != null) {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(Radio97038_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced only on success; errors and cancels keep the previous current
                        // playlist.
                        Radio97038_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
                        broadcast.putExtra(Radio97038_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                        this.sendBroadcast(broadcast);
                    }
                    // Saving follows the EXPANDED broadcast; savePlaylist then moves status to
                    // SAVING and on to SAVED or ERROR_SAVING.
                    if (savePlaylist) {
                        this.savePlaylist(expandedPlaylist, filename);
                    }
                }
            }
        } else if (Radio97038_PlaylistManager.ACTION_SAVE.equals(action)) {
            // Setting SAVING here, before savePlaylist's checks, keeps onDestroy from cancelling
            // the store during the write.
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(Radio97038_PlaylistManager.EXTRA_FILENAME);
            this.savePlaylist(Radio97038_PlaylistManager.getCurrentPlaylist(), filename);
        } else if (Radio97038_PlaylistManager.ACTION_CANCEL.equals(action)) {
            // Handled in onStartCommand()
        }
    }

    /**
     * Static, so one value shared by all instances and by other components.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Radio97038_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Gives a playlist only if the store loads without cancel or failure and the file's age is
     * within maxAge, marking FRESH; else null with NOT_FOUND, STALE or ERROR_LOADING, or LOADING
     * left as is on cancel. With maxAge 3,600,000 and a file stamped 1,800,000 ms ago, the age
     * fits and the playlist is returned.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        playlistFile = new PlaylistStore();
        if (playlistFile != null) {
            try {
                // Read before loading so the load time does not add to the file's age.
                final long nowMilliSecs = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // A store that was cancelled without throwing yields null and leaves the status at
                // LOADING; one that failed sets ERROR_LOADING.
                if (playlistFile.isCancelled()) {
                    // Cancelled: nothing to return
                } else if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    final long ageMilliSecs = nowMilliSecs - playlistFile.timestamp;
                    // A timestamp in the future gives a negative age, which is stale unless maxAge
                    // is zero or less.
                    if ((maxAge <= 0) || ((ageMilliSecs >= 0) && (ageMilliSecs <= maxAge))) {
                        playlist = playlistFile.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // Precedes the IOException catch, its superclass, so a missing file maps to
                // NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Null playlist or null or empty filename means ERROR_SAVING; otherwise a fresh store wraps
     * the playlist and writes it, and success is broadcast with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the load store, so a cancel during the write marks this store.
            playlistFile = new PlaylistStore(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                final Intent broadcast = new Intent();
                broadcast.setAction(Radio97038_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(Radio97038_PlaylistManager.EXTRA_FILENAME, filename);
                this.sendBroadcast(broadcast);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * commit() finishes the write before returning, so a later readStatus call sees it; the
     * preferences file is this class's own.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        SharedPreferences prefs = this.getSharedPreferences(
                "com.galravik.usascannerradio.Radio97038.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * UNKNOWN when nothing was stored. The stored value survives the service, so a process stopped
     * mid-expand leaves EXPANDING. valueOf throws IllegalArgumentException for a string that names
     * no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                "com.galravik.usascannerradio.Radio97038.PlaylistManager",
                Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Also true while EXPANDING.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus persistedStatus = Radio97038_PlaylistManager.readStatus(contextWrapper);
        return ((persistedStatus == PlaylistStatus.LOADING)
                || (persistedStatus == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus persistedStatus = Radio97038_PlaylistManager.readStatus(contextWrapper);
        return (persistedStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Also true while EXPANDING, so an expand makes all three is* helpers true.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus persistedStatus = Radio97038_PlaylistManager.readStatus(contextWrapper);
        return ((persistedStatus == PlaylistStatus.SAVING)
                || (persistedStatus == PlaylistStatus.EXPANDING));
    }

    /**
     * Sends the status field as it stands, so callers set it first; filename and id are added only
     * when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(Radio97038_PlaylistManager.BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(Radio97038_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(Radio97038_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(Radio97038_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        this.sendBroadcast(broadcast);
    }

}
