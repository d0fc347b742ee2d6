/*
 * Background pass over the radio's playlist that brings each entry's cache record in line with the
 * settings and with playback. Entries marked downloaded are unmarked unless caching is enabled and
 * the radio reports the URI as cached; with auto-download on, queued entries that are cacheable
 * and not live streams get a download request; and when the playback service is bound, stale
 * PLAYING or STREAMING states are reset while the current item gets its live state. doInBackground
 * returns whether any record changed, and onPostExecute uses that to refresh the list.
 */
package com.galravik.usascannerradio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Task for synchronizing the cache data with the AudioCacheService: drops downloaded entries that
 * are not pinned, queues downloads and updates the playing status of the playlist items.
 */
final class Radio97035CacheSyncTask extends AsyncTask
{
    /**
     * Must be set before execute(), since doInBackground reads radio.playlist from it straight
     * away.
     */
    Radio97035 radio;

    protected final Object doInBackground(Object aobj[])
    {
        boolean changed;
        // Without both a playlist and a bound cache service there is nothing to bring in line, so
        // the result is false and the list is not refreshed.
        if(radio.playlist != null && radio.cacheService != null)
        {
            boolean pinningEnabled = CacheSettings.isCachingEnabled();
            boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
            if(radio.audioService != null)
            {
                // The service may be playing another playlist; then AudioItem.empty() is compared
                // against instead of the service's current item, so that service's item cannot
                // mark an entry here as current.
                boolean samePlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                changed = false;
                // isCancelled() is checked on each step so a cancelled sync stops early; changes
                // already made to cache records are kept.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = radio.playlist.getItem(i);
                    if(audioitem != null)
                    {
                        String key = audioitem.getUri();
                        boolean isCurrent = AudioItem.isSame(audioitem, currentItem);
                        if(radio.cacheService.isKnown(key))
                        {
                            CacheItem cacheitem = radio.cacheService.getItem(key);
                            // Downloaded entries are dropped unless they are pinned
                            if(cacheitem.isDownloaded() && !(pinningEnabled && radio.isCached(key)))
                            {
                                radio.cacheService.setDownloaded(key, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // A download request does not set changed, so queuing a download alone
                            // never refreshes the list.
                            if(autoDownload && cachestate == CacheState.QUEUED)
                            {
                                if(audioitem.isCacheable() && !audioitem.getSource().isLiveStream())
                                    radio.cacheService.download(audioitem.getUri(), false, false);
                            } else
                            if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // Example: the service plays item 2 of this playlist while item 5
                                // is still marked PLAYING, so item 5 is set to STOPPED; when the
                                // service plays another playlist, every PLAYING or STREAMING entry
                                // here is stopped.
                                radio.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item is never reset above; here it becomes STREAMING or
                        // PLAYING while playing, PAUSED while paused, and keeps its state
                        // otherwise. This runs whether or not the cache service knows the key.
                        if(samePlaylist && isCurrent)
                        {
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    radio.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else
            {
                // With no playback service bound only the downloaded flag is brought in line; play
                // states are not touched.
                int count = radio.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = radio.playlist.getItem(i);
                    if(audioitem != null)
                    {
                        String key = audioitem.getUri();
                        if(radio.cacheService.isKnown(key) && radio.cacheService.getItem(key).isDownloaded() && !(pinningEnabled && radio.isCached(key)))
                        {
                            radio.cacheService.setDownloaded(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            if(radio.playlist != null)
            {
                AudioCacheService audiocacheservice = radio.cacheService;
            }
            changed = false;
        }
        // Boxed so AsyncTask can hand the result to onPostExecute on the UI thread.
        return new Boolean(changed);
    }

    /**
     * Nothing to undo on cancel: changes already written stay, and the list is not refreshed.
     */
    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // A cancelled task or a pass with no changes skips the refresh; notifyDataSetChanged makes
        // the list redraw its rows from the updated cache states.
        if(!isCancelled() && boolean1.booleanValue())
        {
            // The adapter may not be set yet, so it is checked before notifying.
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
