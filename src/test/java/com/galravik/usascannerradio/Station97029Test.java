/*
 * Checks the Track info context item of Radio97029 on a recording row. Robolectric's metadata
 * retriever is first primed with artist and year tags for that row's address. The dialog must then
 * show those tags together with the title and description from the app's data. The test waits on
 * the screen's fetchTask itself and then drains the main looper; after that, the screen must have
 * cleared both fetchTask and trackInfoItem.
 */
package com.galravik.usascannerradio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** What Radio97029 does apart from opening and playing (StationsTest): its own track-info helpers. */
@RunWith(RobolectricTestRunner.class)
public class Station97029Test {

	@Test
	public void trackInfoOfARecordingShowsItsTagsAndDescription() throws Exception {
		String uri = "http://127.0.0.1:8000/97029/recording1.mp3";
		// The tags are registered for this address with an empty header map, and the retriever
		// shadow returns them only for a data source equal to this one.
		DataSource source = DataSource.toDataSource(uri, new HashMap<String, String>());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Dispatch");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
		// The metadata is added before the screen starts, so it is already in place when the
		// background lookup opens the address.
		Radio97029 screen = (Radio97029) new StationHost().start("97029");

		// context menu "Track info" (group 6) on row 1
		RoboMenuItem item = new RoboMenuItem(1);
		item.setGroupId(6);
		screen.onContextItemSelected(item);
		((AsyncTask<?, ?, ?>) screen.fetchTask).get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Recording 1", text(dialog, R.id.title_text));
		assertEquals("Dispatch", text(dialog, R.id.artist_text));
		assertEquals("2024", text(dialog, R.id.year_text));
		assertEquals("Earlier traffic, part 1", text(dialog, R.id.description_text));
		// Both fields must be null once the dialog is up, so the next Track info request starts
		// without a stale task or item.
		assertEquals(null, screen.fetchTask);
		assertEquals(null, screen.trackInfoItem);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
