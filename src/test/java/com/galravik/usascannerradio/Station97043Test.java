/*
 * Checks how stations 97043 and 97044 differ from the first pair. 97044 must blink the elapsed
 * time while paused and keep it shown after play. A 97043 screen returning from stop must keep its
 * own three rows while the service plays a 97044 recording. 97044's Track info on a recording must
 * show its title and description.
 */
package com.galravik.usascannerradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** What Radio97043 and Radio97044 do differently from the first pair. */
@RunWith(RobolectricTestRunner.class)
public class Station97043Test {
	private final StationHost host = new StationHost();

	private void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void timeBlinksWhilePausedAndStaysWhilePlaying() throws Exception {
		Radio97044 screen = (Radio97044) host.start("97044");
		idle(100);
		screen.findViewById(R.id.pause).performClick();
		host.runServices();
		View time = screen.findViewById(R.id.time_current);
		// Only a change within 500 ms is required, so the test does not fix which value the blink
		// starts from.
		int first = time.getVisibility();
		idle(500);
		assertNotEquals(first, time.getVisibility());

		screen.findViewById(R.id.play).performClick();
		host.runServices();
		// A full second of ticks after play must still leave the view visible.
		idle(1000);
		assertEquals(View.VISIBLE, time.getVisibility());
	}

	@Test
	public void onReturnAScreenKeepsItsRowsWhileAnotherStationPlays() throws Exception {
		ActivityController<Radio97043> controller = Robolectric.buildActivity(Radio97043.class).setup();
		host.runServices();
		controller.pause().stop();
		Radio97044 other = (Radio97044) host.start("97044");
		shadowOf(other.getListView()).performItemClick(1);
		host.runServices();
		// Kept for an identity check: the returning screen must leave this exact playlist in the
		// service and keep playback running.
		Playlist playing = host.audioService.getPlaylist();
		controller.restart().start().resume();
		// Runs the services after the return, so any playlist the screen might hand the service
		// would already be in place for the assertions.
		host.runServices();
		assertEquals("Scanner 97043 live", ((AudioItem) controller.get().getListAdapter().getItem(0)).getTitle());
		assertEquals(3, controller.get().getListAdapter().getCount());
		assertTrue(playing == host.audioService.getPlaylist() && host.audioService.isPlaying());
	}

	@Test
	public void trackInfoOfARecordingShowsItsTitleAndDescription() throws Exception {
		Radio97044 screen = (Radio97044) host.start("97044");
		RoboMenuItem item = new RoboMenuItem(1);
		item.setGroupId(6);
		screen.onContextItemSelected(item);
		// Waits on the screen's showingTrackInfo flag rather than on a task field.
		host.awaitTrackInfo(() -> screen.showingTrackInfo);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Recording 1", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		assertEquals("Earlier traffic, part 1",
				((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
	}
}
