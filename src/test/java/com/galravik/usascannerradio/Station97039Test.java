/*
 * Checks two Radio97039 behaviours. While the service is paused, each ProgressTimer interval must
 * flip the elapsed-time view, and a second interval must bring back the starting value. The Track
 * info item on the live row must set the screen's description and leave trackLoadTask and
 * trackInfoItem null once the task is done.
 */
package com.galravik.usascannerradio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Station 97039 (eleven helpers written from 97040's): the time blinks while paused; track info shows the row's description. */
@RunWith(RobolectricTestRunner.class)
public class Station97039Test {
	private final StationHost host = new StationHost();

	@Test
	public void pausedServiceBlinksTheTime() throws Exception {
		Radio97039 screen = (Radio97039) host.start("97039");
		screen.findViewById(R.id.pause).performClick();
		host.runServices();
		assertTrue(host.audioService.isPaused());
		View time = screen.findViewById(R.id.time_current);
		// The test reads the starting value instead of assuming it and checks only that each
		// interval flips it, so it does not depend on which value the blink starts from.
		int shown = time.getVisibility();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ProgressTimer.INTERVAL_MS));
		assertNotEquals(shown, time.getVisibility());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ProgressTimer.INTERVAL_MS));
		assertEquals(shown, time.getVisibility());
	}

	@Test
	public void trackInfoOfTheLiveRowShowsItsDescription() throws Exception {
		Radio97039 screen = (Radio97039) host.start("97039");
		RoboMenuItem item = new RoboMenuItem(0);
		item.setGroupId(6);
		screen.onContextItemSelected(item);
		((AsyncTask<?, ?, ?>) screen.trackLoadTask).get(20, TimeUnit.SECONDS);
		shadowOf(getMainLooper()).idle();
		assertTrue(screen.showingTrackInfo);
		// The description is checked on the screen's field, not on the dialog; no server runs
		// here, so the value comes without any status page.
		assertEquals("Live scanner feed 97039", screen.trackInfoDescription);
		assertNull(screen.trackLoadTask);
		assertNull(screen.trackInfoItem);
	}
}
