/*
 * Finishes a stream status lookup for one audio item on the Radio97044 screen. It removes dialog
 * 3, calls clearInfoTask, sets the track-info fields from the result, raises showingTrackInfo,
 * calls clearTrackInfoItem and shows dialog 2. A null or shared empty result keeps only the item
 * title, with blank status text. A real result appends the song title and a five-line status
 * summary.
 */
package com.galravik.usascannerradio;

final class StreamInfoDialogListener97044 implements StreamInfoListener {
	
	final Radio97044 radio;
	final AudioItem item;
	
	StreamInfoDialogListener97044(Radio97044 radioInput, AudioItem itemInput) {
		radio = radioInput;
		item = itemInput;
	}

	@Override
	public void onStreamInfo(StreamInfo streamInfo) {
		radio.removeDialog(3);
		// Cancel dialog operations
		Radio97044.clearInfoTask(radio);
		// The empty() check compares references, so only the shared instance takes the no-match
		// branch.
		if ((streamInfo != null) && (streamInfo != StreamInfo.empty())) {
			// Stream info was retrieved, prepare the display
			String lineSep = System.getProperty("line.separator");
			// getSongTitle() must never be null. An empty description leaves just the title.
			if (streamInfo.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + lineSep + lineSep + streamInfo.getSongTitle();					
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			
			// Example: status 1, current 12, unique 9, peak 40, max 100, bitrate 128 gives the
			// online text, then lines formatted with 12 and 9, 40, 100 and 128.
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

		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		// Both branches end here, so the description always comes from the item and artist, album
		// and year are always blank.
		radio.trackInfoDescription = item.getDescription();					
		
		Radio97044.clearTrackInfoScrollY(radio);
		
		// Mark that we are showing the info
		radio.showingTrackInfo = true;
		// Called after the fields are filled, unlike ShowTrackInfoRunnable97043, which calls it
		// before setting them.
		Radio97044.clearTrackInfoItem(radio);
		// Show the results
		radio.showDialog(2);			
	}
	
}
