package com.galravik.usascannerradio;

/**
 * A running track-info loader (StreamLoadTask, AssetLoadTask or FileLoadTask), held so that the
 * screen can cancel it.
 */
interface TrackInfoTask {
	boolean cancel(boolean mayInterruptIfRunning);
}
