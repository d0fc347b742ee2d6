/*
 * Runs SetRingtoneService's onHandleIntent with an audio item, an asset folder and a ringtone
 * type. It then checks the result broadcast and the default sound RingtoneManager now reports. One
 * source is a packaged asset from station 97028's playlist, the other a file served over local
 * HTTP with no folder. A type that is not a single kind, or a folder without the asset, must give
 * ERROR and leave the ringtone, notification and alarm defaults all unset.
 */
package com.galravik.usascannerradio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Station 97028's playlist as its screen builds it; its tracks are packaged assets. */
    private Playlist playlist() {
        return new PlaylistBuilder(app).setFolder("Radio97028/radio_playlist_468312_504518_97028")
                .setTracks(app, R.array.Radio97028_track_files, R.array.Radio97028_track_titles,
                        R.array.Radio97028_track_descriptions, R.array.Radio97028_track_types)
                .build();
    }

    /** Runs the job as the screens start it; returns the action it broadcast. */
    private String run(AudioItem item, String folder, int type) {
        // An explicit intent carries the item, the folder and the ringtone type as extras.
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_ITEM", item)
                .putExtra("com.galravik.usascannerradio.SetRingtoneService.AUDIO_FOLDER", folder)
                .putExtra("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_TYPE", type);
        Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast is the job's result; it must be limited to the app's package and
        // carry the DEFAULT category.
        Intent result = sent.get(sent.size() - 1);
        assertEquals(app.getPackageName(), result.getPackage());
        assertTrue(result.hasCategory(Intent.CATEGORY_DEFAULT));
        return result.getAction();
    }

    @Test
    public void setsPackagedTrackAsDefaultRingtone() throws Exception {
        Playlist playlist = playlist();
        AudioItem item = playlist.getItem(0);

        assertEquals("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET",
                run(item, playlist.getFolder(), RingtoneManager.TYPE_RINGTONE));

        // The new default points at a media row whose title is the item's title and whose
        // IS_RINGTONE flag is 1.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        try (Cursor row = app.getContentResolver().query(ringtone, new String[] {
                MediaStore.MediaColumns.TITLE, MediaStore.Audio.AudioColumns.IS_RINGTONE }, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(item.getTitle(), row.getString(0));
            assertEquals(1, row.getInt(1));
        }
        // The stored copy must equal the asset at folder + "/" + item URI, byte for byte.
        try (InputStream asset = app.getAssets().open(playlist.getFolder() + "/" + item.getUri());
                InputStream copy = app.getContentResolver().openInputStream(ringtone)) {
            assertArrayEquals(asset.readAllBytes(), copy.readAllBytes());
        }
    }

    @Test
    public void setsRecordingFromItsUrlAsDefaultNotification() throws Exception {
        byte[] audio = { 'I', 'D', '3', 4, 0, 0, 1, 2, 3 };
        // Serving on port 0 lets the system choose; the chosen port is put into the item's URL.
        HttpServer server = StationHost.serve(0, "/", audio);
        try {
            // A FILE item passed with a null folder, so the service has to fetch it from its URL.
            AudioItem item = new AudioItem("http://127.0.0.1:" + server.getAddress().getPort()
                    + "/97027/recording2.mp3", "Recording 2", "", TrackType.FILE);

            assertEquals("com.galravik.usascannerradio.SetRingtoneService.RINGTONE_SET",
                    run(item, null, RingtoneManager.TYPE_NOTIFICATION));
        } finally {
            // The server is stopped before the content is checked, so the sound must already be
            // stored on the device.
            server.stop(0);
        }
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        try (InputStream copy = app.getContentResolver().openInputStream(sound)) {
            // The stored notification sound must equal the served bytes.
            assertArrayEquals(audio, copy.readAllBytes());
        }
    }

    @Test
    public void unknownTypeOrMissingAssetIsAnErrorAndKeepsTheDefault() {
        Playlist playlist = playlist();
        AudioItem item = playlist.getItem(0);

        // 3 is none of the single types RINGTONE (1), NOTIFICATION (2) or ALARM (4), so the job
        // reports ERROR.
        assertEquals("com.galravik.usascannerradio.SetRingtoneService.ERROR", run(item, playlist.getFolder(), 3));
        assertEquals("com.galravik.usascannerradio.SetRingtoneService.ERROR",
                run(item, "Radio97028/missing", RingtoneManager.TYPE_RINGTONE));
        for (int type : new int[] { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION,
                RingtoneManager.TYPE_ALARM }) {
            // Neither failed run may have set any of the three defaults.
            assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, type));
        }
    }
}
