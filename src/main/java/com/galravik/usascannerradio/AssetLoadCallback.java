package com.galravik.usascannerradio;

/**
 * Handles the result of a track info lookup. The dialog swap is the same as for stream info, but
 * artist, album and year come from the result.
 */
final class AssetLoadCallback implements TrackInfoListener {
	
	final Radio97044 radio;
	final AudioItem item;
	
	AssetLoadCallback(Radio97044 radioInput, AudioItem itemInput) {
		radio = radioInput;
		item = itemInput;
	}

	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		radio.removeDialog(3);
		// Cancel dialog operations
		Radio97044.clearInfoTask(radio);
		// The title always comes from the item
		radio.trackInfoTitle = item.getTitle();
		// A null result means nothing was found; the fields get empty strings, never null.
		if (trackInfo != null) {
			// Track info is available, copy it into the global display
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		} else {
			// No track info available
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// The stream status text is always blank for track info.
		radio.trackInfoShoutcast = "";					
		radio.trackInfoDescription = item.getDescription();

		Radio97044.clearTrackInfoScrollY(radio);
		
		// Mark that we are showing the info
		radio.showingTrackInfo = true;
		Radio97044.clearTrackInfoItem(radio);
		// Show the results
		radio.showDialog(2);			
	}
	
}
