/*
 * The metadata read runs on a worker thread in doInBackground, and the result goes to one listener
 * from onPostExecute.
 */
package com.galravik.usascannerradio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/** Reads artist, album and year of a packaged asset; gives null when it cannot be read. */
final class AssetLoadTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements TrackInfoTask {
	private final TrackInfoListener listener;

	AssetLoadTask(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(AssetFileDescriptor... files) {
		// Only the first descriptor is used; its start offset and length pick the asset's slice
		// out of the package file.
		AssetFileDescriptor afd = files[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
					retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
					retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
		} catch (Exception e) {
			return null;
		} finally {
			// The retriever is released and the descriptor closed on every path, and errors while
			// closing are dropped so they don't replace the result.
			try {
				retriever.release();
				afd.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onPostExecute(TrackInfo info) {
		// AsyncTask runs this on the main thread, so the listener may touch views.
		this.listener.onTrackInfo(info);
	}
}
