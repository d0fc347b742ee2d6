package com.galravik.usascannerradio;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A station's list of {@link AudioItem}s, made by a {@link PlaylistBuilder}. Its id is its
 * folder (e.g. "Radio97027/radio_playlist_468312_504518_97027"), under which packaged assets
 * lie. The current index is -1 when no track is current.
 * <p>
 * Moving on follows the play order (the list's order, or under {@link ShuffleMode#SHUFFLE} a
 * shuffled order that starts at the track current when shuffle was set) and the repeat mode:
 * <ul>
 * <li>{@link #moveToNext(AdvanceReason)} with {@link AdvanceReason#MANUAL} (the user's next)
 * always moves to the next track in order; with a null reason (automatic advance, a track has
 * completed) {@link RepeatMode#ONE_TRACK} keeps the current track.</li>
 * <li>Past the last track in order, {@link RepeatMode#ALL_TRACKS} wraps to the first; OFF and
 * ONE_TRACK end with no current track (index -1), so playback stops.</li>
 * <li>{@link #moveToPrevious()} moves back one in order; before the first,
 * ALL_TRACKS wraps to the last, the other modes stay on the first.</li>
 * <li>From no current track, next goes to the first in order, previous as from the first.</li>
 * </ul>
 */
public class Playlist {

    private final String id;
    private final String name;
    private final List<AudioItem> items;
    private int currentIndex = -1;
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayerState playerState = PlayerState.Stopped;
    /** Play order: the item indexes in the order they are played. */
    private int[] order;

    // Properties carried through expansion and saving (set by PlaylistBuilder and PlaylistStore).
    PlaylistSource source;
    String owner;
    String description, category, author, artwork, sortOrder, urlPrefix;
    String stations, groups, settings, options, region, image;
    int trackCount, flags, version;
    long creationTime, created;

    Playlist(String id, String name, List<AudioItem> items) {
        this.id = id;
        this.name = name;
        this.items = new ArrayList<AudioItem>(items);
        setShuffleMode(ShuffleMode.SEQUENTIAL);
    }

    public String getId() { return id; }
    public String getName() { return name; }
    /** @return the asset folder, which is the id */
    public String getFolder() { return id; }
    public int size() { return items.size(); }
    public AudioItem getItem(int index) { return items.get(index); }
    public List<AudioItem> getTracks() { return items; }

    public int getCurrentIndex() { return currentIndex; }
    public void setCurrentIndex(int index) { currentIndex = isValidIndex(index) ? index : -1; }

    /** @return the current item, or null when there is none */
    public AudioItem getCurrentItem() {
        return isValidIndex(currentIndex) ? items.get(currentIndex) : null;
    }

    public boolean isValidIndex(int index) { return index >= 0 && index < items.size(); }
    public boolean isCurrentIndex(int index) { return index >= 0 && index == currentIndex; }
    public String getItemUri(int index) { return items.get(index).getUri(); }

    /** @return the index of the first item that {@link AudioItem#isSame} as item, or -1 */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (AudioItem.isSame(items.get(i), item)) return i;
        }
        return -1;
    }

    /** @return the index of the first item with this URI, or -1 */
    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (uri != null && uri.equals(items.get(i).getUri())) return i;
        }
        return -1;
    }

    /** Moves to the next track; reason null is an automatic advance (see the class comment). */
    public void moveToNext(AdvanceReason reason) {
        if (reason == null && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return;
        }
        int pos = positionOf(currentIndex) + 1;
        if (pos >= order.length) {
            pos = repeatMode == RepeatMode.ALL_TRACKS ? 0 : -1;
        }
        currentIndex = pos >= 0 && pos < order.length ? order[pos] : -1;
    }

    /** Moves to the previous track (see the class comment). */
    public void moveToPrevious() {
        int pos = positionOf(currentIndex < 0 && order.length > 0 ? order[0] : currentIndex) - 1;
        if (pos < 0) {
            pos = repeatMode == RepeatMode.ALL_TRACKS ? order.length - 1 : 0;
        }
        currentIndex = pos >= 0 && pos < order.length ? order[pos] : -1;
    }

    private int positionOf(int index) {
        for (int pos = 0; pos < order.length; pos++) {
            if (order[pos] == index) return pos;
        }
        return -1;
    }

    public ShuffleMode getShuffleMode() { return shuffleMode; }

    /** Sets the play order; SHUFFLE makes a new shuffled order starting at the current track. */
    public void setShuffleMode(ShuffleMode mode) {
        shuffleMode = mode == null ? ShuffleMode.SEQUENTIAL : mode;
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) list.add(i);
        if (shuffleMode == ShuffleMode.SHUFFLE) {
            Collections.shuffle(list);
            if (isValidIndex(currentIndex)) {
                list.remove(Integer.valueOf(currentIndex));
                list.add(0, currentIndex);
            }
        }
        order = new int[list.size()];
        for (int i = 0; i < order.length; i++) order[i] = list.get(i);
    }

    public RepeatMode getRepeatMode() { return repeatMode; }
    public void setRepeatMode(RepeatMode mode) { repeatMode = mode == null ? RepeatMode.OFF : mode; }

    /** @return the player state, never null (Stopped by default) */
    public PlayerState getPlayerState() { return playerState; }
    public void setPlayerState(PlayerState state) { playerState = state == null ? PlayerState.Stopped : state; }

    /** @return true when p is the same station's playlist (equal ids), null-safe */
    public boolean isSameAs(Playlist p) {
        return p != null && (id == null ? p.id == null : id.equals(p.id));
    }

    /** @return true when o is this very object */
    public boolean isSameInstance(Object o) {
        return this == o;
    }

    /** Called before playlist comparisons; has no effect. */
    public static void checkState() {
    }

    /**
     * @return true when the arrays list any track that does not ship inside the app (a "stream"
     * or a remote "file"); such a playlist is expanded and saved by the playlist manager, the
     * others are built at once.
     */
    public static boolean isExpandable(Context context, int typesRes, int filesRes) {
        String[] types = context.getResources().getStringArray(typesRes);
        String[] files = context.getResources().getStringArray(filesRes);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (!"asset".equals(types[i].trim().toLowerCase(Locale.US))) return true;
        }
        return false;
    }

    public String getDescription() { return description; }
    public String getCategory() { return category; }
    public String getAuthor() { return author; }
    public String getArtwork() { return artwork; }
    public String getSortOrder() { return sortOrder; }
    public String getUrlPrefix() { return urlPrefix; }
    public int getTrackCount() { return trackCount; }
    public long getCreationTime() { return creationTime; }
    public int getFlags() { return flags; }
    public String getStations() { return stations; }
    public String getGroups() { return groups; }
    public String getSettings() { return settings; }
    public String getOptions() { return options; }
    public String getRegion() { return region; }
    public String getImage() { return image; }
    public int getVersion() { return version; }
    public long getCreated() { return created; }
    public PlaylistSource getSource() { return source; }
}
