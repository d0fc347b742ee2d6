/*
 * Drives AudioService through start intents and audio-focus callbacks. ShadowMediaPlayer is given
 * media info for two URIs and an IOException for a third. A receiver registered with the same
 * filter the station screens use captures every broadcast, and events() turns them into names,
 * with each state change given as its state. The tests advance looper time so that preparation and
 * the 1000 ms tracks complete, then compare the exact sequence of events.
 */
package com.galravik.usascannerradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Nothing listens on these addresses; they only key the data sources ShadowMediaPlayer knows.
     */
    private static final String A = "http://127.0.0.1:8000/a";
    private static final String B = "http://127.0.0.1:8000/b";
    private static final String BAD = "http://127.0.0.1:8000/bad";

    private Application app;
    private AudioService service;
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Duration 1000 ms with a 10 ms preparation delay, so each track completes after one
        // second of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(A), new MediaInfo(1000, 10));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(B), new MediaInfo(1000, 10));
        // Setting this data source throws, which drives the error path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(BAD), new IOException("unreachable"));
        service = Robolectric.buildService(AudioService.class).create().get();
        // The filter the station screens register.
        IntentFilter filter = new IntentFilter("com.galravik.usascannerradio.broadcast.STATE_CHANGED");
        for (String action : new String[] {"NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR"})
            filter.addAction("com.galravik.usascannerradio.broadcast." + action);
        // The DEFAULT category lets broadcasts that carry that category still match the filter.
        filter.addCategory("android.intent.category.DEFAULT");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    /**
     * Builds a playlist of stream tracks titled "Title 0", "Title 1" and so on, with null
     * descriptions, and installs it in the service.
     */
    private Playlist playlist(String... files) {
        String[] titles = new String[files.length];
        String[] types = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            titles[i] = "Title " + i;
            types[i] = "stream";
        }
        Playlist p = new PlaylistBuilder("test", "Test").addTracks(files, titles, new String[files.length], types).build();
        service.setPlaylist(p);
        service.updatePlaylist();
        return p;
    }

    private void send(String action, int index) {
        Intent intent = new Intent(action, null, app, AudioService.class);
        intent.putExtra("com.galravik.usascannerradio.extra.TRACK_INDEX", index);
        service.onStartCommand(intent, 0, 1);
        // 100 ms of idle time is enough for the 10 ms preparation delay, so a play reaches Playing
        // before the events are read.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    // The broadcasts received since the last call: their actions, a STATE_CHANGED as its state.
    private List<String> events() {
        // Idling first delivers any broadcasts still pending before the list is read.
        ShadowLooper.idleMainLooper();
        List<String> events = new ArrayList<>();
        for (Intent i : received) {
            // Each broadcast must be limited to the app's own package.
            assertEquals(app.getPackageName(), i.getPackage());
            String action = i.getAction().replace("com.galravik.usascannerradio.broadcast.", "");
            events.add(action.equals("STATE_CHANGED") ? i.getStringExtra("com.galravik.usascannerradio.extra.STATE") : action);
        }
        // Clearing the list makes the next call report only newer broadcasts.
        received.clear();
        return events;
    }

    @Test
    public void playsPausesAdvancesAndStopsThePlaylist() {
        playlist(A, B);
        send(service.getPlayAction(), 0);
        assertEquals(Arrays.asList("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "Preparing", "Playing"), events());
        assertEquals("Title 0", service.getNowPlayingText());
        send(service.getPauseAction(), 0);
        // Pause reports the Paused state, then the position.
        assertEquals(Arrays.asList("Paused", "POSITION_CHANGED"), events());
        send(service.getNextAction(), 0);
        assertEquals(Arrays.asList("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "Preparing", "Playing"), events());
        assertEquals("Title 1", service.getNowPlayingText());
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        send(service.getStopAction(), 0);
        // Stop sends only the state change.
        assertEquals(Arrays.asList("Stopped"), events());
        assertEquals(PlayerState.Stopped, service.getPlaylist().getPlayerState());
    }

    @Test
    public void completionFollowsTheRepeatMode() {
        Playlist p = playlist(A, B);
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send(service.getPlayAction(), 1);
        // Each one-second idle lets the playing track complete once. With ONE_TRACK, index 1
        // replays.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, p.getCurrentIndex());
        assertTrue(service.isPlaying());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        // ALL_TRACKS wraps past the last track, from 1 to 0.
        assertEquals(0, p.getCurrentIndex());
        assertTrue(service.isPlaying());

        service.setRepeatMode(RepeatMode.OFF);
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        // OFF moves from 0 to 1. The next completion runs past the end, and that reports only
        // Stopped.
        assertEquals(1, p.getCurrentIndex());
        // Drops the backlog so the next assertion sees only the last completion.
        events();
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("Stopped"), events());
    }

    @Test
    public void playWithAnIndexOutOfRangeDoesNothing() {
        playlist(A, B);
        // Index 2 is out of range for two tracks, so no broadcast is sent and the service stays
        // idle and stopped.
        send(service.getPlayAction(), 2);
        assertEquals(new ArrayList<String>(), events());
        assertTrue(service.isIdle());
        assertTrue(service.isStopped());
    }

    @Test
    public void aFailingDataSourceReportsAnErrorThenStops() {
        playlist(BAD);
        send(service.getPlayAction(), 0);
        // A copy is taken because events() clears the list, and the ERROR intent at position 3 is
        // still needed for its message.
        List<Intent> sent = new ArrayList<>(received);
        assertEquals(Arrays.asList("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "Preparing", "ERROR", "Stopped"), events());
        assertEquals("Cannot play Title 0", sent.get(3).getStringExtra("com.galravik.usascannerradio.extra.ERROR_MESSAGE"));
        // After the failure, the position reads -1.
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void focusRegainedResumesOnlyWhileTheAutoResumeFlagIsSet() {
        playlist(A, B);
        send(service.getPlayAction(), 0);
        // A transient focus loss pauses, and regaining focus resumes while auto-resume is set.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(service.isPaused());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlayerState.Playing, service.getState());

        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // With auto-resume cleared between loss and gain, the player stays paused.
        service.setAutoResume(false);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPaused());
    }

    @Test
    public void playOfThePausedCurrentItemResumesIt() {
        playlist(A, B);
        send(service.getPlayAction(), 0);
        send(service.getPauseAction(), 0);
        events();
        send(service.getPlayAction(), 0);
        // A play of the paused current index only reports Playing, with no track change or
        // preparing step.
        assertEquals(Arrays.asList("Playing"), events());
    }
}
