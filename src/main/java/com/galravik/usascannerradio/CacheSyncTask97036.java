/*
 * Walks the screen's playlist on a worker thread and corrects each known cache entry against the
 * player: stale downloaded flags are cleared, leftover PLAYING or STREAMING states become STOPPED,
 * and the player's current item gets its live playback state. The boolean result tells
 * onPostExecute whether the list adapter must be told its data changed. Without an audio service
 * only the downloaded flags are corrected.
 */
package com.galravik.usascannerradio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/* Brings the cache state of each playlist item in line with the current playback state. */
final class CacheSyncTask97036 extends AsyncTask {
    /**
     * Read from the background thread throughout doInBackground, so it has to be set before the
     * task is executed.
     */
    Radio97036 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // The condition reduces to playlist == null or cacheService == null; either case returns
        // false without touching any entry.
        if ((this.radio.playlist != null && this.radio.cacheService == null) || ((this.radio.playlist == null && this.radio.cacheService != null) || this.radio.playlist == null || this.radio.cacheService == null)) {
            changed = false;
        } else {
            boolean isCleanupEnabled = CacheSettings.isCachingEnabled();
            // CacheSettings as shown returns true for cleanup and false for queuing, so an entry
            // loses its downloaded flag only when isCached reports false.
            boolean isQueuedEnabled = CacheSettings.isAutoDownloadEnabled();
            if (this.radio.audioService != null) {
                boolean isSamePlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
                // For a playlist the player does not hold this is AudioItem.empty(); the
                // current-item block below also requires isSamePlaylist, so it cannot fire then.
                AudioItem emptyAudioItem = isSamePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int itemCount = this.radio.playlist.size();
                // The cancel flag is polled per item, so a cancel takes effect before the next
                // entry is read.
                for (int i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem itemAt = this.radio.playlist.getItem(i);
                    if (itemAt != null) {
                        String key = itemAt.getUri();
                        boolean isSameItem = AudioItem.isSame(itemAt, emptyAudioItem);
                        if (this.radio.cacheService.isKnown(key)) {
                            CacheItem item = this.radio.cacheService.getItem(key);
                            if (item.isDownloaded() && (!isCleanupEnabled || !this.radio.isCached(key))) {
                                this.radio.cacheService.setDownloaded(key, false);
                                changed = true;
                            }
                            CacheState state = item.getState();
                            // With queuing enabled, a QUEUED entry starts a download only if it is
                            // cacheable and not a live stream. This alone does not set changed.
                            if (isQueuedEnabled && state == CacheState.QUEUED) {
                                if (itemAt.isCacheable() && !itemAt.getSource().isLiveStream()) {
                                    this.radio.cacheService.download(itemAt.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isSamePlaylist || !isSameItem)) {
                                // Example: the player's playlist differs from the screen's, so
                                // every PLAYING or STREAMING entry here is set to STOPPED
                                // regardless of isSameItem.
                                this.radio.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Playing and paused both set changed unconditionally, so a running or
                        // paused player makes every pass report a change; a stopped player writes
                        // nothing.
                        if (isSamePlaylist && isSameItem) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.radio.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // No audio service: only the downloaded flags are reconciled.
                int itemCount2 = this.radio.playlist.size();
                for (int i2 = 0; i2 < itemCount2 && !isCancelled(); i2++) {
                    AudioItem itemAt2 = this.radio.playlist.getItem(i2);
                    if (itemAt2 != null) {
                        String key2 = itemAt2.getUri();
                        if (this.radio.cacheService.isKnown(key2)) {
                            CacheItem item2 = this.radio.cacheService.getItem(key2);
                            if (item2.isDownloaded() && (!isCleanupEnabled || !this.radio.isCached(key2))) {
                                this.radio.cacheService.setDownloaded(key2, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean bool = (Boolean) result;
        // Runs on the UI thread and skips the refresh when the task was cancelled, nothing
        // changed, or the adapter is null.
        if (!isCancelled() && bool.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.radio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
