/*
 * Runs the Track info context item of Radio97035 on row 0, the live stream, and row 1, a
 * recording, and checks dialog 2 against the station's title and description string arrays. For
 * each row, the test waits on infoTask and drains the looper. It then checks that the task and
 * item fields were cleared, reads the managed dialog and closes it with its positive button.
 * Finally it removes the dialog so the next round builds it afresh.
 */
package com.galravik.usascannerradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Radio97035, the screen written from Radio97036: its track-info helpers. */
@RunWith(RobolectricTestRunner.class)
public class Station97035Test {

	/** Context item "Track info" of the live stream (status lookup) and of a recording (tag lookup). */
	@Test
	public void trackInfoOfStreamAndRecordingShowsTitleAndDescription() throws Exception {
		Radio97035 screen = (Radio97035) new StationHost().start("97035");
		String[] titles = screen.getResources().getStringArray(R.array.Radio97035_track_titles);
		String[] descriptions = screen.getResources().getStringArray(R.array.Radio97035_track_descriptions);
		for (int i = 0; i < 2; i++) {
			RoboMenuItem trackInfo = new RoboMenuItem(i);
			trackInfo.setGroupId(6);
			// onContextItemSelected must return true, showing the screen handled the group-6 item
			// itself.
			assertTrue(screen.onContextItemSelected(trackInfo));
			((AsyncTask<?, ?, ?>) screen.infoTask).get(20, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();

			assertNull(screen.infoTask);
			assertNull(screen.trackInfoItem);
			// The dialog is fetched by its managed id 2, not as the latest dialog.
			AlertDialog info = (AlertDialog) shadowOf(screen).getDialogById(2);
			assertTrue(info.isShowing());
			// Only the start of the title is compared, so any text the screen adds after the row
			// title does not fail the check.
			assertTrue(((TextView) info.findViewById(R.id.title_text)).getText().toString().startsWith(titles[i]));
			assertEquals(descriptions[i], ((TextView) info.findViewById(R.id.description_text)).getText().toString());
			// Closing with the positive button must clear showingTrackInfo before the next row is
			// requested.
			info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(screen.showingTrackInfo);
			// Robolectric's showDialog prepares a managed dialog only when it creates it
			screen.removeDialog(2);
		}
	}
}
