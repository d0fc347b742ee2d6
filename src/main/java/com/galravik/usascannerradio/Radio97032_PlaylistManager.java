package com.galravik.usascannerradio;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio97032_PlaylistManager extends IntentService {
	/**
	 * The last loaded or expanded playlist. It is shared by every instance in the process and
	 * outlives the service; EXPAND and SAVE work on it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These fields are written from onStartCommand on the main thread and read on the worker
	 * thread, hence volatile.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistBuilder expander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status;

	/**
	 * Calls the super IntentService(String) constructor with a name for the
	 * worker thread.
	 */
	public Radio97032_PlaylistManager() {
		super("Radio97032_PlaylistManager");

		// Starts as UNKNOWN so broadcastError always has a status to name.
		this.status = PlaylistStatus.UNKNOWN;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	private Playlist loadPlaylist(String pathToPlaylist, long maxAgeDurationMillisecs) {
		Playlist p = null;

		this.store = new PlaylistStore();
		if (null != this.store) {
			try {
				// The time is taken before loading, so age is measured from when the load began.
				long currentTime = System.currentTimeMillis();
				this.store.load(this, pathToPlaylist);
				// A cancelled load leaves the status at LOADING and a failed one sets ERROR_LOADING;
				// both return null.
				if (!this.store.isCancelled() && !this.store.isFailed()) {
					long playlistAge = currentTime - this.store.timestamp;
					// A max age of zero or less turns the check off. A saved time in the future
					// gives a negative age and counts as stale. With the one-day limit of 86400000
					// ms, a list saved 25 hours ago has age 90000000 and is STALE.
					if (0 < maxAgeDurationMillisecs && (0 > playlistAge || playlistAge > maxAgeDurationMillisecs)) {
						//
						// Set to STALE to indicate we read the list fine; it's just
						// too old!
						//
						setStatus(PlaylistStatus.STALE);
					} else {
						p = this.store.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (this.store.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fex) {
				// Caught before IOException because FileNotFoundException is a subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return p;
	}

	static PlaylistStatus getStatus(ContextWrapper cw) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;

		// The preference file name is per class, so each manager keeps its own status.
		SharedPreferences p = cw.getSharedPreferences("com.galravik.usascannerradio.Radio97032.PlaylistManager",
				Context.MODE_PRIVATE);
		if (null != p && p.contains("STATUS")) {
			// The stored text must be a PlaylistStatus constant name; valueOf throws
			// IllegalArgumentException for anything else.
			s = PlaylistStatus.valueOf(p.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return s;
	}

	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	private void savePlaylist(Playlist p, String path) {
		// A null playlist, or a null or empty path, skips the store and ends in ERROR_SAVING with
		// an error broadcast.
		if (null != p && null != path && !"".equals(path)) {
			this.setStatus(PlaylistStatus.SAVING);
			this.store = new PlaylistStore(p);
			if (null != this.store) {
				try {
					this.store.save(this, path);

					//
					// The playlist was saved.
					//
					this.setStatus(PlaylistStatus.SAVED);

					// broadcast good
					//
					Intent s = new Intent();
					s.setAction("com.galravik.usascannerradio.Radio97032.PlaylistManager.broadcast.PLAYLIST_SAVED");
					s.addCategory(Intent.CATEGORY_DEFAULT);
					s.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", path);
					sendBroadcast(s);

					// Returning here keeps the error status and broadcast below for failures only.
					return;
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		//
		// The playlist was not saved.
		//
		setStatus(PlaylistStatus.ERROR_SAVING);

		//
		// Broadcast bad.
		//
		broadcastError(path, null);
	}

	private void setStatus(PlaylistStatus s) {
		// The field is set first so broadcastError reports the same status that is persisted.
		this.status = s;

		SharedPreferences p = getSharedPreferences("com.galravik.usascannerradio.Radio97032.PlaylistManager",
				Context.MODE_PRIVATE);
		if (null != p) {
			SharedPreferences.Editor e = p.edit();
			if (null != e) {
				e.putString("STATUS", s.name());
				// commit writes synchronously, so getStatus from another component sees the new
				// value once this returns.
				e.commit();
			}
		}
	}

	private void broadcastError(String path, String playlistId) {
		Intent b = new Intent();
		b.setAction("com.galravik.usascannerradio.Radio97032.PlaylistManager.broadcast.ERROR");
		b.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries this.status, so callers set the status before broadcasting. Path and id are
		// added only when not null.
		b.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.STATUS", this.status.name());
		if (null != path) {
			b.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", path);
		}
		if (null != playlistId) {
			b.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(b);
	}

	static boolean isExpanding(ContextWrapper cw) {
		// These read the persisted status, so they reflect the last setStatus of any instance,
		// even one that has stopped.
		PlaylistStatus s = Radio97032_PlaylistManager.getStatus(cw);

		return PlaylistStatus.EXPANDING == s;
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus s = Radio97032_PlaylistManager.getStatus(cw);

		return PlaylistStatus.LOADING == s || PlaylistStatus.EXPANDING == s;
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus s = Radio97032_PlaylistManager.getStatus(cw);

		return PlaylistStatus.SAVING == s || PlaylistStatus.EXPANDING == s;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The store is not marked cancelled while saving, so destroying the service does not flag
		// a save in progress.
		if (PlaylistStatus.SAVING != this.status && null != this.store
				&& (this.store.isPending() || this.store.isRunning())) {
			this.store.state = TaskState.CANCELLED;
		}

		if (null != this.expander && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic.
	 * So, if this code takes a long time, it will hold up other requests to
	 * the same IntentService, but it will not hold up anything else.
	 *
	 * @param intent The value passed to {@link
	 *               android.content.Context#startService(android.content.Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent) {
			final String action = intent.getAction();
			if ("com.galravik.usascannerradio.Radio97032.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				//
				//////////////////////////////////////////////////////////////////////
				//
				// Attempt to load the persisted playlist.
				//
				//////////////////////////////////////////////////////////////////////
				//
				String path = intent.getStringExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME");
				long maxAge = intent.getLongExtra("com.galravik.usascannerradio.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				if (null != path && !"".equals(path)) {
					Playlist pl = loadPlaylist(path, maxAge);
					// Cancellation may arrive through the flag set in onStartCommand or through
					// the store or expander state.
					if (!this.cancelled
							&& (null == this.store || !this.store.isCancelled())
							&& (null == this.expander || !this.expander.isCancelled())) {
						if (null != pl) {
							//
							//////////////////////////////////////////////////////////////////
							//
							// Success. Send a broadcast indicating we are ready and
							// store the playlist in the static cache.
							//
							//////////////////////////////////////////////////////////////////
							//
							Intent s = new Intent();
							s.setAction("com.galravik.usascannerradio.Radio97032.PlaylistManager.broadcast.PLAYLIST_LOADED");
							s.addCategory(Intent.CATEGORY_DEFAULT);
							// The cache is updated before the broadcast so receivers calling
							// getCurrentPlaylist see the new list.
							Radio97032_PlaylistManager.setCurrentPlaylist(pl);
							s.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", path);
							sendBroadcast(s);
						} else {
							// Not loaded: missing, stale or unreadable.
							Intent s = new Intent();
							s.setAction("com.galravik.usascannerradio.Radio97032.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							s.addCategory(Intent.CATEGORY_DEFAULT);
							// STATUS is whatever loadPlaylist left: STALE, NOT_FOUND or
							// ERROR_LOADING.
							s.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.STATUS", this.status.name());
							s.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME", path);
							sendBroadcast(s);
						}
					} else {
						// Loading was cancelled.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(path, null);
					}
				} else {
					// The path was invalid.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(path, null);
				}
			} else if ("com.galravik.usascannerradio.Radio97032.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				//
				/////////////////////////////////////////////////////
				//
				// Obtain the playlist and expand it.
				//
				/////////////////////////////////////////////////////
				//
				// The method getCurrentPlaylist() will return null
				// when a playlist is not loaded.
				//
				Playlist unexpanded = Radio97032_PlaylistManager.getCurrentPlaylist();
				if (null != unexpanded) {
					final String unexpandedPlaylistId = unexpanded.getId();
					// An id left at its default of 0 names no resource, so getStringArray throws
					// for it. All four ids must name string arrays.
					final int filesResId = intent.getIntExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.galravik.usascannerradio.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.galravik.usascannerradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.galravik.usascannerradio.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String saveToPath = intent.getStringExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME");
					// An empty path turns saving off. A null path does not, and if saving was
					// requested, savePlaylist then ends in ERROR_SAVING.
					final boolean shouldSave = "".equals(saveToPath)
							? false
							: intent.getBooleanExtra("com.galravik.usascannerradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist expanded = null;
					boolean cancelReported = false;

					if (this.cancelled) {
						// Expansion was cancelled before it started.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpanded.getId());
						cancelReported = true;
					} else if (null != unexpanded) {
						Resources res = getResources();
						if (null != res) {
							this.expander = new PlaylistBuilder(unexpanded.getId(), unexpanded.getName());
							if (null != this.expander) {
								//
								// Fill in the track information for this playlist.
								//
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);

								expanded = this.expander.
										// Use the tracks and settings from the unexpanded playlist.
										setTracks(unexpanded.getTracks()).
										setShuffleMode(unexpanded.getShuffleMode()).
										setRepeatMode(unexpanded.getRepeatMode()).
										setCurrentIndex(unexpanded.getCurrentIndex()).

										// Set the tracks specific to the expanded playlist.
										addTracks(files, titles, descriptions, trackTypes).

										// Generate playlist.
										build();
							}
						}
					}

					// Cancellation is checked before the null result so a cancelled build reports
					// CANCELLED_EXPANDING, not ERROR_EXPANDING.
					if (cancelReported) {
						// The cancellation before the start has already been reported.
					} else if (null != this.expander && this.expander.isCancelled()) {
						// The expander was cancelled.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylistId);
					} else if (null == expanded) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, unexpandedPlaylistId);
					} else {
						setStatus(PlaylistStatus.EXPANDED);

						//
						//////////////////////////////////////////////////////////////////
						//
						// Success. Send a broadcast and preserve the expanded playlist in the
						// static cache.
						//
						//////////////////////////////////////////////////////////////////
						//
						if (null != expanded) {
							Intent s = new Intent();
							s.setAction("com.galravik.usascannerradio.Radio97032.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							s.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the unexpanded one in the cache.
							Radio97032_PlaylistManager.setCurrentPlaylist(expanded);
							s.putExtra("com.galravik.usascannerradio.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
							sendBroadcast(s);
						}

						//
						/////////////////////////////////////////////////////////////////
						//
						// Option to save the newly expanded playlist immediately.
						//
						/////////////////////////////////////////////////////////////////
						//
						if (shouldSave) {
							// Saving runs after the EXPANDED broadcast, so the status moves on to
							// SAVING and then SAVED or ERROR_SAVING.
							savePlaylist(expanded, saveToPath);
						}
					}
				} else {
					// No playlist was previously loaded.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.galravik.usascannerradio.Radio97032.PlaylistManager.action.SAVE".equals(action)) {
				// SAVING is set before the store exists, so onDestroy will not cancel the save.
				setStatus(PlaylistStatus.SAVING);

				//
				////////////////////////////////////////////////////////////////////
				//
				// Save the current playlist.
				//
				// The method getCurrentPlaylist() will return null
				// if a playlist has yet to be loaded or created.
				//
				////////////////////////////////////////////////////////////////////
				//
				String path = intent.getStringExtra("com.galravik.usascannerradio.PlaylistManager.extra.FILENAME");
				// A null cached playlist ends in ERROR_SAVING.
				savePlaylist(Radio97032_PlaylistManager.getCurrentPlaylist(), path);
			} else if ("com.galravik.usascannerradio.Radio97032.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			final String action = intent.getAction();
			// CANCEL is handled here on the main thread, because onHandleIntent would only see it
			// after the queued work ahead of it finished.
			if ("com.galravik.usascannerradio.Radio97032.PlaylistManager.action.CANCEL".equals(action)) {
				this.cancelled = true;

				if (null != this.store) {
					this.store.state = TaskState.CANCELLED;
				}

				if (null != this.expander) {
					this.expander.cancel();
				}

				// stopSelf() with no id stops the service even with requests still queued.
				stopSelf();
			}
		}

		// The CANCEL intent is still passed on and reaches onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
