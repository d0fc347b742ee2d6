/*
 * Checks on Radio97036 that pausing the shared service hides the elapsed-time view at once and
 * then flips it every ProgressTimer.INTERVAL_MS. Once play resumes, the view must become visible
 * and stay visible for two intervals. The test reads the screen's timeView field directly instead
 * of looking the view up by id.
 */
package com.galravik.usascannerradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Radio97036: the elapsed time blinks while the service is paused, and stops blinking on play. */
@RunWith(RobolectricTestRunner.class)
public class Station97036Test {

	@Test
	public void timeBlinksWhilePausedAndShowsAgainOnPlay() throws Exception {
		StationHost host = new StationHost();
		Radio97036 screen = (Radio97036) host.start("97036");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(host.audioService.isPlaying());

		screen.findViewById(R.id.pause).performClick();
		host.runServices();
		assertTrue(host.audioService.isPaused());
		assertEquals(View.INVISIBLE, screen.timeView.getVisibility());
		// One interval after the pause shows the view again and a second interval hides it, so a
		// full blink lasts two intervals.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProgressTimer.INTERVAL_MS));
		assertEquals(View.VISIBLE, screen.timeView.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProgressTimer.INTERVAL_MS));
		assertEquals(View.INVISIBLE, screen.timeView.getVisibility());

		screen.findViewById(R.id.play).performClick();
		host.runServices();
		// The 100 ms lets the play reach the screen before its visibility is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(host.audioService.isPlaying());
		assertEquals(View.VISIBLE, screen.timeView.getVisibility());
		// Two intervals would include both a show and a hide if blinking were still running, so a
		// steady VISIBLE proves it stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ProgressTimer.INTERVAL_MS));
		assertEquals(View.VISIBLE, screen.timeView.getVisibility());
	}
}
