package com.galravik.usascannerradio;

/**
 * Shows dialog 2 with only the item's title and description, without any lookup data.
 */
final class ShowTrackInfoRunnable97043 implements Runnable {
	
	final Radio97043 radio;
	final AudioItem item;
	
	ShowTrackInfoRunnable97043(Radio97043 radioInput, AudioItem itemInput) {
		radio = radioInput;
		item = itemInput;
	}

	@Override
	public void run() {
		// Cancel the loading and info retrieval dialog operations
		radio.removeDialog(3);
		Radio97043.clearInfoTask(radio);
		// Here clearTrackInfoItem runs before the fields are set, whereas the listeners call it after
		// updating the display.
		Radio97043.clearTrackInfoItem(radio);
		// Define the placeholder filler text
		radio.trackInfoTitle = item.getTitle();						
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// Update the dialog view with the strings
		Radio97043.clearTrackInfoScrollY(radio);
		// Mark the dialog showing
		radio.showingTrackInfo = true;
		// Display it
		radio.showDialog(2);			
	}

}
