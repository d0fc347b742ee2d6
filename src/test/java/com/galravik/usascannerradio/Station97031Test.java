/*
 * Checks that stations 97031 and 97032 blink the elapsed-time view only while the shared service
 * is paused, and that 97032's track-info dialog shows its own data around a local status page.
 * Each blink check samples the view's visibility every 250 ms over two seconds and compares the
 * set of values seen: only VISIBLE while playing, both VISIBLE and INVISIBLE while paused. The
 * helpers pass the station id as the assertion message, so a failure names the station.
 */
package com.galravik.usascannerradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** What the pair 97031/97032 does apart from the first pair: the time blinks only while paused. */
@RunWith(RobolectricTestRunner.class)
public class Station97031Test {
	/**
	 * One host per test; both helpers start screens through it and call runServices after each
	 * button click, so the service has acted before sampling begins.
	 */
	private final StationHost host = new StationHost();

	private void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Visibilities the time view shows over two seconds. */
	private Set<Integer> timeVisibilities(Activity screen) {
		// A set ignores order and repeats, so a view that blinks faster than two seconds yields
		// both values, while a steady view yields one. Eight samples at 250 ms cover 2000 ms.
		Set<Integer> seen = new HashSet<>();
		for (int i = 0; i < 8; i++) {
			idle(250);
			seen.add(screen.findViewById(R.id.time_current).getVisibility());
		}
		return seen;
	}

	private void blinksOnlyWhilePaused(String station) throws Exception {
		Activity screen = host.start(station);
		// Gives startup playback 100 ms of looper time so the service is already playing when it
		// is checked.
		idle(100);
		assertTrue(host.audioService.isPlaying());
		assertEquals(station, Set.of(View.VISIBLE), timeVisibilities(screen));

		// The pause reaches the service through the screen's own button; runServices delivers it
		// before the paused state is checked.
		screen.findViewById(R.id.pause).performClick();
		host.runServices();
		assertTrue(host.audioService.isPaused());
		assertEquals(station, Set.of(View.VISIBLE, View.INVISIBLE), timeVisibilities(screen));

		screen.findViewById(R.id.play).performClick();
		host.runServices();
		assertTrue(host.audioService.isPlaying());
		assertEquals(station, Set.of(View.VISIBLE), timeVisibilities(screen));
	}

	@Test
	public void radio97031TimeBlinksOnlyWhilePaused() throws Exception {
		blinksOnlyWhilePaused("97031");
	}

	@Test
	public void radio97032TimeBlinksOnlyWhilePaused() throws Exception {
		blinksOnlyWhilePaused("97032");
	}

	/** A screen opened while the service is paused on its playlist blinks once its playlist is loaded. */
	private void opensBlinkingOnAPausedService(String station) throws Exception {
		Activity first = host.start(station);
		first.findViewById(R.id.pause).performClick();
		host.runServices();
		// Finishing the first screen leaves the service paused on this station's playlist, so the
		// second screen opens onto a paused service.
		first.finish();
		Activity second = host.start(station);
		assertTrue(host.audioService.isPaused());
		// Sampling starts right after opening, so the blink must begin as soon as the second
		// screen has loaded its playlist, with no play or pause click in between.
		assertEquals(station, Set.of(View.VISIBLE, View.INVISIBLE), timeVisibilities(second));
	}

	@Test
	public void radio97031OpensBlinkingOnAPausedService() throws Exception {
		opensBlinkingOnAPausedService("97031");
	}

	@Test
	public void radio97032OpensBlinkingOnAPausedService() throws Exception {
		opensBlinkingOnAPausedService("97032");
	}

	/** 97032's track-info helpers were written for 97031's fields: dialog 2 must show 97032's own. */
	@Test
	public void trackInfoOf97032FillsDialog2FromTheStatusPage() throws Exception {
		// The same status line as the 97027 test; 97032's dialog must put its own stream title
		// before the closing text and show its own description.
		HttpServer server = StationHost.serve(8000, "/7.html",
				"<html><body>5,1,9,100,7,128,Dispatch traffic</body></html>".getBytes("ISO-8859-1"));
		try {
			Radio97032 screen = (Radio97032) host.start("97032");
			RoboMenuItem item = new RoboMenuItem(0);
			item.setGroupId(6);
			screen.onContextItemSelected(item);
			host.awaitTrackInfo(() -> screen.showingTrackInfo);
			Dialog dialog = ShadowDialog.getLatestDialog();
			String title = ((TextView) dialog.findViewById(R.id.title_text)).getText().toString();
			assertTrue(title, title.startsWith("Scanner 97032 live") && title.endsWith("Dispatch traffic"));
			assertTrue(((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString().contains("128"));
			assertEquals("Live scanner feed 97032",
					((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
		} finally {
			server.stop(0);
		}
	}
}
