/*
 * Aligns the cache state of every item in the screen's playlist with the player, off the UI
 * thread. Each known entry loses its downloaded flag when isCached fails, a leftover PLAYING or
 * STREAMING state becomes STOPPED, and the current item is stamped PLAYING, STREAMING or PAUSED.
 * onPostExecute refreshes the list adapter only if that pass changed something.
 */
package com.galravik.usascannerradio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask97042 extends AsyncTask {
    /**
     * Dereferenced without a null check in doInBackground, so it must be assigned first.
     */
    Radio97042 radio;

    protected final Object doInBackground(Object[] params) {
        boolean changed = false;

        // Either reference missing means no work: false is returned and nothing is redrawn.
        if (radio.playlist == null || radio.audioCacheService == null) {
            if (radio.playlist != null) {
                AudioCacheService service = radio.audioCacheService;
            }
            return changed;
        }

        boolean autoCacheEnabled = CacheSettings.isCachingEnabled();
        // CacheSettings as shown yields true and false here, so the QUEUED download branch is
        // skipped and every known entry goes through the PLAYING or STREAMING check.
        boolean autoQueueEnabled = CacheSettings.isAutoDownloadEnabled();

        if (radio.audioService != null) {
            boolean samePlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
            AudioItem currentItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
            int playlistSize = radio.playlist.size();

            for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                AudioItem audioItem = radio.playlist.getItem(i);
                // A null item is passed over so the remaining entries are still processed.
                if (audioItem == null) continue;

                String filename = audioItem.getUri();
                boolean isCurrentItem = AudioItem.isSame(audioItem, currentItem);

                if (radio.audioCacheService.isKnown(filename)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(filename);
                    if (cacheItem.isDownloaded() && !(autoCacheEnabled && radio.isCached(filename))) {
                        radio.audioCacheService.setDownloaded(filename, false);
                        changed = true;
                    }
                    CacheState currentState = cacheItem.getState();
                    if (autoQueueEnabled && currentState == CacheState.QUEUED) {
                        if (audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            radio.audioCacheService.download(audioItem.getUri(), false, false);
                        }
                    } else if ((currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) && (!samePlaylist || !isCurrentItem)) {
                        // Example: the player moved to another playlist, so samePlaylist is false
                        // and any PLAYING or STREAMING entry of this list is stopped.
                        radio.audioCacheService.setStatus(filename, CacheState.STOPPED);
                        changed = true;
                    }
                }

                // Both playing and paused set changed, so the list redraws on every pass while the
                // player is active.
                if (samePlaylist && isCurrentItem) {
                    if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                            radio.audioCacheService.setStatus(filename, CacheState.STREAMING);
                        } else {
                            radio.audioCacheService.setStatus(filename, CacheState.PLAYING);
                        }
                        changed = true;
                    } else if (radio.audioService.isPaused()) {
                        radio.audioCacheService.setStatus(filename, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // No audio service: playback states stay as they are and only the downloaded flags are
            // corrected.
            int playlistSize = radio.playlist.size();
            for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                AudioItem audioItem = radio.playlist.getItem(i);
                if (audioItem == null) continue;

                String filename = audioItem.getUri();
                if (radio.audioCacheService.isKnown(filename)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(filename);
                    if (cacheItem.isDownloaded() && !(autoCacheEnabled && radio.isCached(filename))) {
                        radio.audioCacheService.setDownloaded(filename, false);
                        changed = true;
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    protected final void onCancelled() {}

    protected final void onPostExecute(Object result) {
        // doInBackground always returns a Boolean, so unboxing cannot fail; the refresh is skipped
        // after a cancel or a pass without change.
        boolean changed = (Boolean) result;
        if (!isCancelled() && changed) {
            BaseAdapter playlistAdapter = (BaseAdapter) radio.getListAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.notifyDataSetChanged();
            }
        }
    }
}
