package com.galravik.usascannerradio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** What Radio97041 does beyond the shared station test: its own stream-info callback fills the track info. */
@RunWith(RobolectricTestRunner.class)
public class Station97041Test {

	@Test
	public void trackInfoOfTheLiveStreamShowsItsTitleAndDescription() throws Exception {
		Radio97041 screen = (Radio97041) new StationHost().start("97041");
		RoboMenuItem trackInfo = new RoboMenuItem(0);
		trackInfo.setGroupId(6);
		screen.onContextItemSelected(trackInfo);

		// the status page of the row's server is read in the background (no answer gives no status)
		((AsyncTask<?, ?, ?>) screen.trackInfoTask).get(30, TimeUnit.SECONDS);
		shadowOf(getMainLooper()).idle();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertTrue(((TextView) info.findViewById(R.id.title_text)).getText().toString().startsWith("Scanner 97041 live"));
		assertEquals("Live scanner feed 97041", ((TextView) info.findViewById(R.id.description_text)).getText().toString());
	}
}
