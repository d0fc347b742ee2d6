/*
 * Checks that a Radio97042 screen, stopped while a 97041 recording starts, still holds its own two
 * rows headed by its live stream after it is restarted and resumed.
 */
package com.galravik.usascannerradio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** What Radio97042 does beyond the shared station test: its audio connection keeps another station's list out. */
@RunWith(RobolectricTestRunner.class)
public class Station97042Test {

	@Test
	public void reconnectingWhileAnotherStationPlaysKeepsItsOwnRows() throws Exception {
		StationHost host = new StationHost();
		// A controller keeps one activity instance, so the screen checked at the end is the same
		// one that was stopped.
		ActivityController<Radio97042> screen = Robolectric.buildActivity(Radio97042.class).setup();
		host.runServices();
		// Calls pause and then stop, the order Android uses, so the controller can restart the
		// activity afterwards.
		screen.pause().stop();

		Activity other = host.start("97041");
		shadowOf(((ListActivity) other).getListView()).performItemClick(1);
		host.runServices();
		// Confirms the service is playing another station's row before this screen returns.
		assertEquals("Recording 1", host.audioService.getCurrentItem().getTitle());

		screen.restart().resume();
		shadowOf(getMainLooper()).idle();
		ListView list = screen.get().getListView();
		// Row 0 must be 97042's own live stream, not the 97041 recording the service is playing.
		assertEquals("Scanner 97042 live", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
		assertEquals(2, list.getAdapter().getCount());
	}
}
