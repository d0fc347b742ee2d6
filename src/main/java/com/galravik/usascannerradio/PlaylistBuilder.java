package com.galravik.usascannerradio;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds a {@link Playlist}. A screen chains {@code new PlaylistBuilder(context).setFolder(..)
 * .setTracks(context, files, titles, descriptions, types)...build()}; a playlist manager expands
 * a skeleton with {@code new PlaylistBuilder(id, name).setTracks(list).set<P>(..)
 * .addTracks(files, titles, descriptions, types).build()} on its worker thread and may
 * {@link #cancel()} it from another thread. Every setter returns the builder.
 */
public class PlaylistBuilder {

    private volatile TaskState state = TaskState.PENDING;
    private String id;
    private String name;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    private final Playlist props = new Playlist(null, null, tracks);
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private int currentIndex = -1;

    public PlaylistBuilder(Context context) {
    }

    public PlaylistBuilder(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** Sets the folder, which is also the playlist's id (and its name when none is given). */
    public PlaylistBuilder setFolder(String folder) {
        id = folder;
        return this;
    }

    /** Appends the tracks listed by four parallel string array resources. */
    public PlaylistBuilder setTracks(Context context, int files, int titles, int descriptions, int types) {
        return addTracks(context.getResources().getStringArray(files),
                context.getResources().getStringArray(titles),
                context.getResources().getStringArray(descriptions),
                context.getResources().getStringArray(types));
    }

    /** Replaces the tracks with a copy of the given list (null: none). */
    public PlaylistBuilder setTracks(List<AudioItem> list) {
        tracks.clear();
        if (list != null) tracks.addAll(list);
        return this;
    }

    /**
     * Appends one track per entry of the parallel arrays; types are "stream", "asset" or
     * "file". Arrays of unequal length or an unknown type make {@link #build()} return null.
     */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        if (files.length != titles.length || files.length != descriptions.length || files.length != types.length) {
            state = TaskState.FAILED;
            return this;
        }
        for (int i = 0; i < files.length && !isCancelled(); i++) {
            try {
                TrackType type = TrackType.valueOf(types[i].trim().toUpperCase(Locale.US));
                tracks.add(new AudioItem(files[i], titles[i], descriptions[i], type));
            } catch (IllegalArgumentException e) {
                state = TaskState.FAILED;
            }
        }
        return this;
    }

    public PlaylistBuilder setSource(PlaylistSource source) { props.source = source; return this; }
    public PlaylistBuilder setShuffleMode(ShuffleMode mode) { shuffleMode = mode; return this; }
    public PlaylistBuilder setRepeatMode(RepeatMode mode) { repeatMode = mode; return this; }
    public PlaylistBuilder setOwner(String owner) { props.owner = owner; return this; }
    public PlaylistBuilder setCurrentIndex(int index) { currentIndex = index; return this; }
    public PlaylistBuilder setDescription(String v) { props.description = v; return this; }
    public PlaylistBuilder setCategory(String v) { props.category = v; return this; }
    public PlaylistBuilder setAuthor(String v) { props.author = v; return this; }
    public PlaylistBuilder setArtwork(String v) { props.artwork = v; return this; }
    public PlaylistBuilder setSortOrder(String v) { props.sortOrder = v; return this; }
    public PlaylistBuilder setUrlPrefix(String v) { props.urlPrefix = v; return this; }
    public PlaylistBuilder setTrackCount(int v) { props.trackCount = v; return this; }
    public PlaylistBuilder setCreationTime(long v) { props.creationTime = v; return this; }
    public PlaylistBuilder setFlags(int v) { props.flags = v; return this; }
    public PlaylistBuilder setStations(String v) { props.stations = v; return this; }
    public PlaylistBuilder setGroups(String v) { props.groups = v; return this; }
    public PlaylistBuilder setSettings(String v) { props.settings = v; return this; }
    public PlaylistBuilder setOptions(String v) { props.options = v; return this; }
    public PlaylistBuilder setRegion(String v) { props.region = v; return this; }
    public PlaylistBuilder setImage(String v) { props.image = v; return this; }
    public PlaylistBuilder setVersion(int v) { props.version = v; return this; }
    public PlaylistBuilder setCreated(long v) { props.created = v; return this; }

    /** @return the playlist, or null when cancelled or the track data was bad */
    public Playlist build() {
        if (state != TaskState.PENDING) {
            return null;
        }
        state = TaskState.RUNNING;
        Playlist p = new Playlist(id, name != null ? name : id, tracks);
        copyProperties(props, p);
        p.setCurrentIndex(currentIndex);
        p.setShuffleMode(shuffleMode);
        p.setRepeatMode(repeatMode);
        if (isCancelled()) {
            return null;
        }
        state = TaskState.FINISHED;
        return p;
    }

    /** Copies the carried properties (not tracks, index or modes) from one playlist to another. */
    static void copyProperties(Playlist from, Playlist to) {
        to.source = from.source;
        to.owner = from.owner;
        to.description = from.description;
        to.category = from.category;
        to.author = from.author;
        to.artwork = from.artwork;
        to.sortOrder = from.sortOrder;
        to.urlPrefix = from.urlPrefix;
        to.trackCount = from.trackCount;
        to.creationTime = from.creationTime;
        to.flags = from.flags;
        to.stations = from.stations;
        to.groups = from.groups;
        to.settings = from.settings;
        to.options = from.options;
        to.region = from.region;
        to.image = from.image;
        to.version = from.version;
        to.created = from.created;
    }

    /** Cancels the build; may be called from another thread. */
    public void cancel() { state = TaskState.CANCELLED; }
    public boolean isCancelled() { return state == TaskState.CANCELLED; }
    public boolean isPending() { return state == TaskState.PENDING; }
    public boolean isRunning() { return state == TaskState.RUNNING; }
}
