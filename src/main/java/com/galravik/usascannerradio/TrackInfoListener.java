package com.galravik.usascannerradio;

/** Receives the result of an AssetLoadTask or FileLoadTask; null when the file could not be read. */
interface TrackInfoListener {
	void onTrackInfo(TrackInfo info);
}
