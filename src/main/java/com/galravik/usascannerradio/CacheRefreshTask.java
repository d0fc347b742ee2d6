package com.galravik.usascannerradio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task for refreshing playlist cache states based on current playback.
 * 
 * <p>Updates item cache states:
 * - Marks the current item as playing, streaming or paused
 * - Marks other playing or streaming items as stopped
 * - Clears cached items unless the Keep Cached setting protects them
 * - Starts downloads of queued items when the corresponding setting is enabled
 * 
 * <p>Returns Boolean indicating whether cache states changed, requiring adapter refresh.
 * 
 */
final class CacheRefreshTask extends AsyncTask {
    
    /** Reference to the parent activity. */
    Radio97028 activity;
    
    /**
     * Executes cache state updates based on current playback status.
     * 
     * @param params Unused parameter
     * @return Boolean indicating whether cache states were modified
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        // Set on every write of a status or download flag, even if unchanged; the adapter is
        // refreshed only when true.
        boolean needsUpdate = false;
        if ((this.activity.curPlaylist != null) && (this.activity.cacheService != null)) {
            final AudioCacheService cache = this.activity.cacheService;
            final boolean keepContent = CacheSettings.isCachingEnabled();
            final boolean downloadOnly = CacheSettings.isAutoDownloadEnabled();
            // With no audio service only cached content is cleared; play states stay as stored.
            if (this.activity.audioService != null) {
                final Playlist service = this.activity.audioService.getPlaylist();
                // When the service plays a playlist not in this one, current is the empty item and
                // every PLAYING or STREAMING entry becomes STOPPED.
                final boolean known = this.activity.curPlaylist.isSameAs(service);
                final AudioItem current;
                if (known) {
                    current = this.activity.audioService.getCurrentItem();
                } else {
                    current = AudioItem.empty();
                }
                final int size = this.activity.curPlaylist.size();
                // Cancellation is checked per item; entries already handled keep their changes.
                for (int idx=0; (idx < size) && (!this.isCancelled()); ++idx) {
                    AudioItem item = this.activity.curPlaylist.getItem(idx);
                    if (item != null) {
                        final String url = item.getUri();
                        final boolean playing = AudioItem.isSame(item, current);
                        if (cache.isKnown(url)) {
                            final CacheItem ci = cache.getItem(url);
                            // Cached content is kept only when Keep Cached is on and the url is
                            // protected.
                            if (ci.isDownloaded() && (!keepContent || 
                                    !this.activity.isCached(url))) {
                                cache.setDownloaded(url, false);
                                needsUpdate = true;
                            }
                            final CacheState state = ci.getState();
                            // Queued items start downloading only if cacheable and not a live stream;
                            // this does not mark needsUpdate.
                            if (downloadOnly && (state == CacheState.QUEUED)) {
                                if (item.isCacheable() && 
                                        !item.getSource().isLiveStream()) {
                                    cache.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING) || 
                                       (state == CacheState.STREAMING)) {
                                if (!known || !playing) {
                                    cache.setStatus(url, CacheState.STOPPED);
                                    needsUpdate = true;
                                }
                            }
                        }
                        // The current item becomes STREAMING, PLAYING or PAUSED; a service in none
                        // of these leaves it unchanged.
                        if (known && playing) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    cache.setStatus(url, CacheState.STREAMING);
                                    needsUpdate = true;
                                } else {
                                    cache.setStatus(url, CacheState.PLAYING);
                                    needsUpdate = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                cache.setStatus(url, CacheState.PAUSED);
                                needsUpdate = true;
                            }
                        }
                    }
                }
            } else {
                final int size = this.activity.curPlaylist.size();
                for (int idx=0; (idx < size) && (!this.isCancelled()); ++idx) {
                    AudioItem item = this.activity.curPlaylist.getItem(idx);
                    if (item != null) {
                        final String url = item.getUri();
                        if (cache.isKnown(url)) {
                            final CacheItem ci = cache.getItem(url);
                            if (ci.isDownloaded() && (!keepContent || 
                                    !this.activity.isCached(url))) {
                                cache.setDownloaded(url, false);
                                needsUpdate = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(needsUpdate);
    }
    
    /**
     * Called when background operation completes.
     * Refreshes the list on the UI thread if cache states changed.
     * 
     * @param result Boolean indicating whether refresh is needed
     */
    @Override
    protected final void onPostExecute(Object result) {
        Boolean done = (Boolean)result;
        // Runs on the UI thread; the list adapter must be a BaseAdapter or the cast fails.
        if (!this.isCancelled() && done) {
            BaseAdapter adapter = 
                    (BaseAdapter)this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    @Override
    protected final void onCancelled() {
    }
    
}
