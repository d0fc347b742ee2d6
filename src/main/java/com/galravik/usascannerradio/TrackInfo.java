package com.galravik.usascannerradio;

/** Artist, album and year of a file; "" for any that is missing. */
final class TrackInfo {
	private final String artist;
	private final String album;
	private final String year;

	TrackInfo(String artist, String album, String year) {
		this.artist = artist != null ? artist : "";
		this.album = album != null ? album : "";
		this.year = year != null ? year : "";
	}

	String getArtist() {
		return this.artist;
	}

	String getAlbum() {
		return this.album;
	}

	String getYear() {
		return this.year;
	}
}
