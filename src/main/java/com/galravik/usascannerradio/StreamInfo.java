package com.galravik.usascannerradio;

/**
 * The figures of a stream server's status page. empty() is the one value for "no status", compared
 * by reference.
 */
final class StreamInfo {
	private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	StreamInfo(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	static StreamInfo empty() {
		return EMPTY;
	}

	String getSongTitle() {
		return this.songTitle;
	}

	/** Nonzero when the stream is online. */
	int getStatus() {
		return this.status;
	}

	int getCurrentListeners() {
		return this.currentListeners;
	}

	int getUniqueListeners() {
		return this.uniqueListeners;
	}

	int getPeakListeners() {
		return this.peakListeners;
	}

	int getMaxListeners() {
		return this.maxListeners;
	}

	int getBitrate() {
		return this.bitrate;
	}
}
