/*
 * doInBackground runs off the main thread and reads the playlist, audioCacheService and
 * audioService fields of the Radio97034 held in radio, which must be assigned before execute. It
 * returns a Boolean that is true when at least one setDownloaded or setStatus call was made.
 * onPostExecute, on the main thread, turns that true into notifyDataSetChanged on the screen's
 * list adapter. Both loops check isCancelled before each item, so a cancel ends the pass early.
 */
package com.galravik.usascannerradio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Cache-sync task of Radio97034 (never started; the screen cancels it in onStop). Brings the cache states of the playlist's items in line with the cache settings
 * and with what the audio service is playing.
 */
final class PendingTask extends AsyncTask<Object, Integer, Object> {
    Radio97034 radio;

    @Override
    protected Object doInBackground(Object[] params) {
        boolean changed;
        // If either field is null there is nothing to compare, and the task reports no change.
        if ((this.radio.playlist != null) && (this.radio.audioCacheService != null)) {
            boolean cacheEnabled = CacheSettings.isCachingEnabled();
            boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
            if (this.radio.audioService != null) {
                boolean playingThisPlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
                // currentItem is the service's item only when the service plays this same
                // playlist; otherwise AudioItem.empty() is used, and playingThisPlaylist being
                // false is enough to stop every PLAYING or STREAMING entry below.
                AudioItem currentItem = playingThisPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrent = AudioItem.isSame(item, currentItem);
                        if (this.radio.audioCacheService.isKnown(key)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
                            // The downloaded flag survives only when caching is on and
                            // Radio97034.isCached confirms the key; for example, with caching off
                            // each downloaded entry is unflagged.
                            if ((cacheItem.isDownloaded()) && !(cacheEnabled && Radio97034.isCached(this.radio, key))) {
                                this.radio.audioCacheService.setDownloaded(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A QUEUED entry under auto-download gets a download request if it is
                            // cacheable and not a live stream; the request leaves changed as it
                            // is, and the STOPPED branch is skipped for it.
                            if (autoDownload && state == CacheState.QUEUED) {
                                if ((item.isCacheable()) && (!item.getSource().isLiveStream())) {
                                    this.radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playingThisPlaylist || !isCurrent)) {
                                this.radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This applies whether or not the cache knows the key: STREAMING or
                        // PLAYING while the service plays, PAUSED while it is paused, and no write
                        // if the service is doing neither.
                        if (playingThisPlaylist && isCurrent) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service only the downloaded-flag rule runs, folded into one
                // condition, and no state is written.
                int count = this.radio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.radio.audioCacheService.isKnown(key)
                                && this.radio.audioCacheService.getItem(key).isDownloaded()
                                && !(cacheEnabled && Radio97034.isCached(this.radio, key))) {
                            this.radio.audioCacheService.setDownloaded(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        boolean changed = ((Boolean)result).booleanValue();
        // No refresh happens after a cancel or when nothing changed, and a missing adapter is
        // skipped.
        if ((!isCancelled()) && (changed)) {
            BaseAdapter listAdapter = (BaseAdapter)this.radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
