/*
 * Keeps the audio cache's per-URI entries in memory inside an Android service and turns requests
 * into work for other components: FileDownloader fetches files, AudioCacheSaver and
 * AudioCacheLoader write and read the cache, and FileDeleteTask removes files off the calling
 * thread. Requests arrive either through the AudioCache methods or as intents handled by
 * onStartCommand. Data goes out as intent extras, and results go back to the app as broadcasts
 * with AudioCache actions, built by the broadcast helpers. The saving, loading, pending and queued
 * filename fields are shared state: they let requestLoad save the current cache before a different
 * file is loaded, and let saveCache and startLoad skip the file already in progress. onDestroy
 * must unregister the receivers, save the pending file and only then drop the cache.
 */
package com.galravik.usascannerradio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the in-memory audio cache and passes every AudioCache call on to it. Saving, loading
 * and downloading run in separate services, and their result broadcasts come back through the
 * three receivers registered in onCreate. Once cache is null, the getters return defaults: an
 * empty item, "", NONE or false.
 */
public class AudioCacheService extends Service implements AudioCache {
    private final Handler handler = new Handler();
    /**
     * Starts as a fresh AudioCacheMap. onCreate replaces it again if it is null or the
     * AudioCacheMap.EMPTY instance. onDestroy sets it to null, which every null check in this
     * class relies on.
     */
    AudioCache cache = new AudioCacheMap();
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Set by setListener and kept here; it is not forwarded to cache, whose own listener is the
     * CacheEventHandler attached in onCreate.
     */
    CacheListener listener;

    /**
     * Set true when a save service is started. It is reset to false only when the saver receiver
     * is registered or unregistered.
     */
    boolean saving;
    String savingFilename;

    /**
     * Names the file the current cache belongs to. When it is non-empty, requestLoad saves to it
     * before loading another file, and onDestroy saves to it on shutdown.
     */
    String pendingFilename = "";
    boolean loading;
    String loadingFilename;

    /**
     * Holds a load requested while a different pending file had to be saved first. An empty string
     * means nothing is queued.
     */
    String queuedFilename = "";

    /**
     * Does nothing for a null or empty filename, for a null cache, or while savingFilename already
     * equals filename, so the same file is not saved twice at once.
     */
    private void saveCache(String filename) {
        if (filename != null && filename.length() > 0 && cache != null) {
            if (!filename.equals(savingFilename)) {

                Intent saveIntent = new Intent(this, AudioCacheSaver.class);
                // The cast throws ClassCastException if cache holds any AudioCache other than
                // an AudioCacheMap.
                saveIntent.putExtra("com.galravik.usascannerradio.extra.AUDIO_CACHE", (AudioCacheMap) cache);
                saveIntent.putExtra("com.galravik.usascannerradio.extra.FILENAME", filename);
                // These flags are set before startService so that a repeat call made before the
                // saver replies is caught by the check above.
                saving = true;
                savingFilename = filename;
                startService(saveIntent);
            }
        }
    }

    /**
     * Delegates to cache. Once onDestroy has run, this returns CacheItem.empty() instead of
     * throwing.
     */
    @Override
    public final CacheItem getItem(String fromUri) {
        return cache != null ? cache.getItem(fromUri) : CacheItem.empty();
    }

    @Override
    public final String getCacheDirPath() {
        return cache != null ? cache.getCacheDirPath() : "";
    }

    @Override
    public final void setListener(CacheListener arg) {
        this.listener = arg;
    }

    @Override
    public final void setProgress(String fromUri, int percent_complete) {
        if (cache != null) {
            cache.setProgress(fromUri, percent_complete);
        }
    }

    @Override
    public final void setProgressStatus(String fromUri, int percent_complete, CacheState status) {
        if (cache != null) {
            cache.setProgressStatus(fromUri, percent_complete, status);
        }
    }

    @Override
    public final void setStatus(String fromUri, CacheState status) {
        if (cache != null) {
            cache.setStatus(fromUri, status);
        }
    }

    @Override
    public final void setFilePath(String fromUri, String toPath) {
        if (cache != null) {
            cache.setFilePath(fromUri, toPath);
        }
    }

    /**
     * Carries the source URI, the local path and the autoplay flag, so a receiver can play the
     * file as soon as it has arrived.
     */
    final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent downloadedIntent = new Intent();
        downloadedIntent.setAction("com.galravik.usascannerradio.AudioCache.broadcast.DOWNLOADED");
        downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadedIntent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", fromUri);
        downloadedIntent.putExtra("com.galravik.usascannerradio.extra.TO_PATH", toPath);
        downloadedIntent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", autoplay);
        sendBroadcast(downloadedIntent);
    }

    @Override
    public final void setDownloaded(String fromUri, boolean downloaded) {
        if (cache != null) {
            cache.setDownloaded(fromUri, downloaded);
        }
    }

    /**
     * Returns true when the file is already present or a download was started. It returns false
     * for a null cache, an empty URI, or caching disabled without a usable cached file.
     */
    public final boolean download(String fromUri, boolean overwrite, boolean autoplay) {
        boolean downloadRequestSuccessful = false;

        if (cache != null) {

            if (fromUri != null && fromUri.length() > 0) {

                // Example: with overwrite false, a known URI and an existing file, the item is
                // marked READY, ALREADY_IN_CACHE is broadcast, and the method returns true without
                // downloading. If the file is missing or overwrite is true, control falls through
                // to a fresh download.
                if (!overwrite && cache.isKnown(fromUri)){

                    String toPath = cache.getFilePath(fromUri);

                    File itemFile = new File(toPath);
                    if (itemFile.exists()) {

                        cache.setStatus(fromUri, CacheState.READY);

                        Intent alreadyInCacheIntent = new Intent();
                        alreadyInCacheIntent.setAction("com.galravik.usascannerradio.AudioCache.broadcast.ALREADY_IN_CACHE");
                        alreadyInCacheIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        alreadyInCacheIntent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", fromUri);
                        alreadyInCacheIntent.putExtra("com.galravik.usascannerradio.extra.TO_PATH", toPath);
                        alreadyInCacheIntent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", autoplay);
                        sendBroadcast(alreadyInCacheIntent);

                        return true;
                    }
                }

                // Every download below depends on this setting; when it is off, nothing is queued
                // and the method returns false.
                if (CacheSettings.isCachingEnabled()) {

                    cache.setStatus(fromUri, CacheState.QUEUED);

                    // Creates the cache directory, along with any missing parents, before the
                    // downloader needs to write into it.
                    File directory = new File(cache.getCacheDirPath());
                    directory.mkdirs();

                    // A new path is made and stored for the URI, so a re-download may point the
                    // entry at a different file than before.
                    String toPath = cache.makePath(fromUri);
                    cache.setFilePath(fromUri, toPath);

                    Intent downloadIntent = new Intent(this, FileDownloader.class);

                    downloadIntent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", fromUri);
                    // Reads the path back from cache rather than using toPath, so the downloader
                    // gets whatever the cache actually stored.
                    downloadIntent.putExtra("com.galravik.usascannerradio.extra.TO_PATH", cache.getFilePath(fromUri));

                    downloadIntent.putExtra("com.galravik.usascannerradio.extra.ACCEPT_HEADER", "audio/*");
                    downloadIntent.putExtra("com.galravik.usascannerradio.extra.AUTOPLAY", autoplay);
                    downloadIntent.putExtra("com.galravik.usascannerradio.extra.OVERWRITE", false);
                    ArrayList<String> badMimeTypes = new ArrayList<>();
                    badMimeTypes.add("text/html");
                    downloadIntent.putStringArrayListExtra("com.galravik.usascannerradio.extra.UNACCEPTABLE_MIME_TYPES", badMimeTypes);

                    startService(downloadIntent);
                    // True here means only that the request was handed to FileDownloader; the
                    // result comes back later through the downloader receiver.
                    downloadRequestSuccessful = true;
                }
            }
        }
        return downloadRequestSuccessful;
    }

    /**
     * All three error helpers use the same ERROR action. This one sends an empty FILE extra,
     * broadcastErrorFile puts its argument in FILE, and broadcastErrorMessage sets both FILE and
     * ERROR_MESSAGE.
     */
    final void broadcastError() {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.galravik.usascannerradio.AudioCache.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.galravik.usascannerradio.extra.FILE", "");
        sendBroadcast(errorIntent);
    }

    /**
     * Sends the status as its enum constant name, a plain String, rather than as the enum itself.
     */
    final void broadcastStatusChange(String fromUri, CacheState status) {
        Intent statusIntent = new Intent();
        statusIntent.setAction("com.galravik.usascannerradio.AudioCache.broadcast.STATUS_CHANGE");
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
        statusIntent.putExtra("com.galravik.usascannerradio.extra.STATUS", status.name());
        statusIntent.putExtra("com.galravik.usascannerradio.extra.FILE", fromUri);
        sendBroadcast(statusIntent);
    }

    final void broadcastDownloading(String fromUri, String toPath) {
        Intent downloadingIntent = new Intent();
        downloadingIntent.setAction("com.galravik.usascannerradio.AudioCache.broadcast.DOWNLOADING");
        downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadingIntent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", fromUri);
        downloadingIntent.putExtra("com.galravik.usascannerradio.extra.TO_PATH", toPath);
        sendBroadcast(downloadingIntent);
    }

    @Override
    public final boolean isKnown(String uri) {
        return cache != null ? cache.isKnown(uri) : false;
    }


    final void broadcastDeleted(String fromUri, String toPath) {
        Intent deletedIntent = new Intent();
        deletedIntent.setAction("com.galravik.usascannerradio.AudioCache.broadcast.DELETED");
        deletedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        deletedIntent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", fromUri);
        deletedIntent.putExtra("com.galravik.usascannerradio.extra.TO_PATH", toPath);
        sendBroadcast(deletedIntent);
    }

    /**
     * Gives the same answer as isKnown.
     */
    public final boolean contains(String fromUri) {
        return cache != null ? cache.isKnown(fromUri) : false;
    }

    @Override
    public final CacheState getStatus(String fromUri) {
        return cache != null ? cache.getStatus(fromUri) : CacheState.NONE;
    }

    final void broadcastErrorMessage(String fromUri, String errorMessage) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.galravik.usascannerradio.AudioCache.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.galravik.usascannerradio.extra.ERROR_MESSAGE", errorMessage);
        errorIntent.putExtra("com.galravik.usascannerradio.extra.FILE", fromUri );
        sendBroadcast(errorIntent);
    }

    @Override
    public final String getFilePath(String fromUri) {
        return cache != null ? cache.getFilePath(fromUri) : "";
    }

    @Override
    public final String getTempPath(String fromUri) {
        return cache != null ? cache.getTempPath(fromUri) : "";
    }

    @Override
    public final String makePath(String fromUri) {
        return cache != null ? cache.makePath(fromUri) : "";
    }

    /**
     * Unlike requestLoad, this skips the pending-save check and starts the loader directly.
     * Repeated calls are ignored while loadingFilename holds the same name.
     */
    final void startLoad(String filename) {
        if (filename != null && filename.length() > 0 && cache != null) {
            if (!filename.equals(this.loadingFilename)) {

                Intent loadIntent = new Intent(this, AudioCacheLoader.class);

                loadIntent.putExtra("com.galravik.usascannerradio.extra.FILENAME", filename);
                loading = true;
                loadingFilename = filename;

                startService(loadIntent);

                // Clears the queue when this load is the queued one, since that request is now
                // being served.
                if (filename.equals(queuedFilename)) {
                    queuedFilename = "";
                }
            }
        }

        return;
    }

    /**
     * Example: with pendingFilename "a", requestLoad("b") queues "b" and saves "a" first.
     * requestLoad("a") clears any queued file, because "a" is already the current cache. With no
     * pending file, the load starts at once.
     */
    public final void requestLoad(String filename) {
        if (filename != null && filename.length() > 0) {
            if (pendingFilename == null || pendingFilename.length() == 0) {
                startLoad(filename);
            } else if (!filename.equals(pendingFilename)) {
                // Save the current cache first; the queued file is loaded once saving ends.
                queuedFilename = filename;
                saveCache(pendingFilename);
            } else {
                queuedFilename = "";
            }
        }

        return;
    }

    public final void cancelDownload(String fromUri) {
        if (cache != null) {

            if (fromUri != null && fromUri.length() > 0) {

                CacheState status = cache.getStatus(fromUri);

                // This condition is true exactly when status is QUEUED, and that branch does
                // nothing. Only a DOWNLOADING item gets a cancel request; every other state is
                // left untouched.
                if (!(status != CacheState.QUEUED)) {

                } else if (status == CacheState.DOWNLOADING) {

                    // Sends the CANCEL action to FileDownloader itself, keyed by the URI, so that
                    // service can stop the matching transfer.
                    Intent cancelIntent = new Intent("com.galravik.usascannerradio.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                    cancelIntent.putExtra("com.galravik.usascannerradio.extra.FROM_URI", fromUri);
                    startService(cancelIntent);
                }
            }
        }
    }

    /**
     * Returns true once caching is enabled and the URI is known, even when the stored path is
     * empty and nothing is removed. Any actual deletion finishes later, on the FileDeleteTask.
     */
    public final boolean deleteItem(String fromUri) {
        boolean deletionRequestSucceeded = false;

        if (cache != null) {

            if (fromUri != null && fromUri.length() > 0) {

                if (CacheSettings.isCachingEnabled() && cache.isKnown(fromUri)) {

                    deletionRequestSucceeded = true;

                    String toPath = cache.getFilePath(fromUri);
                    if (toPath != null && toPath.length() > 0) {

                        File fileToDelete = new File(toPath);
                        // An existing file is deleted asynchronously, and FileDeleteListener
                        // receives the outcome with the URI and path. When the file is already
                        // gone, the entry is updated at once instead.
                        if (fileToDelete.exists()) {

                            FileDeleteListener listener = new FileDeleteListener(this, fromUri, toPath);
                            FileDeleteTask task = new FileDeleteTask(listener);
                            task.execute(toPath);

                        } else {
                            // The file is missing, so the entry is marked not downloaded but left
                            // READY, which lets a later download call fetch it again.
                            cache.setDownloaded(fromUri, false);
                            cache.setStatus(fromUri, CacheState.READY);
                        }
                    }
                }
            }
        }

        return deletionRequestSucceeded;
    }

    /**
     * The saved, loaded and cancelled broadcasts carry only the cache filename, not a URI.
     */
    final void broadcastSaved(String filename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction("com.galravik.usascannerradio.AudioCache.broadcast.SAVED");
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra("com.galravik.usascannerradio.extra.FILENAME", filename);
        sendBroadcast(savedIntent);
    }

    final void broadcastLoaded(String filename) {
        Intent loadedIntent = new Intent();
        loadedIntent.setAction("com.galravik.usascannerradio.AudioCache.broadcast.LOADED");
        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        loadedIntent.putExtra("com.galravik.usascannerradio.extra.FILENAME", filename);
        sendBroadcast(loadedIntent);
    }

    final void broadcastCancelled(String filename) {
        Intent cancelIntent = new Intent();
        cancelIntent.setAction("com.galravik.usascannerradio.AudioCache.broadcast.CANCELLED");
        cancelIntent.addCategory(Intent.CATEGORY_DEFAULT);
        cancelIntent.putExtra("com.galravik.usascannerradio.extra.FILENAME", filename);
        sendBroadcast(cancelIntent);
    }

    final void broadcastErrorFile(String error) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.galravik.usascannerradio.AudioCache.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.galravik.usascannerradio.extra.FILE", error );
        sendBroadcast(errorIntent);
    }

    /**
     * From Tiramisu onward, the flagged overload is used with RECEIVER_NOT_EXPORTED, so broadcasts
     * from other apps are not delivered to these receivers. Older versions use the overload
     * without the flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    /**
     * Each bind returns a new ServiceBinder wrapping this service.
     */
    @Override
    public IBinder onBind(Intent arg) {
        return new ServiceBinder(this);
    }

    /**
     * Returning true asks Android to call onRebind, rather than onBind, when a client binds again
     * after all clients have unbound.
     */
    @Override
    public boolean onUnbind(Intent arg) {
        return true;
    }

    /**
     * The null checks make each receiver register only once, even if this runs with receivers
     * already set.
     */
    @Override
    public void onCreate() {
        if (null == cache || AudioCacheMap.EMPTY == cache) {
            cache = new AudioCacheMap();
        }

        // Cache events go to a CacheEventHandler tied to this service.
        cache.setListener(new CacheEventHandler(this));

        if (null == downloaderReceiver) {

            IntentFilter filter = new IntentFilter("com.galravik.usascannerradio.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.galravik.usascannerradio.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.galravik.usascannerradio.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.galravik.usascannerradio.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver(this);
            if (null != downloaderReceiver) {
                registerAppReceiver(downloaderReceiver, filter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.galravik.usascannerradio.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.galravik.usascannerradio.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.galravik.usascannerradio.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver(this);
            if (null != saverReceiver) {
                registerAppReceiver(saverReceiver, filter);
                // Clearing savingFilename here keeps a name left over from earlier from blocking
                // the first save.
                saving = false;
                savingFilename = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.galravik.usascannerradio.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.galravik.usascannerradio.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.galravik.usascannerradio.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (null != loaderReceiver) {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFilename = "";
            }
        }
    }

    /**
     * The receivers are unregistered before the final save, so no result from that save reaches
     * this instance.
     */
    @Override
    public void onDestroy() {

        if (downloaderReceiver != null) {
            this.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null){
            this.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            // Clearing savingFilename before saveCache below keeps the final save from being
            // skipped as a repeat.
            savingFilename = "";
        }

        if (loaderReceiver != null){
            this.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFilename = "";
        }

        // Must run while cache is still non-null, because saveCache does nothing once cache is
        // null. An empty pendingFilename makes this a no-op.
        saveCache(pendingFilename);

        if (null != cache) {
            cache.setListener(null);
        }

        // From here on, every getter returns its default and every setter does nothing.
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent.getAction();

        if (action.equals("com.galravik.usascannerradio.AudioCache.action.START")) {
        } else if (action.equals("com.galravik.usascannerradio.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.galravik.usascannerradio.extra.FILENAME");
            // A missing or empty FILENAME extra falls back to the fixed default cache file. The
            // LOAD_CACHE branch uses the same fallback.
            if (filename == null || filename.length() == 0) { filename = "com.galravik.usascannerradio_cache.dat"; }

            saveCache(filename);
        } else if (action.equals("com.galravik.usascannerradio.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.galravik.usascannerradio.extra.FILENAME");
            if (filename == null || filename.length() == 0) { filename = "com.galravik.usascannerradio_cache.dat"; }

            startLoad(filename);
        } else if (action.equals("com.galravik.usascannerradio.AudioCache.action.SET_ITEM")) {
        } else if (action.equals("com.galravik.usascannerradio.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.galravik.usascannerradio.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.galravik.usascannerradio.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.galravik.usascannerradio.extra.AUTOPLAY", false);
            // The boolean result is dropped; success or failure shows up only through the
            // broadcasts and status changes that download triggers.
            download(fromUri, overwrite, autoplay);
        } else if (action.equals("com.galravik.usascannerradio.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.galravik.usascannerradio.extra.FROM_URI");
            deleteItem(fromUri);
        }

        // START_NOT_STICKY means Android does not recreate this service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }
}
