/*
 * Reconciles the audio cache's entries with the activity's playlist on a background thread, then
 * redraws the list on the UI thread if anything changed. doInBackground clears download marks that
 * settings or isCached no longer back, starts queued downloads, and sets PLAYING, STREAMING,
 * PAUSED or STOPPED to match the audio service. onPostExecute acts on the Boolean it returns. The
 * activity field must be set before execute, because the background step reads it.
 */
package com.galravik.usascannerradio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask97030 extends AsyncTask
{
    Radio97030 activity;

    CacheRefreshTask97030()
    {
    }

    // Brings cache entries in line with the playlist and the current playback state.
    protected final Object doInBackground(Object aobj[])
    {
        boolean flag = false;
        // There is nothing to reconcile without a playlist or cache; false means no redraw.
        if(activity.playlist == null || activity.audioCacheService == null)
            return new Boolean(false);
        boolean flag1 = CacheSettings.isCachingEnabled();
        boolean flag2 = CacheSettings.isAutoDownloadEnabled();
        if(activity.audioService != null)
        {
            boolean flag3 = activity.playlist.isSameAs(activity.audioService.getPlaylist());
            // The service's current item is compared only when the service plays this same
            // playlist; otherwise AudioItem.empty() is used instead.
            AudioItem audioitem = flag3 ? activity.audioService.getCurrentItem() : AudioItem.empty();
            int i = activity.playlist.size();
            int j = 0;
            // isCancelled is checked on every pass, so a cancel stops the walk mid-list.
            while(j < i && !isCancelled())
            {
                AudioItem audioitem2 = activity.playlist.getItem(j);
                if(audioitem2 != null)
                {
                    String s2 = audioitem2.getUri();
                    boolean flag4 = AudioItem.isSame(audioitem2, audioitem);
                    if(activity.audioCacheService.isKnown(s2))
                    {
                        CacheItem cacheitem = activity.audioCacheService.getItem(s2);
                        // The downloaded mark is cleared when caching is off or the activity's
                        // isCached returns false for the URI.
                        if(cacheitem.isDownloaded() && (!flag1 || !activity.isCached(s2)))
                        {
                            activity.audioCacheService.setDownloaded(s2, false);
                            flag = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // Example: with auto-download on, a QUEUED item that is cacheable and not
                        // a live stream starts download(uri, false, false). This doesn't set flag,
                        // so it causes no redraw by itself.
                        if(flag2 && cachestate == CacheState.QUEUED)
                        {
                            if(audioitem2.isCacheable() && !audioitem2.getSource().isLiveStream())
                                activity.audioCacheService.download(audioitem2.getUri(), false, false);
                        } else
                        if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag4))
                        {
                            // A known entry still PLAYING or STREAMING that isn't the service's
                            // current item is set to STOPPED.
                            activity.audioCacheService.setStatus(s2, CacheState.STOPPED);
                            flag = true;
                        }
                    }
                    // Runs even for URIs the cache didn't know. Example: while the service streams
                    // item 3 of 5, entry 3 is set to STREAMING and any other known PLAYING entry
                    // was stopped above. In a state neither playing nor paused, the entry is left
                    // as is.
                    if(flag3 && flag4)
                    {
                        if(activity.audioService.isPlaying())
                        {
                            if(activity.audioService.isStreaming())
                            {
                                activity.audioCacheService.setStatus(s2, CacheState.STREAMING);
                                flag = true;
                            } else
                            {
                                activity.audioCacheService.setStatus(s2, CacheState.PLAYING);
                                flag = true;
                            }
                        } else
                        if(activity.audioService.isPaused())
                        {
                            activity.audioCacheService.setStatus(s2, CacheState.PAUSED);
                            flag = true;
                        }
                    }
                }
                j++;
            }
        } else
        {
            // With no audio service, only download marks are checked; states are not touched.
            int k = activity.playlist.size();
            for(int l = 0; l < k && !isCancelled(); l++)
            {
                AudioItem audioitem1 = activity.playlist.getItem(l);
                if(audioitem1 != null)
                {
                    String s = audioitem1.getUri();
                    if(activity.audioCacheService.isKnown(s) && activity.audioCacheService.getItem(s).isDownloaded() && (!flag1 || !activity.isCached(s)))
                    {
                        activity.audioCacheService.setDownloaded(s, false);
                        flag = true;
                    }
                }
            }
        }
        return new Boolean(flag);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // Redraws only when the task wasn't cancelled and doInBackground changed something.
        if(!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
