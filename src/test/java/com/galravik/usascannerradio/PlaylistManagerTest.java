/*
 * Runs Radio97027_PlaylistManager, and the load path of Radio97029_PlaylistManager, by calling
 * onHandleIntent directly. The tests check the broadcasts sent, the playlist held in the manager's
 * static current playlist, and the stored status. EXPAND fills the current playlist from four
 * string-array resources and can save it as JSON in the files directory; LOAD reads that file
 * back. Recorded broadcasts accumulate across the intents of one test, so assertions use either
 * the full list or the last one.
 */
package com.galravik.usascannerradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * The action and broadcast prefix is per station, while the extras prefix X is shared,
     * including by 97029.
     */
    private static final String M = "com.galravik.usascannerradio.Radio97027.PlaylistManager.";
    private static final String X = "com.galravik.usascannerradio.PlaylistManager.extra.";
    private static final String FILE = "Radio97027_playlist.json";

    private final Application app = RuntimeEnvironment.getApplication();

    private void handle(Intent intent) {
        // Each call builds a fresh manager, so state passes between calls only through the static
        // current playlist and the files.
        Robolectric.buildService(Radio97027_PlaylistManager.class).create().get().onHandleIntent(intent);
    }

    private List<String> broadcastActions() {
        List<String> actions = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
        return actions;
    }

    private Intent lastBroadcast() {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        return all.get(all.size() - 1);
    }

    private void expandAndSave() {
        expandAndSave(Robolectric.buildService(Radio97027_PlaylistManager.class).create().get());
    }

    private void expandAndSave(Radio97027_PlaylistManager manager) {
        // EXPAND works on an existing current playlist, so one is installed first with its folder,
        // source, modes and owner set; the intent then supplies the track resource arrays.
        Radio97027_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app)
                .setFolder("Radio97027/radio_playlist_468312_504518_97027").setSource(PlaylistSource.AUTOMATIC)
                .setShuffleMode(ShuffleMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF).setOwner("Radio97027").build());
        manager.onHandleIntent(new Intent(M + "action.EXPAND")
                .putExtra(X + "FILES_RES_ID", R.array.Radio97027_track_files)
                .putExtra(X + "TITLES_RES_ID", R.array.Radio97027_track_titles)
                .putExtra(X + "DESCRIPTIONS_RES_ID", R.array.Radio97027_track_descriptions)
                .putExtra(X + "TRACK_TYPES_RES_ID", R.array.Radio97027_track_types)
                .putExtra(X + "FILENAME", FILE).putExtra(X + "SAVE_AFTER_EXPANDING", true));
    }

    @Test
    public void expandSavesAndLoadsBack() {
        expandAndSave();
        assertEquals(Arrays.asList(M + "broadcast.PLAYLIST_EXPANDED", M + "broadcast.PLAYLIST_SAVED"), broadcastActions());
        assertTrue(new File(app.getFilesDir(), FILE).length() > 0);
        Playlist expanded = Radio97027_PlaylistManager.getCurrentPlaylist();
        assertEquals(app.getResources().getStringArray(R.array.Radio97027_track_files).length, expanded.size());

        // Clearing the current playlist means LOAD must rebuild it from the file alone.
        Radio97027_PlaylistManager.setCurrentPlaylist(null);
        handle(new Intent(M + "action.LOAD").putExtra(X + "FILENAME", FILE));
        assertEquals(M + "broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
        Playlist loaded = Radio97027_PlaylistManager.getCurrentPlaylist();
        // The loaded playlist must match the expanded one as a whole and item by item in URI,
        // title and source.
        assertTrue(loaded.isSameAs(expanded));
        assertEquals(expanded.size(), loaded.size());
        for (int i = 0; i < expanded.size(); i++) {
            assertEquals(expanded.getItemUri(i), loaded.getItemUri(i));
            assertEquals(expanded.getItem(i).getTitle(), loaded.getItem(i).getTitle());
            assertEquals(expanded.getItem(i).getSource(), loaded.getItem(i).getSource());
        }
        assertEquals(PlaylistStatus.FRESH, Radio97027_PlaylistManager.getStatus(app));
    }

    @Test
    public void loadOfMissingOrStaleFileIsNotLoaded() throws Exception {
        handle(new Intent(M + "action.LOAD").putExtra(X + "FILENAME", "missing.json"));
        assertEquals(M + "broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
        // The reason comes back in the STATUS extra.
        assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(X + "STATUS"));

        expandAndSave();
        File file = new File(app.getFilesDir(), FILE);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // Backdating the saved timestamp by 25 hours (90,000,000 ms) makes the same file load as
        // STALE.
        json.put("timestamp", System.currentTimeMillis() - 25 * 3600 * 1000L);
        // Mode 0 is private mode, which overwrites the file.
        try (OutputStream out = app.openFileOutput(FILE, 0)) {
            out.write(json.toString().getBytes("UTF-8"));
        }
        handle(new Intent(M + "action.LOAD").putExtra(X + "FILENAME", FILE));
        assertEquals(M + "broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
        assertEquals("STALE", lastBroadcast().getStringExtra(X + "STATUS"));
    }

    @Test
    public void expandAfterACancelIsReportedCancelledOnce() {
        Radio97027_PlaylistManager manager = Robolectric.buildService(Radio97027_PlaylistManager.class).create().get();
        // CANCEL goes to the same instance before EXPAND. Expanding then sends only ERROR with
        // CANCELLED_EXPANDING, with no expanded or saved broadcast, and the status is stored.
        manager.onStartCommand(new Intent(M + "action.CANCEL"), 0, 1);
        expandAndSave(manager);
        assertEquals(Arrays.asList(M + "broadcast.ERROR"), broadcastActions());
        assertEquals("CANCELLED_EXPANDING", lastBroadcast().getStringExtra(X + "STATUS"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio97027_PlaylistManager.getStatus(app));
    }

    @Test
    public void loadOfUnreadableFileEndsInErrorLoading() throws Exception {
        try (OutputStream out = app.openFileOutput(FILE, 0)) {
            // Content that is not JSON gives ERROR_LOADING, both in the broadcast and in the
            // stored status.
            out.write("not a playlist".getBytes("UTF-8"));
        }
        handle(new Intent(M + "action.LOAD").putExtra(X + "FILENAME", FILE));
        assertEquals(M + "broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
        assertEquals("ERROR_LOADING", lastBroadcast().getStringExtra(X + "STATUS"));
        assertEquals(PlaylistStatus.ERROR_LOADING, Radio97027_PlaylistManager.getStatus(app));
    }

    @Test
    public void loadOfUnreadableFileEndsInErrorLoadingIn97029() throws Exception {
        // Station 97029 has its own file name and action prefix but reads the same extras; its
        // status is read with readStatus.
        try (OutputStream out = app.openFileOutput("Radio97029_playlist.json", 0)) {
            out.write("not a playlist".getBytes("UTF-8"));
        }
        Robolectric.buildService(Radio97029_PlaylistManager.class).create().get().onHandleIntent(
                new Intent("com.galravik.usascannerradio.Radio97029.PlaylistManager.action.LOAD")
                        .putExtra(X + "FILENAME", "Radio97029_playlist.json"));
        assertEquals("ERROR_LOADING", lastBroadcast().getStringExtra(X + "STATUS"));
        assertEquals(PlaylistStatus.ERROR_LOADING, Radio97029_PlaylistManager.readStatus(app));
    }
}
