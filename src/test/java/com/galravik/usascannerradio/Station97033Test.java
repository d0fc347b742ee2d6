/*
 * Checks that refreshing Radio97033 while row 2 plays hands the service the screen's new playlist
 * at the same index, so playback continues on "Recording 2".
 */
package com.galravik.usascannerradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What Radio97033 does beyond the shared station jobs (StationsTest, Station97027Test). */
@RunWith(RobolectricTestRunner.class)
public class Station97033Test {
	private final StationHost host = new StationHost();

	@Test
	public void refreshCarriesThePlayingTrackIntoTheServicesNewPlaylist() throws Exception {
		Radio97033 screen = (Radio97033) host.start("97033");
		shadowOf(screen.getListView()).performItemClick(2);
		host.runServices();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Playlist before = screen.playlist;

		shadowOf(screen).clickMenuItem(R.id.refresh);
		host.runServices();
		// The screen and the service must share the same new Playlist object, and its current
		// index must still be 2 after the rebuild.
		assertNotSame(before, screen.playlist);
		assertSame(screen.playlist, host.audioService.getPlaylist());
		assertEquals(2, screen.playlist.getCurrentIndex());
		// Playback must not stop while the playlist is swapped, and the playing item must still be
		// the one clicked before the refresh.
		assertTrue(host.audioService.isPlaying());
		assertEquals("Recording 2", host.audioService.getCurrentItem().getTitle());
	}
}
