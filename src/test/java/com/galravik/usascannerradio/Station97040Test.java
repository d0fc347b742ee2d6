/*
 * Runs the same checks as the 97039 test on Radio97040. While the service is paused, each
 * ProgressTimer interval must flip the elapsed-time view, and the next interval must restore the
 * starting value. The live row's Track info must set trackInfoDescription to the row's description
 * and leave trackInfoTask and pendingTrackInfoItem null.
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

/** Station 97040 (its blink flag added to the screen): the time blinks while paused; track info shows the row's description. */
@RunWith(RobolectricTestRunner.class)
public class Station97040Test {
	private final StationHost host = new StationHost();

	@Test
	public void pausedServiceBlinksTheTime() throws Exception {
		Radio97040 screen = (Radio97040) host.start("97040");
		screen.findViewById(R.id.pause).performClick();
		host.runServices();
		assertTrue(host.audioService.isPaused());
		View time = screen.findViewById(R.id.time_current);
		// Whatever value the view holds right after the pause becomes the baseline for both
		// interval checks.
		int shown = time.getVisibility();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ProgressTimer.INTERVAL_MS));
		assertNotEquals(shown, time.getVisibility());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ProgressTimer.INTERVAL_MS));
		assertEquals(shown, time.getVisibility());
	}

	@Test
	public void trackInfoOfTheLiveRowShowsItsDescription() throws Exception {
		Radio97040 screen = (Radio97040) host.start("97040");
		RoboMenuItem item = new RoboMenuItem(0);
		item.setGroupId(6);
		screen.onContextItemSelected(item);
		((AsyncTask<?, ?, ?>) screen.trackInfoTask).get(20, TimeUnit.SECONDS);
		shadowOf(getMainLooper()).idle();
		// The dialog flag and the description are read only after the looper has applied the
		// task's result.
		assertTrue(screen.showingTrackInfo);
		assertEquals("Live scanner feed 97040", screen.trackInfoDescription);
		assertNull(screen.trackInfoTask);
		assertNull(screen.pendingTrackInfoItem);
	}
}
