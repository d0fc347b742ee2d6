/*
 * Parameterized Robolectric test that, for each station code, builds a new StationHost and starts
 * the Radio plus code screen through it. It checks that the list holds one row per entry of that
 * station's track-titles string array. It then clicks the last row and checks that AudioService is
 * playing that same item. Each run makes its own host, so started services and start ids come
 * fresh per station.
 */
package com.galravik.usascannerradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

/** Every station in the build opens with its rows, and a row click plays through AudioService. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StationsTest {

	/** One entry per station screen in the build. */
	@Parameters(name = "Radio{0}")
	public static Collection<Object[]> stations() {
		return Arrays.asList(new Object[][] {
				{ "97027" },
				{ "97028" },
				{ "97029" },
				{ "97030" },
				{ "97031" },
				{ "97032" },
				{ "97033" },
				{ "97034" },
				{ "97035" },
				{ "97036" },
				{ "97037" },
				{ "97038" },
				{ "97039" },
				{ "97040" },
				{ "97041" },
				{ "97042" },
				{ "97043" },
				{ "97044" },
		});
	}

	private final String station;

	public StationsTest(String station) {
		this.station = station;
	}

	@Test
	public void opensWithItsRowsAndARowClickPlays() throws Exception {
		StationHost host = new StationHost();
		ListActivity screen = (ListActivity) host.start(station);
		// The array is looked up by name at run time; if a station has no such resource,
		// getIdentifier returns 0 and getStringArray throws, so the test errors instead of
		// comparing counts.
		String[] titles = screen.getResources().getStringArray(screen.getResources()
				.getIdentifier("Radio" + station + "_track_titles", "array", screen.getPackageName()));
		ListView list = screen.getListView();
		assertEquals(titles.length, list.getAdapter().getCount());
		assertEquals(titles[titles.length - 1], ((AudioItem) list.getAdapter().getItem(titles.length - 1)).getTitle());

		// The click only queues service intents, so runServices must deliver them to AudioService.
		// The 100 ms idle then lets the 10 ms prepare set up by StationHost finish before
		// isPlaying is read.
		shadowOf(list).performItemClick(titles.length - 1);
		host.runServices();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(host.audioService.isPlaying());
		assertEquals(titles[titles.length - 1], host.audioService.getCurrentItem().getTitle());
	}
}
