package com.galravik.usascannerradio;

/**
 * Shows dialog 2 with only the item's title and description, without any lookup data.
 */
final class InfoFailedRunnable implements Runnable {
	
	final Radio97044 radio;
	final AudioItem item;
	
	InfoFailedRunnable(Radio97044 radioInput, AudioItem itemInput) {
		radio = radioInput;
		item = itemInput;
	}

	@Override
	public void run() {
		// Cancel the loading and info retrieval dialog operations
		radio.removeDialog(3);
		Radio97044.clearInfoTask(radio);
		// Here clearTrackInfoItem runs before the fields are set, whereas the listeners call it after
		// updating the display.
		Radio97044.clearTrackInfoItem(radio);
		// Define the placeholder filler text
		radio.trackInfoTitle = item.getTitle();						
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// Update the dialog view with the strings
		Radio97044.clearTrackInfoScrollY(radio);
		// Mark the dialog showing
		radio.showingTrackInfo = true;
		// Display it
		radio.showDialog(2);			
	}

}
