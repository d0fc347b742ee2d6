/*
 * Persists a Playlist and its tracks as one JSON object in an app-private file, and rebuilds it
 * from that file. save() copies the playlist's fields and tracks into JSON with a fresh timestamp
 * and writes it; load() reads the whole file, parses the same keys back and keeps the result for
 * toPlaylist(). Both methods move the shared state through RUNNING to FINISHED or FAILED. load()
 * checks for CANCELLED before reading, after reading and after parsing, so another thread can stop
 * it between steps.
 */
package com.galravik.usascannerradio;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a {@link Playlist} as JSON in the app's files directory, with its save time
 * ({@link #timestamp}, ms since the epoch), and loads it back. A missing file throws
 * FileNotFoundException; unreadable JSON leaves the store failed ({@link #isFailed()}).
 * A playlist manager may set {@link #state} to CANCELLED from another thread.
 */
public class PlaylistStore {

    /**
     * Volatile so a CANCELLED written by another thread is seen by the next isCancelled() check
     * inside load().
     */
    public volatile TaskState state = TaskState.PENDING;

    /** When the playlist was saved, in ms since the epoch. */
    public long timestamp;

    /**
     * Set by the one-argument constructor for saving, or replaced by a successful parse in load().
     */
    private Playlist playlist;

    public PlaylistStore() {
    }

    public PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Reads the named file; {@link #toPlaylist(Context)} then gives the playlist. */
    public void load(Context context, String filename) throws IOException {
        // A store cancelled before loading stays CANCELLED and keeps its previous playlist;
        // nothing is read.
        if (isCancelled()) return;
        state = TaskState.RUNNING;
        String text;
        InputStream in = null;
        try {
            in = context.openFileInput(filename);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read() returns -1 at end of file, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            text = bytes.toString("UTF-8");
        } catch (IOException e) {
            // A missing or unreadable file marks the store FAILED and still reaches the caller as
            // the exception.
            state = TaskState.FAILED;
            throw e;
        } finally {
            if (in != null) in.close();
        }
        // A cancel that arrives while the file is being read skips parsing; the state stays
        // CANCELLED.
        if (isCancelled()) return;
        try {
            JSONObject json = new JSONObject(text);
            timestamp = json.getLong("timestamp");
            List<AudioItem> items = new ArrayList<AudioItem>();
            JSONArray tracks = json.getJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject t = tracks.getJSONObject(i);
                // An unknown type name makes TrackType.valueOf throw IllegalArgumentException, and
                // a missing "type" makes getString throw JSONException; both are caught below as a
                // failed load.
                items.add(new AudioItem(t.optString("uri", null), t.optString("title", ""),
                        t.optString("description", ""), t.optString("album", ""), t.optString("artist", ""),
                        t.optString("year", ""), TrackType.valueOf(t.getString("type"))));
            }
            Playlist p = new Playlist(json.optString("id", null), json.optString("name", null), items);
            p.description = json.optString("description", null);
            p.category = json.optString("category", null);
            p.author = json.optString("author", null);
            p.artwork = json.optString("artwork", null);
            p.sortOrder = json.optString("sortOrder", null);
            p.urlPrefix = json.optString("urlPrefix", null);
            p.stations = json.optString("stations", null);
            p.groups = json.optString("groups", null);
            p.settings = json.optString("settings", null);
            p.options = json.optString("options", null);
            p.region = json.optString("region", null);
            p.image = json.optString("image", null);
            p.owner = json.optString("owner", null);
            // save() puts a null source, which removes the key in org.json, so a missing key is
            // read back as null rather than passed to valueOf.
            p.source = json.has("source") ? PlaylistSource.valueOf(json.getString("source")) : null;
            p.trackCount = json.optInt("trackCount");
            p.flags = json.optInt("flags");
            p.version = json.optInt("version");
            p.creationTime = json.optLong("creationTime");
            p.created = json.optLong("created");
            // Without a stored index the playlist gets -1. Missing numeric fields above read as 0.
            p.setCurrentIndex(json.optInt("currentIndex", -1));
            p.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
            p.setShuffleMode(ShuffleMode.valueOf(json.getString("shuffleMode")));
            playlist = p;
            // If a cancel lands during parsing, the playlist is already assigned but the state
            // stays CANCELLED.
            if (!isCancelled()) state = TaskState.FINISHED;
        } catch (JSONException | IllegalArgumentException e) {
            state = TaskState.FAILED;
        }
    }

    /** Writes the playlist to the named file, stamped with the current time. */
    public void save(Context context, String filename) throws IOException {
        // Overwrites any earlier state, including CANCELLED, because save() never checks for
        // cancellation.
        state = TaskState.RUNNING;
        try {
            Playlist p = playlist;
            timestamp = System.currentTimeMillis();
            JSONObject json = new JSONObject();
            json.put("timestamp", timestamp);
            json.put("id", p.getId());
            json.put("name", p.getName());
            json.put("description", p.description);
            json.put("category", p.category);
            json.put("author", p.author);
            json.put("artwork", p.artwork);
            json.put("sortOrder", p.sortOrder);
            json.put("urlPrefix", p.urlPrefix);
            json.put("stations", p.stations);
            json.put("groups", p.groups);
            json.put("settings", p.settings);
            json.put("options", p.options);
            json.put("region", p.region);
            json.put("image", p.image);
            json.put("owner", p.owner);
            // Null fields such as description are dropped from the JSON, since org.json's put with
            // null removes the key.
            json.put("source", p.source == null ? null : p.source.name());
            json.put("trackCount", p.trackCount);
            json.put("flags", p.flags);
            json.put("version", p.version);
            json.put("creationTime", p.creationTime);
            json.put("created", p.created);
            json.put("currentIndex", p.getCurrentIndex());
            json.put("repeatMode", p.getRepeatMode().name());
            json.put("shuffleMode", p.getShuffleMode().name());
            JSONArray tracks = new JSONArray();
            for (AudioItem item : p.getTracks()) {
                tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("album", item.getAlbum())
                        .put("artist", item.getArtist()).put("year", item.getYear())
                        .put("type", item.getSource().name()));
            }
            json.put("tracks", tracks);
            // MODE_PRIVATE replaces any existing file of the same name.
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            // Wrapped so that callers handle every save failure as an IOException.
            throw new IOException(e);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
    }

    /** @return the loaded playlist (null before a successful load) */
    public Playlist toPlaylist(Context context) {
        return playlist;
    }

    /**
     * A store is in exactly one of these states at a time. FINISHED has no helper, so a successful
     * load is one where none of these four return true.
     */
    public boolean isCancelled() { return state == TaskState.CANCELLED; }
    public boolean isFailed() { return state == TaskState.FAILED; }
    public boolean isPending() { return state == TaskState.PENDING; }
    public boolean isRunning() { return state == TaskState.RUNNING; }
}
