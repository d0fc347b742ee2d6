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
 * Handles LOAD, EXPAND and SAVE intents one at a time on the IntentService worker thread. Each
 * step writes its status to this class's own preferences file, so other components can poll it
 * with readStatus() and the is...() helpers without binding to the service.
 */
public class Radio97042_PlaylistManager extends IntentService {

    // Playlist shared with the rest of the app through getCurrentPlaylist() / setCurrentPlaylist().
    private static Playlist currentPlaylist = null;

    /**
     * Replaced on each load and each save. It is volatile because onStartCommand() flags it from
     * the main thread while the worker thread uses it.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistBuilder expander;

    // Set by a CANCEL request in onStartCommand().
    private volatile boolean cancelled;

    /**
     * In-memory copy of the last status passed to setStatus(). broadcastError() and the
     * PLAYLIST_NOT_LOADED intent read it, so the status must be set before those are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Radio97042_PlaylistManager() {
        super("Radio97042_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when it is fresh, and otherwise null with status NOT_FOUND,
     * STALE or ERROR_LOADING. If the store reports itself cancelled without throwing, the result
     * is null and the status is left as the caller set it.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // I grab the current system time right before loading, rather than right after loading. Thus I include any time spent loading in the freshness measurement.
                long currentTime = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    // With the default maxAge of 86400000 ms, a file saved 3600000 ms ago is FRESH
                    // and one saved 90000000 ms ago is STALE.
                    long preservedAge = (currentTime - playlistStore.timestamp);    // The length of time ago it was preserved to its storeFile.
                    if (maxAge <= 0 || (preservedAge >= 0 && preservedAge <= maxAge)) {    // Without a maxAge every saved playlist counts as fresh.
                        playlist = playlistStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {  // Older than maxAge, or saved in the future.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must stay
                // before the general one to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN until something has been stored. The value outlives the service, so it
     * reflects the last step written, not whether the service is running.
     */
    static PlaylistStatus readStatus(ContextWrapper C) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This preferences name is specific to Radio97042. The Radio97041 manager uses its own
        // file, so the two statuses stay separate.
        SharedPreferences settings = C.getSharedPreferences("com.galravik.usascannerradio.Radio97042.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            String tmp = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(tmp);
        }
        return status;
    }

    // Left unsynchronized.
    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast. On
     * success the status goes SAVING then SAVED before PLAYLIST_SAVED is sent.
     */
    private void savePlaylist(Playlist p, String filename) {
        boolean broadcastErrorFlag = false;
        if (p != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(p);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // This was successful, so let's sent out a broadcast saying so.
                    Intent saveCompleteIntent = new Intent();
                    saveCompleteIntent.setAction("com.galravik.usascannerradio.Radio97042.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    saveCompleteIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    saveCompleteIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(saveCompleteIntent);
                }
                catch (IOException ioe) {
                    broadcastErrorFlag = true;
                    ioe.printStackTrace();
                }
            }
        }
        else {
            broadcastErrorFlag = true;
        }
        if (broadcastErrorFlag == true) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // Let's broadcast an error.
            broadcastError(filename, null);
        }
    }

    // Unsynchronized.
    private void setStatus(PlaylistStatus s) {
        status = s;
        // commit() writes synchronously, so the status is stored before any broadcast that follows
        // it, and receivers calling readStatus() see the new value.
        SharedPreferences settings = getSharedPreferences("com.galravik.usascannerradio.Radio97042.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", s.name());
                editor.commit();
            }
        }
    }

    /**
     * Filename and playlist id extras are added only when non-null, so receivers must allow for
     * their absence.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.galravik.usascannerradio.Radio97042.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            errorIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(errorIntent);
    }

    static boolean isExpanding(ContextWrapper C) {
        return (readStatus(C) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper C) {
        PlaylistStatus status = readStatus(C);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper C) {
        PlaylistStatus status = readStatus(C);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running load is cancelled, but a save is left to finish.
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {   // Cancel expansion.
            expander.cancel();
        }
        super.onDestroy();
    }

    // Cancellation requests are flagged in onStartCommand(); results produced after a cancel are discarded here.
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Intents arrive here one at a time in order, so LOAD, EXPAND and SAVE never overlap
            // within this service.
            if ("com.galravik.usascannerradio.Radio97042.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME");
                // The default is one day: 24 × 60 × 60 × 1000 = 86400000 ms. A value of 0 or below
                // turns the freshness check off.
                long maxAge = intent.getLongExtra("com.galravik.usascannerradio.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Checked before the result, so a playlist that finished loading after a
                    // cancel is never published.
                    if (cancelled == true || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null); // PlaylistId is null here.
                    }
                    else if (playlist != null) {
                        // Everything worked, so now I go on to broadcast a message saying everything is done.
                        if (playlist != null) {
                            Intent completeIntent = new Intent();
                            completeIntent.setAction("com.galravik.usascannerradio.Radio97042.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            completeIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // This is where we set the new playlist. Right here. Just before the broadcast is sent saying it is completed.
                            setCurrentPlaylist(playlist);

                            completeIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(completeIntent);
                        }
                    }
                    else {
                        Intent completeIntent = new Intent();
                        completeIntent.setAction("com.galravik.usascannerradio.Radio97042.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        completeIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Here the status is STALE, NOT_FOUND or ERROR_LOADING.
                        completeIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.STATUS", status.name());
                        completeIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(completeIntent);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // Let's broadcast an error.
                    broadcastError(filename, null); // PlaylistId is null here.
                }
            }
            else if ("com.galravik.usascannerradio.Radio97042.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist oldPlaylist = getCurrentPlaylist();
                Playlist newPlaylist = null;
                if (oldPlaylist != null) {
                    // Captured first so that every error broadcast below names the playlist that
                    // was being expanded.
                    String originalPlaylistId = oldPlaylist.getId();
                    // All four ids default to 0, which is not a valid resource id.
                    // getStringArray() throws Resources.NotFoundException for it, so callers must
                    // supply every id.
                    int filesResId = intent.getIntExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.galravik.usascannerradio.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.galravik.usascannerradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.galravik.usascannerradio.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME");
                    // The saveAfterExpanding value can't be true if filename is empty.
                    boolean saveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra("com.galravik.usascannerradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    // cancelled stays true for the rest of this service instance, so every LOAD or
                    // EXPAND queued behind a CANCEL ends as cancelled.
                    if (cancelled == true) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.getId());
                        return;
                    }
                    else if (oldPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistBuilder(oldPlaylist.getId(), oldPlaylist.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                newPlaylist = expander.setDescription(oldPlaylist.getDescription()).setCategory(oldPlaylist.getCategory()).setRegion(oldPlaylist.getRegion()).setImage(oldPlaylist.getImage())
                                        .addTracks(files, titles, descriptions, trackTypes).build();
                            }
                            else {
                                newPlaylist = null;
                            }
                        }
                    }

                    // A cancel that reached the expander takes priority over any playlist build()
                    // returned.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    }
                    else if (newPlaylist != null) {
                        // EXPANDED is stored before the broadcast. With saveAfterExpanding it is
                        // then replaced by SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (newPlaylist != null) {
                            Intent completeIntent = new Intent();
                            completeIntent.setAction("com.galravik.usascannerradio.Radio97042.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            completeIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // This is where we set the new playlist. Right here. Just before the broadcast is sent saying it is completed.
                            setCurrentPlaylist(newPlaylist);

                            completeIntent.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
                            sendBroadcast(completeIntent);
                        }
                        if (saveAfterExpanding) {
                            // In this case, we expect savePlaylist() to set the status to saving and then to saved.
                            savePlaylist(newPlaylist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // Let's broadcast an error that says the stored playlist status is ERROR_EXPANDING.
                    broadcastError(null, null); // Both originalPlaylistId and filename are null. We won't have either value unless we receive an oldPlaylist.
                }
            }
            else if ("com.galravik.usascannerradio.Radio97042.PlaylistManager.action.SAVE".equals(action)) {
                // Set here as well, so the status reads SAVING even when savePlaylist() rejects
                // its arguments. In that case it ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist p = getCurrentPlaylist();
                String filename = intent.getStringExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME");
                savePlaylist(p, filename);
            }
            else if ("com.galravik.usascannerradio.Radio97042.PlaylistManager.action.CANCEL".equals(action)) {
                // Ignore for now. Do nothing.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so CANCEL takes effect at once
        // rather than waiting behind queued work.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.galravik.usascannerradio.Radio97042.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                // Cancel anything the service is currently doing. See onDestroy() above.
                if (playlistStore != null) playlistStore.state = TaskState.CANCELLED;
                if (expander != null) expander.cancel();
                // stopSelf() ends the service, and onDestroy() then cancels any expansion still
                // pending or running.
                stopSelf();
            }
        }
        // The CANCEL intent is still queued, and onHandleIntent() takes no action on it.
        return super.onStartCommand(intent, flags, startId);
    }
}
