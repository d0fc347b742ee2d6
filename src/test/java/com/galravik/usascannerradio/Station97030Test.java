/*
 * Covers two Radio97030 behaviours, each on its own StationHost. First, after a stop and start
 * while the service plays a 97029 recording, the screen must rebuild its own two-row list without
 * stopping or replacing that playback. Second, the Track info item on the live row must still show
 * the title and description when no status page answers. The second test waits on trackInfoTask
 * itself and requires the screen to null trackInfoTask and pendingTrackItem once the dialog is
 * shown.
 */
package com.galravik.usascannerradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** What Radio97030 does apart from opening and playing (StationsTest): reconnecting, stream info. */
@RunWith(RobolectricTestRunner.class)
public class Station97030Test {

	@Test
	public void reconnectingKeepsItsOwnListWhileTheServicePlaysAnotherStation() throws Exception {
		StationHost host = new StationHost();
		// Another station's screen starts playback first, so the service holds a 97029 playlist by
		// the time 97030 connects.
		ListView other = ((Radio97029) host.start("97029")).getListView();
		shadowOf(other).performItemClick(1);
		host.runServices();
		Radio97030 screen = (Radio97030) host.start("97030");

		// Calling onStop and then onStart makes the screen reconnect to a service that is busy
		// with another station's playlist, which is the case this test checks.
		screen.onStop();
		screen.onStart();
		host.runServices();

		// Two rows with the 97030 live stream first shows the screen reloaded its own list rather
		// than showing the service's.
		assertEquals(2, screen.getListView().getAdapter().getCount());
		assertEquals("Scanner 97030 live", screen.playlist.getItem(0).getTitle());
		assertTrue(host.audioService.isPlaying());
		// The service still plays 97029's row 1, so the reconnect neither stopped it nor swapped
		// in 97030's playlist.
		assertEquals("http://127.0.0.1:8000/97029/recording1.mp3", host.audioService.getCurrentItem().getUri());
	}

	@Test
	public void streamInfoWithoutAStatusPageShowsTheTitleAndDescription() throws Exception {
		Radio97030 screen = (Radio97030) new StationHost().start("97030");
		// context menu "Track info" (group 6) on row 0, the live stream; no status page answers
		RoboMenuItem item = new RoboMenuItem(0);
		item.setGroupId(6);
		screen.onContextItemSelected(item);
		((AsyncTask<?, ?, ?>) screen.trackInfoTask).get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.title_text)).getText().toString().startsWith("Scanner 97030 live"));
		assertEquals("Live scanner feed 97030", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
		assertNull(screen.trackInfoTask);
		assertNull(screen.pendingTrackItem);
	}
}
