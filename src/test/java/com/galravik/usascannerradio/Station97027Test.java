/*
 * Drives a Radio97027 screen, and in one test a Radio97028 screen, through a StationHost under
 * Robolectric and checks each job a user can reach: playing a clicked row, storing shuffle and
 * repeat choices, stepping the indicator boxes, refreshing the playlist, filling the track-info
 * dialog, sharing, settings and the about box. Each test starts its own screen through the host.
 * Before it asserts, it lets queued work settle in a fixed order: host.runServices() first, then
 * the main looper's paused clock is advanced. The status-page tests start a local HTTP server on
 * port 8000 before the screen and stop it in a finally block, so the port is free for the next
 * test that serves on it.
 */
package com.galravik.usascannerradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The jobs of a station screen, on Radio97027 (and 97028 where its data differ). */
@RunWith(RobolectricTestRunner.class)
public class Station97027Test {
	/**
	 * JUnit makes a new instance for each test method, so each test gets a fresh host and nothing
	 * such as audioService carries over from one test to the next.
	 */
	private final StationHost host = new StationHost();

	/**
	 * The cast fails at once if the host maps id 97027 to a different screen class, so every test
	 * here can use Radio97027 fields directly.
	 */
	private Radio97027 start() throws Exception {
		return (Radio97027) host.start("97027");
	}

	/**
	 * Runs main-looper tasks that fall due within the next ms milliseconds of Robolectric's paused
	 * clock; for example, idle(100) runs callbacks posted with delays of up to 100 ms.
	 */
	private void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void rowClickPlaysItAndTitleAndPauseButtonFollow() throws Exception {
		Radio97027 screen = start();
		// Position 2 is the third row, whose title the assertion below expects to be "Recording
		// 2".
		shadowOf(screen.getListView()).performItemClick(2);
		// Service work runs before the looper is idled, so playback has already started when the
		// screen updates its title and its play/pause buttons.
		host.runServices();
		idle(100);
		assertEquals("Recording 2", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void shuffleAndRepeatFromTheMenuAreStored() throws Exception {
		Radio97027 screen = start();
		// Each menu choice must land in two places: the preferences file named after AudioActivity
		// (not the default preferences) and the live playlists of both the screen and the service.
		shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
		shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
		SharedPreferences prefs = screen.getSharedPreferences("com.galravik.usascannerradio.AudioActivity", 0);
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
		assertEquals(ShuffleMode.SHUFFLE, screen.playlist.getShuffleMode());
		assertEquals(RepeatMode.ALL_TRACKS, host.audioService.getPlaylist().getRepeatMode());
	}

	@Test
	public void shuffleAndRepeatIndicatorsStepThroughTheirModes() throws Exception {
		Radio97027 screen = start();
		View shuffle = screen.findViewById(R.id.indicator_shuffle_box);
		shuffle.performClick();
		assertEquals(ShuffleMode.SHUFFLE, screen.playlist.getShuffleMode());
		shuffle.performClick();
		assertEquals(ShuffleMode.SEQUENTIAL, screen.playlist.getShuffleMode());
		View repeat = screen.findViewById(R.id.indicator_repeat_box);
		// Successive clicks on the repeat box must give ONE_TRACK, then ALL_TRACKS, then OFF.
		for (RepeatMode mode : new RepeatMode[] { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF }) {
			repeat.performClick();
			assertEquals(mode, host.audioService.getPlaylist().getRepeatMode());
		}
		// This fourth click sets repeat back to ONE_TRACK before the refresh, so the later
		// ONE_TRACK can only come from stepping on from the refreshed playlist's OFF.
		repeat.performClick();
		shadowOf(screen).clickMenuItem(R.id.refresh);
		host.runServices();
		// a refreshed playlist starts with repeat off, and the box steps on from there
		repeat.performClick();
		assertEquals(RepeatMode.ONE_TRACK, screen.playlist.getRepeatMode());
	}

	@Test
	public void refreshReExpandsThePlaylistThroughItsManager() throws Exception {
		Radio97027 screen = start();
		Playlist before = screen.playlist;
		shadowOf(screen).clickMenuItem(R.id.refresh);
		host.runServices();
		// Refresh must build a new Playlist object rather than edit the old one, and the adapter
		// must then hold 97027's three rows.
		assertNotSame(before, screen.playlist);
		assertEquals(3, screen.getListAdapter().getCount());
	}

	@Test
	public void trackInfoFillsDialog2FromTheStatusPage() throws Exception {
		// The served page is one comma-separated status line; the dialog must show the 128 from it
		// in the status text and its closing text at the end of the title.
		HttpServer server = StationHost.serve(8000, "/7.html",
				"<html><body>5,1,9,100,7,128,Dispatch traffic</body></html>".getBytes("ISO-8859-1"));
		try {
			Radio97027 screen = start();
			// Item id 0 picks the live row, and group 6 is the group the screen treats as Track
			// info.
			RoboMenuItem item = new RoboMenuItem(0);
			item.setGroupId(6);
			screen.onContextItemSelected(item);
			// Blocks until the screen's showingTrackInfo flag turns true, so the dialog read next
			// is the filled one.
			host.awaitTrackInfo(() -> screen.showingTrackInfo);
			Dialog dialog = ShadowDialog.getLatestDialog();
			String title = ((TextView) dialog.findViewById(R.id.title_text)).getText().toString();
			assertTrue(title, title.startsWith("Scanner 97027 live") && title.endsWith("Dispatch traffic"));
			String status = ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString();
			assertTrue(status, status.contains("128"));
		} finally {
			// Stopping with a zero delay releases port 8000 before the next test serves on it.
			server.stop(0);
		}
	}

	@Test
	public void trackInfoOf97028ShowsTheAssetInDialog2() throws Exception {
		// No server is started here: 97028's row 1 is a packaged tone, and its title and
		// description come from the app's own data.
		Radio97028 screen = (Radio97028) host.start("97028");
		RoboMenuItem item = new RoboMenuItem(1);
		item.setGroupId(6);
		screen.onContextItemSelected(item);
		host.awaitTrackInfo(() -> screen.showingTrackInfo);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Tone 2", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		assertEquals("Packaged test tone, 660 Hz",
				((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
	}

	@Test
	public void shareStartsActionSendWithTheListeningToText() throws Exception {
		Radio97027 screen = start();
		// Lets posted startup work run first, so the share text is built from a screen that has
		// finished loading.
		idle(100);
		shadowOf(screen).clickMenuItem(R.id.share);
		Intent send = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The text is "Listening to ", then the row title, a space and the stream address.
		assertEquals("Listening to Scanner 97027 live http://127.0.0.1:8000/97027/stream",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void settingsScreenShowsAndStoresTheDefaultPlayMode() throws Exception {
		Radio97027 screen = start();
		shadowOf(screen).clickMenuItem(R.id.settings);
		Intent next = shadowOf(screen).getNextStartedActivity();
		// The settings activity is built from the exact intent the screen started, so any extras
		// the screen put on it reach the preference screen.
		PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class, next).setup().get();
		ListPreference mode = (ListPreference) prefs.findPreference(PodcastPreferences.DEFAULT_PLAY_MODE);
		assertEquals("STREAM", mode.getValue());
		// Setting the value writes it to the default shared preferences, and loadDefaultPlayMode
		// must read it back there as PlaybackSource.STREAM.
		mode.setValue("STREAM");
		assertEquals("STREAM", PreferenceManager.getDefaultSharedPreferences(prefs)
				.getString(PodcastPreferences.DEFAULT_PLAY_MODE, null));
		assertEquals(PlaybackSource.STREAM, PodcastPreferences.loadDefaultPlayMode(screen));
	}

	@Test
	public void aboutShows() throws Exception {
		Radio97027 screen = start();
		shadowOf(screen).clickMenuItem(R.id.about);
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals(screen.getString(R.string.app_name), shadowOf(about).getTitle().toString());
	}
}
