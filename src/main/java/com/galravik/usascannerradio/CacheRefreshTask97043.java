package com.galravik.usascannerradio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist that reconciles cache entries with the cache prefs and the
 * player state. It returns whether any entry changed. radio has no constructor and must be
 * assigned before execute(), since it is dereferenced without a check.
 */
final class CacheRefreshTask97043 extends AsyncTask {
	
	Radio97043 radio;
	
	@Override
	protected Object doInBackground(Object... params) {
		// A UI refresh is only needed when something has changed
		boolean cacheChanged;
		cacheChanged = false;
		// Without both a playlist and a cache service nothing is touched and false is returned.
		if ((radio.playlist != null) && (radio.audioCacheService != null)) {
			// Load the cache preference flags
			boolean keepCacheEnabled = CacheSettings.isCachingEnabled();
			boolean keepCacheCleanup = CacheSettings.isAutoDownloadEnabled();
			if (radio.audioService != null) {
				// Check whether the displayed list is the one the
				// service is playing from
				boolean exactMatch =
					radio.playlist.isSameAs(radio.audioService.getPlaylist());
				// If list is exact match, then get current music item to compare with items as we step
				// through the list
				AudioItem itemCurrent;
				// When the lists differ, no item counts as current. The status updates further
				// down are also gated on exactMatch.
				if (!exactMatch) {
					// Active item is always "empty" if list is not exactly as recognized
					itemCurrent = AudioItem.empty();
				} else {
					// Get the item we're currently playing
					itemCurrent = radio.audioService.getCurrentItem();
				}
				// Loop through the cache items and delete
				// them from the cache if they are complete
				// but should not be kept
				int playlistSize = radio.playlist.size();
				// isCancelled() is checked before each item, so a cancel stops between items.
				// Changes already made remain.
				for (int x = 0; ((x < playlistSize) && (!isCancelled())); x++) {
					AudioItem item = radio.playlist.getItem(x);
					if (item != null) {
						String name = item.getUri();
						boolean isCurrentItem = AudioItem.isSame(item, itemCurrent);
						// getItem is only called after isKnown, so cacheItem is assumed non-null.
						if (radio.audioCacheService.isKnown(name)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(name);
							if (cacheItem.isDownloaded()) {
								// Item is complete in the cache, see if we are supposed
								// to delete it
								boolean deleteIt = false;
								// Complete entries are dropped when caching is off, or when it is
								// on and isCached returns false. With caching on and keep
								// true, the entry stays.
								if (keepCacheEnabled) {
									if (!radio.isCached(name)) {
										deleteIt = true;
									}
								} else {
									deleteIt = true;
								}
								if (deleteIt) {
									radio.audioCacheService.setDownloaded(name, false);
									cacheChanged = true;
								}
							}
							CacheState statusCurrent = cacheItem.getState();
							// Queued entries are downloaded only with auto-download on, a
							// cacheable item that is not a live stream.
							if ((keepCacheCleanup) && (statusCurrent == CacheState.QUEUED)) {
								// Queued item, request its download if needed
								if (item.isCacheable()) {
									if (!item.getSource().isLiveStream()) {
										String url = item.getUri();
										// The item key doubles as the download URL.
										radio.audioCacheService.download(url, false, false);
									}
								}
							} else if ((statusCurrent == CacheState.PLAYING) ||
								(statusCurrent == CacheState.STREAMING))
							{
								// Marked as playing but not the current item, so it's stopped
								if (!exactMatch || !isCurrentItem) {
									// Any PLAYING or STREAMING entry that is not the current item
									// of a matching list is reset to STOPPED.
									radio.audioCacheService.setStatus(name, CacheState.STOPPED);
									cacheChanged = true;
								}
							}
						}
						// Update the status of the item the service is on
						if (exactMatch && isCurrentItem) {
							// This sits outside the isKnown check, so the current item's status is
							// set even when the cache did not know it. Streaming takes precedence
							// over playing, and neither state leaves the status unchanged.
							if (radio.audioService.isPlaying()) {
								// Something is playing, indicate if playing
								// or streaming
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.setStatus(name, CacheState.STREAMING);
									cacheChanged = true;
								} else {
									radio.audioCacheService.setStatus(name, CacheState.PLAYING);
									cacheChanged = true;
								}
							} else if (radio.audioService.isPaused()) {
								// Something is paused, indicate as much
								radio.audioCacheService.setStatus(name, CacheState.PAUSED);
								cacheChanged = true;
							}
						}
					}
				}
			} else {
				// Audio service is not defined, only perform this
				// check against the cached items which have finished
				int playlistSize = radio.playlist.size();
				// Without an audio service only the deletion step runs; statuses are left as they
				// are.
				for (int x = 0; ((x < playlistSize) && (!isCancelled())); x++) {
					AudioItem item = radio.playlist.getItem(x);
					if (item != null) {
						// Loop through the items and delete them from the cache
						// if they are complete
						String name = item.getUri();
						if (radio.audioCacheService.isKnown(name)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(name);
							if (cacheItem.isDownloaded()) {
								// Item is complete in the cache, see if we are supposed
								// to delete it
								boolean deleteIt = false;
								if (keepCacheEnabled) {
									if (!radio.isCached(name)) {
										deleteIt = true;
									}
								} else {
									deleteIt = true;
								}
								if (deleteIt) {
									radio.audioCacheService.setDownloaded(name, false);
									cacheChanged = true;
								}
							}
						}
					}
				}
			}
		} else {
			if (radio.playlist != null) {
				AudioCacheService cacheService = radio.audioCacheService;
			}
		}
		// The boxed result is read by onPostExecute.
		return new Boolean(cacheChanged);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		Boolean cacheChangedObj = (Boolean) result;
		// A cancelled task never touches the adapter.
		if (!isCancelled()) {
			// doInBackground always returns a non-null Boolean, so this unboxing never meets null.
			if (cacheChangedObj) {
				// State of an item in the cache has changed, update the display
				BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Nothing is undone here. Cache changes made before the cancel stay, and the list is not
	 * notified.
	 */
	@Override
	protected void onCancelled() {
	}
	
}
