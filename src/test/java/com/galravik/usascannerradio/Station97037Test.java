/*
 * Checks how stations 97037 and 97038 differ from the first pair. A screen brought back after a
 * stop must keep its own rows while the service plays 97027. 97038's Track info on a recording
 * must show the file's artist tag along with its title and description. The first test repeats the
 * same steps for both classes and uses a controller, so the same activity instance can be paused,
 * stopped and restarted.
 */
package com.galravik.usascannerradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ListActivity;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** What Radio97037 and Radio97038 do differently from the first pair. */
@RunWith(RobolectricTestRunner.class)
public class Station97037Test {
	private final StationHost host = new StationHost();

	@Test
	public void aScreenKeepsItsOwnRowsWhenItReturnsWhileAnotherStationPlays() throws Exception {
		for (Class<? extends ListActivity> cls : Arrays.asList(Radio97037.class, Radio97038.class)) {
			ActivityController<? extends ListActivity> controller = Robolectric.buildActivity(cls).setup();
			// Runs the service work queued by setup, so the screen has connected and loaded before
			// it is stopped.
			host.runServices();
			controller.pause().stop();
			// While this screen is stopped, a 97027 screen plays its live row, so the service's
			// playlist no longer belongs to this station.
			shadowOf(((ListActivity) host.start("97027")).getListView()).performItemClick(0);
			host.runServices();
			controller.restart().start().resume();
			shadowOf(Looper.getMainLooper()).idle();
			// Drops the five-character "Radio" prefix from the class name; for example, Radio97037
			// gives 97037.
			String station = cls.getSimpleName().substring(5);
			assertEquals("Scanner " + station + " live",
					((AudioItem) controller.get().getListAdapter().getItem(0)).getTitle());
			// The returning screen must not have taken playback back from 97027.
			assertEquals("Scanner 97027 live", host.audioService.getCurrentItem().getTitle());
		}
	}

	@Test
	public void trackInfoOfARecordingShowsItsFileTags() throws Exception {
		String uri = "http://127.0.0.1:8000/97038/recording1.mp3";
		// Here the metadata is keyed by the plain URI string, and the dialog's artist must come
		// from it.
		ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ARTIST, "County dispatch");
		Radio97038 screen = (Radio97038) host.start("97038");
		RoboMenuItem item = new RoboMenuItem(1);
		item.setGroupId(6);
		screen.onContextItemSelected(item);
		// Waits on the screen's showingTrackInfo flag, so the tag lookup has finished before the
		// dialog is read.
		host.awaitTrackInfo(() -> screen.showingTrackInfo);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Recording 1", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		assertEquals("County dispatch", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
		assertEquals("Earlier traffic, part 1",
				((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
	}
}
