package com.galravik.usascannerradio;

/** Receives the result of a StreamLoadTask; StreamInfo.empty() when the status was not had. */
interface StreamInfoListener {
	void onStreamInfo(StreamInfo info);
}
