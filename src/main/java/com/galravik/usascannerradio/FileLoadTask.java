/*
 * Runs the metadata read on a background thread and hands the result, possibly null, to the
 * listener on the main thread.
 */
package com.galravik.usascannerradio;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads artist, album and year of a file given by path or by http URL; gives null when it cannot
 * be read.
 */
final class FileLoadTask extends AsyncTask<String, Void, TrackInfo> implements TrackInfoTask {
	private final TrackInfoListener listener;

	FileLoadTask(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(String... paths) {
		String path = paths[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// http and https paths use the overload that takes request headers, here an empty map;
			// anything else is treated as a local file path.
			if (path.startsWith("http://") || path.startsWith("https://"))
				retriever.setDataSource(path, new HashMap<String, String>());
			else
				retriever.setDataSource(path);
			return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
					retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
					retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
		} catch (Exception e) {
			// Any failure, such as an unreadable source, yields null instead of propagating.
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onPostExecute(TrackInfo info) {
		this.listener.onTrackInfo(info);
	}
}
