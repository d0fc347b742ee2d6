/*
 * Reconciles the cache service's per-entry state with the player for every item of the screen's
 * playlist. The scan runs on a background thread, and the list is refreshed on the UI thread.
 * doInBackground clears stale downloaded flags, stops PLAYING or STREAMING entries that are no
 * longer the player's current item, and writes PLAYING, STREAMING or PAUSED onto the current one.
 * It returns whether any entry was touched, and onPostExecute uses that to decide whether to call
 * notifyDataSetChanged on the list adapter.
 */
package com.galravik.usascannerradio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist's items in line with the player
final class CacheSyncTask97029 extends AsyncTask {
    /**
     * Must be assigned before execute, because doInBackground dereferences it with no null check.
     */
    Radio97029 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // Without a playlist or a cache service there is nothing to compare, so the result is
        // false and the list is not refreshed.
        if (radio.playlist != null && radio.cacheService != null) {
            boolean cachingEnabled = CacheSettings.isCachingEnabled();
            // With CacheSettings as shown returning true and false, a downloaded flag is cleared
            // exactly when isCachedLocally is false, and the QUEUED download branch is never
            // taken.
            boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
            if (radio.audioService != null) {
                boolean samePlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int size = radio.playlist.size();
                changed = false;
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem audioItem = radio.playlist.getItem(i);
                    if (audioItem != null) {
                        String filename = audioItem.getUri();
                        boolean isCurrent = AudioItem.isSame(audioItem, currentItem);
                        if (radio.cacheService.isKnown(filename)) {
                            CacheItem cacheItem = radio.cacheService.getItem(filename);
                            if (cacheItem.isDownloaded()
                                    && !(cachingEnabled && radio.isCachedLocally(filename))) {
                                radio.cacheService.setDownloaded(filename, false);
                                changed = true;
                            }
                            CacheState status = cacheItem.getState();
                            // A PLAYING or STREAMING entry is marked STOPPED unless it is the
                            // player's current item in this same playlist; after playback moves
                            // from item 2 to item 3, item 2 is stopped here and item 3 is set
                            // below.
                            if (autoDownload && status == CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                                    radio.cacheService.download(audioItem.getUri(), false, false);
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING)
                                    && (!samePlaylist || !isCurrent)) {
                                radio.cacheService.setStatus(filename, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // While the player plays or pauses, the current item's state is written on
                        // every run and changed is set even if the state was already equal, so
                        // each such run refreshes the list; a stopped player leaves it untouched.
                        if (samePlaylist && isCurrent) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.setStatus(filename, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.cacheService.setStatus(filename, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.cacheService.setStatus(filename, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service only the downloaded flags are checked; playback states are
                // left as they are.
                int size = radio.playlist.size();
                changed = false;
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem audioItem = radio.playlist.getItem(i);
                    if (audioItem != null) {
                        String filename = audioItem.getUri();
                        if (radio.cacheService.isKnown(filename)
                                && radio.cacheService.getItem(filename).isDownloaded()
                                && !(cachingEnabled && radio.isCachedLocally(filename))) {
                            radio.cacheService.setDownloaded(filename, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean changed = (Boolean) obj;
        // Runs on the UI thread; a cancelled task or a run with no change leaves the list as it
        // is.
        if (!isCancelled() && changed.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter) radio.getListAdapter();
            if (baseadapter != null)
            {
                baseadapter.notifyDataSetChanged();
            }
        }
    }
}
