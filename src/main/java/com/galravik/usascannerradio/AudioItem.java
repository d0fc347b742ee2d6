package com.galravik.usascannerradio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a {@link Playlist}: its URI (asset path under the playlist folder, or an http
 * address), labels and {@link TrackType}. Parcelable, so it travels in intents and saved state.
 */
public class AudioItem implements Parcelable {

    private static final AudioItem EMPTY = new AudioItem(null, "", "", TrackType.FILE);

    private final String uri;
    private final String title;
    private final String description;
    private final String album;
    private final String artist;
    private final String year;
    private final TrackType type;

    AudioItem(String uri, String title, String description, TrackType type) {
        this(uri, title, description, "", "", "", type);
    }

    AudioItem(String uri, String title, String description, String album, String artist,
            String year, TrackType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.album = album;
        this.artist = artist;
        this.year = year;
        this.type = type;
    }

    public String getUri() { return uri; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getAlbum() { return album; }
    public String getArtist() { return artist; }
    public String getYear() { return year; }

    /** @return the track type (never null) */
    public TrackType getSource() { return type; }

    /** @return true for a file packaged in the app's assets */
    public boolean isAsset() { return type == TrackType.ASSET; }

    /** @return true for a remote file that may be downloaded into the cache */
    public boolean isCacheable() { return type == TrackType.FILE; }

    /** @return true when the URI may be shown or shared (a stream or a remote file) */
    public boolean isLink() { return type != TrackType.ASSET; }

    /** @return true when both are items with the same URI; false for null or the empty item */
    public static boolean isSame(AudioItem a, AudioItem b) {
        return a != null && b != null && a.uri != null && a.uri.equals(b.uri);
    }

    /** @return the shared "no item" instance */
    public static AudioItem empty() {
        return EMPTY;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(album);
        out.writeString(artist);
        out.writeString(year);
        out.writeString(type.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), TrackType.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
