package com.galravik.usascannerradio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Synchronizes service state with cache state in background.
 * 
 * <p>Updates cache states to match current service playback state,
 * respects cache settings and queues downloads where needed.
 * Only refreshes UI if changes occurred.
 * 
 */
final class CacheSyncTask extends AsyncTask {
    
    /** Reference to the parent activity. */
    Radio97027 activity;
    
    /**
     * Runs cache state synchronization with service state.
     * 
     * <p>Iterates through playlist items, updates each item's cache state
     * based on current service status (playing, paused, streaming, stopped),
     * manages cached status according to settings, and starts downloads
     * of queued items when the corresponding setting is enabled.
     * 
     * @param params Not used
     * @return Boolean true if cache states changed, false otherwise
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        // Set whenever a status or download flag is written, even when the new state equals the
        // old one; the list is refreshed only when true.
        boolean needsUpdate = false;
        if ((this.activity.playlist != null) && 
                (this.activity.audioCacheService != null)) {
            final AudioCacheService cache = this.activity.audioCacheService;
            final boolean keepContent = 
                    CacheSettings.isCachingEnabled();
            final boolean downloadOnly = 
                    CacheSettings.isAutoDownloadEnabled();
            // Without the audio service only cached content is cleared below; playback states are
            // left as stored.
            if (this.activity.audioService != null) {
                final Playlist service = this.activity.audioService.getPlaylist();
                // If the service plays a playlist this one does not contain, no item counts as
                // current and every PLAYING or STREAMING item is set to STOPPED.
                final boolean known = 
                        this.activity.playlist.isSameAs(service);
                final AudioItem current;
                if (known) {
                    current = 
                            this.activity.audioService.getCurrentItem();
                } else {
                    current = AudioItem.empty();
                }
                final int size = this.activity.playlist.size();
                // Cancellation is checked per item, so a cancelled task stops partway and changes
                // already made stay.
                for (int idx=0; (idx < size) && (!this.isCancelled()); ++idx) {
                    AudioItem item = 
                            this.activity.playlist.getItem(idx);
                    if (item != null) {
                        final String url = item.getUri();
                        final boolean playing = AudioItem.isSame(item, current);
                        if (cache.isKnown(url)) {
                            final CacheItem ci = 
                                    cache.getItem(url);
                            // Cached content is dropped unless Keep Cached is on and the url is
                            // protected.
                            if (ci.isDownloaded() && (!keepContent || 
                                    !this.activity.isCached(url))) {
                                cache.setDownloaded(url, false);
                                needsUpdate = true;
                            }
                            final CacheState state = ci.getState();
                            // Starting a queued download, which needs a cacheable item that is
                            // not a live stream, does not set needsUpdate, so on its own it
                            // triggers no refresh.
                            if (downloadOnly && 
                                    (state == CacheState.QUEUED)) {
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
                        // The current item ends as STREAMING, PLAYING or PAUSED; if the service is
                        // none of these its state is left as is.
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
                final int size = this.activity.playlist.size();
                for (int idx=0; (idx < size) && (!this.isCancelled()); ++idx) {
                    AudioItem item = 
                            this.activity.playlist.getItem(idx);
                    if (item != null) {
                        final String url = item.getUri();
                        if (cache.isKnown(url)) {
                            final CacheItem ci = 
                                    cache.getItem(url);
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
     * Refreshes the list when cache states changed.
     * 
     * @param result Boolean indicating whether refresh is needed
     */
    @Override
    protected final void onPostExecute(Object result) {
        Boolean done = (Boolean)result;
        // Runs on the UI thread; the list adapter must be a BaseAdapter or the cast throws.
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
