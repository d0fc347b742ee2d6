/*
 * Reconciles the Radio97039 playlist with AudioCacheService entries on a background thread, and
 * returns whether any entry changed so that onPostExecute can redraw the list on the UI thread.
 * When an audio service is bound, one walk clears stale downloaded marks, requests downloads for
 * queued cacheable items, stops entries marked as playing that the service is no longer on, and
 * gives the service's current item its live status. Without an audio service, only the downloaded
 * marks are checked.
 */
package com.galravik.usascannerradio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask97039 extends AsyncTask {
    /**
     * Must be set before execute; both callbacks read it without a null check.
     */
    Radio97039 radio;

    CacheRefreshTask97039() {
    }

    protected final Object doInBackground(Object[] unused) {
        boolean needsRefresh = false;
        // If the playlist or cache service is null, nothing is scanned and false comes back.
        if (this.radio.playlist != null && this.radio.cacheService != null) {
            boolean healOnPlaying = CacheSettings.isCachingEnabled();
            boolean queueMode = CacheSettings.isAutoDownloadEnabled();
            if (this.radio.audioService != null) {
                boolean isServicePlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
                // For a different playlist, AudioItem.empty() is compared against each item, and
                // isServicePlaylist alone keeps every entry from being marked as playing.
                AudioItem serviceCurrentItem = isServicePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isActiveItem = AudioItem.isSame(item, serviceCurrentItem);
                        if (this.radio.cacheService.isKnown(key)) {
                            CacheItem cache = this.radio.cacheService.getItem(key);
                            // The downloaded mark is kept only when healOnPlaying is true and
                            // radio.isCached(key) confirms it; in any other case it is cleared.
                            if (cache.isDownloaded() && !(healOnPlaying && this.radio.isCached(key))) {
                                this.radio.cacheService.setDownloaded(key, false);
                                needsRefresh = true;
                            }
                            CacheState state = cache.getState();
                            // A download request leaves needsRefresh untouched, so it alone causes
                            // no redraw. With queueMode off, a QUEUED entry meets the else-if,
                            // which only handles PLAYING and STREAMING.
                            if (queueMode && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLiveStream()) {
                                    this.radio.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isServicePlaylist || !isActiveItem)) {
                                // Example: the service switched from item 1 to item 3; item 1
                                // still reads STREAMING, so it becomes STOPPED here, while item 3
                                // is handled just below.
                                this.radio.cacheService.setStatus(key, CacheState.STOPPED);
                                needsRefresh = true;
                            }
                        }
                        // This block does not depend on isKnown. An item neither playing nor
                        // paused keeps whatever state it had.
                        if (isServicePlaylist && isActiveItem) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.cacheService.setStatus(key, CacheState.STREAMING);
                                    needsRefresh = true;
                                } else {
                                    this.radio.cacheService.setStatus(key, CacheState.PLAYING);
                                    needsRefresh = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.cacheService.setStatus(key, CacheState.PAUSED);
                                needsRefresh = true;
                            }
                        }
                    }
                }
            } else {
                // Cancellation is checked before each item here too; needsRefresh keeps whatever
                // was found up to that point.
                int count = this.radio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.radio.cacheService.isKnown(key) && this.radio.cacheService.getItem(key).isDownloaded() && !(healOnPlaying && this.radio.isCached(key))) {
                            this.radio.cacheService.setDownloaded(key, false);
                            needsRefresh = true;
                        }
                    }
                }
            }
        }
        return new Boolean(needsRefresh);
    }

    protected final void onPostExecute(Object result) {
        Boolean bool = (Boolean) result;
        // The redraw needs a true result, a task that was not cancelled, and a non-null adapter.
        if (!isCancelled() && bool.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected final void onCancelled() {
    }
}
