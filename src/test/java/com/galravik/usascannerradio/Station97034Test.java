/*
 * Checks two Radio97034 behaviours. The elapsed-time view must hide the moment the service pauses,
 * flip every 500 ms after that, and stay visible once play resumes. The goto-current-track menu
 * item must select the playing row without showing a toast.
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
import org.robolectric.shadows.ShadowToast;

/** What Radio97034 does beyond the shared station jobs (StationsTest, Station97027Test). */
@RunWith(RobolectricTestRunner.class)
public class Station97034Test {
	private final StationHost host = new StationHost();

	private void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void timeBlinksWhilePausedAndStaysWhilePlaying() throws Exception {
		Radio97034 screen = (Radio97034) host.start("97034");
		idle(100);
		assertTrue(host.audioService.isPlaying());
		View time = screen.findViewById(R.id.time_current);

		screen.findViewById(R.id.pause).performClick();
		host.runServices();
		assertTrue(host.audioService.isPaused());
		// The pause hides the time at once, before any tick; the tick at 500 ms then shows it and
		// the one at 1000 ms hides it again.
		assertEquals(View.INVISIBLE, time.getVisibility());
		idle(500);
		assertEquals(View.VISIBLE, time.getVisibility());
		idle(500);
		assertEquals(View.INVISIBLE, time.getVisibility());

		screen.findViewById(R.id.play).performClick();
		host.runServices();
		// The extra 100 ms lets the play reach the screen; after that, a full second of ticks must
		// leave the time visible.
		idle(100);
		assertTrue(host.audioService.isPlaying());
		assertEquals(View.VISIBLE, time.getVisibility());
		idle(1000);
		assertEquals(View.VISIBLE, time.getVisibility());
	}

	@Test
	public void gotoCurrentTrackSelectsThePlayingRow() throws Exception {
		Radio97034 screen = (Radio97034) host.start("97034");
		shadowOf(screen.getListView()).performItemClick(1);
		host.runServices();
		shadowOf(screen).clickMenuItem(R.id.goto_current_track);
		// The selection must land on row 1, the row clicked above, and the latest toast must be
		// null.
		assertEquals(1, screen.getListView().getSelectedItemPosition());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}
}
