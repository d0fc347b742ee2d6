package com.galravik.usascannerradio;

/**
 * Handles the result of a stream info lookup for an item. It replaces dialog 3 with dialog 2 and
 * fills the track info fields from the stream data.
 */
final class StreamInfoDialogListener97043 implements StreamInfoListener {
	
	final Radio97043 radio;
	final AudioItem item;
	
	StreamInfoDialogListener97043(Radio97043 radioInput, AudioItem itemInput) {
		radio = radioInput;
		item = itemInput;
	}

	@Override
	public void onStreamInfo(StreamInfo streamInfo) {
		radio.removeDialog(3);
		// Cancel dialog operations
		Radio97043.clearInfoTask(radio);
		// This is an identity comparison, so only the shared empty instance takes the no-match
		// branch. A null result takes it too.
		if ((streamInfo != null) && (streamInfo != StreamInfo.empty())) {
			// Stream info was retrieved, prepare the display
			String lineSep = System.getProperty("line.separator");
			// getSongTitle() is dereferenced directly, so it must never be null. An empty
			// description leaves just the title.
			if (streamInfo.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + lineSep + lineSep + streamInfo.getSongTitle();					
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			
			// Any nonzero status reads as online and only 0 reads as offline. Each part is
			// separated by the platform line separator.
			radio.trackInfoShoutcast =
				(streamInfo.getStatus() != 0 ?
					radio.getString(R.string.metadata_status_online) :
					radio.getString(R.string.metadata_status_offline)
				) + lineSep +
				radio.getString(
					R.string.metadata_current_listeners,
					streamInfo.getCurrentListeners(),
					streamInfo.getUniqueListeners()
				) + lineSep +
				radio.getString(
					R.string.metadata_peak_listeners,
					streamInfo.getPeakListeners()
				) + lineSep +
				radio.getString(
					R.string.metadata_max_listeners,
					streamInfo.getMaxListeners()
				) + lineSep +
				radio.getString(
					R.string.metadata_bitrate,
					streamInfo.getBitrate()
				);
		} else {
			// The no-match display strings
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}

		// Stream info carries no artist, album or year, so these are always blanked.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();					
		
		Radio97043.clearTrackInfoScrollY(radio);
		
		// Mark that we are showing the info
		radio.showingTrackInfo = true;
		Radio97043.clearTrackInfoItem(radio);
		// Show the results
		radio.showDialog(2);			
	}
	
}
