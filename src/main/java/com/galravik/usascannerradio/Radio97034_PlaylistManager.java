/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and keeps the resulting playlist in a static field that any code in the process can read. LOAD
 * reads a PlaylistStore and accepts it only when its timestamp is within a maximum age. EXPAND
 * rebuilds the current playlist with a PlaylistBuilder from four string-array resources and can
 * then save it. SAVE writes the current playlist through a new PlaylistStore. Every step writes
 * its status both to a field and to a private SharedPreferences file, which the static status
 * helpers read, and each outcome is announced by a broadcast. CANCEL is handled on the main
 * thread, where it sets a flag and cancels the live store or builder, which the worker checks
 * after each blocking call.
 */
package com.galravik.usascannerradio;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

//This service loads, expands and saves a playlist in the background and keeps it in memory, where it can be retrieved by Activities.

public class Radio97034_PlaylistManager extends IntentService {

    /**
     * Request actions; LOAD, EXPAND and SAVE go through the worker queue, while CANCEL takes
     * effect at once in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.galravik.usascannerradio.Radio97034.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.galravik.usascannerradio.Radio97034.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.galravik.usascannerradio.Radio97034.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.galravik.usascannerradio.Radio97034.PlaylistManager.action.CANCEL";
    /**
     * Outcome broadcasts, all sent with CATEGORY_DEFAULT: LOADED and SAVED carry FILENAME,
     * EXPANDED carries PLAYLIST_ID, NOT_LOADED carries STATUS and FILENAME, and ERROR carries
     * STATUS plus any non-null FILENAME or PLAYLIST_ID.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.galravik.usascannerradio.Radio97034.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.galravik.usascannerradio.Radio97034.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.galravik.usascannerradio.Radio97034.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.galravik.usascannerradio.Radio97034.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.galravik.usascannerradio.Radio97034.PlaylistManager.broadcast.ERROR";
    /**
     * These extra keys have no Radio97034 segment, unlike the action and broadcast names above.
     */
    private static final String EXTRA_STATUS = "com.galravik.usascannerradio.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.galravik.usascannerradio.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILENAME = "com.galravik.usascannerradio.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.galravik.usascannerradio.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.galravik.usascannerradio.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.galravik.usascannerradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.galravik.usascannerradio.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.galravik.usascannerradio.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.galravik.usascannerradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Private preferences file holding one STATUS entry, the name of a PlaylistStatus constant,
     * which getStatus reads without needing the service instance.
     */
    private static final String SP_NAME = "com.galravik.usascannerradio.Radio97034.PlaylistManager";
    private static final String SP_STATUS_KEY = "STATUS";

    /**
     * Applied when LOAD has no MAX_AGE_MILLISECS extra; zero or a negative value skips the age
     * check in loadPlaylist.
     */
    private static final long MAX_AGE_MILLISECS_DEFAULT = 86400000L;    //milliseconds in 24 hours

    /**
     * Static, so it survives the service stopping while the process lives; set by a fresh LOAD or
     * a successful EXPAND, and used as input by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Last value given to setStatus; volatile because the worker writes it and onDestroy reads it
     * on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Never reset to false, so after one CANCEL every later check in this instance sees it set.
     */
    private volatile boolean cancelled;
    /**
     * Latest store used for loading or saving, kept so cancel and destroy can mark it from the
     * main thread.
     */
    private volatile PlaylistStore playlistFile;
    private volatile PlaylistBuilder expander;

    /**
     * EXPANDING counts as loading because it also replaces the current playlist.
     */
    static boolean isLoading(ContextWrapper c) {
        PlaylistStatus ps = getStatus(c);
        return ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper c) {
        PlaylistStatus ps = getStatus(c);
        return ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING;   //expanding may be followed by saving the expanded playlist
    }

    static boolean isExpanding(ContextWrapper c) {
        return getStatus(c) == PlaylistStatus.EXPANDING;
    }

    /**
     * Works from the persisted value, not the instance field, and gives UNKNOWN when nothing was
     * stored; valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
     * name.
     */
    static PlaylistStatus getStatus(ContextWrapper c) {
        PlaylistStatus ans = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = c.getSharedPreferences(SP_NAME, MODE_PRIVATE);
        if (sp != null && sp.contains(SP_STATUS_KEY))
            ans = PlaylistStatus.valueOf(sp.getString(SP_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        return ans;
    }

    /**
     * The field is set before commit, so broadcastError reports the new status, and commit writes
     * to disk synchronously on the caller's thread.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        if(sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if(editor != null) {
                editor.putString(SP_STATUS_KEY, value.name());
                editor.commit();    //returns a boolean to indicate whether the operation was successful; ignored
            }
        }
    }

    public Radio97034_PlaylistManager() {
        super("Radio97034_PlaylistManager");
    }

    /**
     * Runs on the main thread, so a cancel can reach a load or build the worker is blocked in.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //cancelling is handled here, because onHandleIntent() only sees intents after the queued ones have finished
        if(intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                // Marks the store directly; loadPlaylist sees isCancelled afterwards and leaves
                // the status at LOADING for the caller to turn into CANCELLED_LOADING.
                if(playlistFile != null)
                    playlistFile.state = TaskState.CANCELLED;
                if(expander != null)
                    expander.cancel();
                // Asks the system to stop the service, which leads to onDestroy.
                stopSelf();
            }
        }
        // The CANCEL intent is still queued by the base class, and onHandleIntent ignores it when
        // it comes up.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if(status != PlaylistStatus.SAVING)    //ok to kill the expander, but not the store while writing to file
        {
            // Only a pending or running store is marked cancelled.
            if(playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
                playlistFile.state = TaskState.CANCELLED;
        }
        // The builder is cancelled in any status; an interrupted expansion leaves no file half
        // written.
        if(expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    //runs in a worker thread
    protected void onHandleIntent(Intent intent) {
        //LOAD takes FILENAME and optional MAX_AGE_MILLISECS; EXPAND takes FILES_RES_ID, TITLES_RES_ID, DESCRIPTIONS_RES_ID, TRACK_TYPES_RES_ID, optional FILENAME and SAVE_AFTER_EXPANDING; SAVE takes FILENAME. CANCEL is handled in onStartCommand().
        if (intent != null) {
            String action = intent.getAction();
            String fileNameFromExtra;
            String playListIdFromExtra = null;
            // LOADING is persisted before checking the filename, so even an immediate failure is
            // preceded by it.
            if(ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                playListIdFromExtra = null;

                fileNameFromExtra = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeInMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS_DEFAULT);
                // Null or empty names end as ERROR_LOADING; an empty name still appears in the
                // broadcast since only null is omitted.
                if(fileNameFromExtra == null || "".equals(fileNameFromExtra)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileNameFromExtra, playListIdFromExtra);
                } else {
                    Playlist ans = loadPlaylist(fileNameFromExtra, maxAgeInMilliseconds);
                    // Any cancel outranks the result, so a playlist that did load is dropped and
                    // currentPlaylist is left unchanged.
                    if(cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {    //cancelled during load or expansion
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileNameFromExtra, playListIdFromExtra);
                    }
                    else if(ans != null) {
                        if(ans != null) {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending so a receiver calling getCurrentPlaylist gets the
                            // freshly loaded playlist.
                            currentPlaylist = ans;
                            i.putExtra(EXTRA_FILENAME, fileNameFromExtra);
                            sendBroadcast(i);
                        }
                    }
                    else {  //file missing, stale or unreadable
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // Passes on the reason loadPlaylist recorded, such as STALE or NOT_FOUND.
                        i.putExtra(EXTRA_STATUS, status.name());
                        i.putExtra(EXTRA_FILENAME, fileNameFromExtra);
                        sendBroadcast(i);
                    }
                }
            }
            else if(ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Snapshot of the current playlist; if none is loaded the request ends as
                // ERROR_EXPANDING with an extras-free ERROR broadcast.
                Playlist source = currentPlaylist;
                String fileNameToSaveTo = null;
                boolean blnSaveAfterExpanding = false;
                int files_res_id = 0;
                int titles_res_id = 0;
                int descs_res_id = 0;
                int track_type_res_id = 0;

                Resources resources = null;
                Playlist expanded = null;

                if(source != null) {
                    playListIdFromExtra = source.getId();
                    // Absent resource-id extras default to 0 and go to getStringArray as they are.
                    files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descs_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    track_type_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    fileNameToSaveTo = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check too, so the save flag may be read and
                    // savePlaylist then ends in ERROR_SAVING.
                    if (!"".equals(fileNameToSaveTo)) {
                        blnSaveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // A cancel received before this intent started ends the request here with
                    // CANCELLED_EXPANDING, before any resource is read.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);  //cancel was requested before this intent was handled
                        broadcastError(null, source.getId());
                        // Returning skips the result checks below, so the cancellation is
                        // broadcast only once.
                        return;
                    } else {
                        if (source != null) {
                            resources = getResources();
                            if (resources != null) {
                                // Kept in a field so onStartCommand or onDestroy can cancel the
                                // build in progress.
                                expander = new PlaylistBuilder(source.getId(), source.getName());

                                if (expander != null) {
                                    String[] array_files = resources.getStringArray(files_res_id);
                                    String[] array_titles = resources.getStringArray(titles_res_id);
                                    String[] array_descs = resources.getStringArray(descs_res_id);
                                    String[] array_tracktypes = resources.getStringArray(track_type_res_id);

                                    // Metadata comes from the source playlist and tracks from the
                                    // four resource arrays, then build produces the expanded
                                    // playlist.
                                    expanded = expander.setDescription(source.getDescription()).setCategory(source.getCategory())
                                            .setUrlPrefix(source.getUrlPrefix()).setTrackCount(source.getTrackCount())
                                            .addTracks(array_files, array_titles, array_descs, array_tracktypes).build();
                                }
                            }
                        }
                    }

                    // A builder cancelled during the build wins even if build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playListIdFromExtra);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null) {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the source before broadcasting, so receivers fetch the
                            // expanded playlist.
                            currentPlaylist = expanded;
                            i.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
                            sendBroadcast(i);
                        }

                        // The save runs after the EXPANDED broadcast, moving status through SAVING
                        // to SAVED or ERROR_SAVING with its own broadcast.
                        if (blnSaveAfterExpanding) {
                            savePlaylist(expanded, fileNameToSaveTo);
                        }
                    } else {
                        // Reached when build returned null without a cancel.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playListIdFromExtra);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if(ACTION_SAVE.equals(action)) {
                // SAVING is visible at once; savePlaylist overwrites it with ERROR_SAVING for a
                // null playlist or a missing name.
                setStatus(PlaylistStatus.SAVING);
                fileNameFromExtra = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current, so SAVE must come after a successful LOAD or
                // EXPAND, or setCurrentPlaylist, to have anything to write.
                savePlaylist(currentPlaylist, fileNameFromExtra);
            }
            else if(ACTION_CANCEL.equals(action))
                ;   //already handled in onStartCommand()
        }
    }

    /**
     * Returns the playlist only if read and fresh; otherwise null, with status STALE, NOT_FOUND or
     * ERROR_LOADING, or still LOADING if the store was cancelled.
     */
    private Playlist loadPlaylist(String fileNameFromExtra, long maxAgeInMilliseconds) {
        // Example: with a maximum age of 86400000, age 90000000 is STALE, age exactly 86400000 is
        // FRESH, and a timestamp 500 ms in the future gives age -500, which is STALE.
        Playlist ans = null;
        playlistFile = new PlaylistStore();
        if(playlistFile != null) {
            try {
                // Taken before load so the reading time does not add to the measured age.
                long currentEpoch = System.currentTimeMillis();
                playlistFile.load(this, fileNameFromExtra);    //reads the file and its timestamp
                if(playlistFile.isCancelled())
                    ; //do nothing; cancelled
                else if(playlistFile.isFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
                else {
                    long fileEpoch = playlistFile.timestamp;
                    long ageInMilliseconds = currentEpoch - fileEpoch;
                    if (maxAgeInMilliseconds > 0 && (ageInMilliseconds < 0 || ageInMilliseconds > maxAgeInMilliseconds))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        ans = playlistFile.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return ans;
    }

    /**
     * Writes toSave to the named file, broadcasting SAVED or ERROR; a null playlist or a null or
     * empty name fails without writing.
     */
    private void savePlaylist(Playlist toSave, String fileNameToSaveTo) {
        if(toSave != null && fileNameToSaveTo != null && !"".equals(fileNameToSaveTo)) {
            setStatus(PlaylistStatus.SAVING);

            // Replaces the field; while status is SAVING onDestroy will not mark this store
            // cancelled.
            playlistFile = new PlaylistStore(toSave);
            if(playlistFile != null) {
                try {
                    playlistFile.save(this, fileNameToSaveTo);
                    // Persisted before the broadcast so receivers checking getStatus see SAVED.
                    setStatus(PlaylistStatus.SAVED);

                    Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_SAVED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra(EXTRA_FILENAME, fileNameToSaveTo);
                    sendBroadcast(i);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileNameToSaveTo, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileNameToSaveTo, null);
        }
    }

    /**
     * Takes the status from the field, so callers must set the outcome with setStatus before
     * calling it.
     */
    private void broadcastError(String fileNameFromExtra, String playListIdFromExtra) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if(fileNameFromExtra != null)
            i.putExtra(EXTRA_FILENAME, fileNameFromExtra);
        if(playListIdFromExtra != null)
            i.putExtra(EXTRA_PLAYLIST_ID, playListIdFromExtra);
        sendBroadcast(i);
    }
}
