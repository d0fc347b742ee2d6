/*
 * Builds a four-track playlist with mixed track types and checks how the current index moves under
 * each repeat mode and under shuffle. It also checks Playlist.isExpandable against two stations'
 * resource arrays.
 */
package com.galravik.usascannerradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * The same four strings serve as files, titles and descriptions; only the types differ.
     */
    private static Playlist playlist(RepeatMode repeat, int current) {
        String[] four = {"a", "b", "c", "d"};
        Playlist p = new PlaylistBuilder("F", "F").setRepeatMode(repeat)
                .addTracks(four, four, four, new String[] {"stream", "file", "asset", "file"}).build();
        p.setCurrentIndex(current);
        return p;
    }

    @Test
    public void nextAndPreviousFollowRepeatMode() {
        Playlist off = playlist(RepeatMode.OFF, 2);
        off.moveToNext(AdvanceReason.MANUAL);
        // With OFF, a manual next moves 2 to 3. A next with a null reason from the last track
        // leaves the list, giving -1.
        assertEquals(3, off.getCurrentIndex());
        off.moveToNext(null);
        assertEquals(-1, off.getCurrentIndex());
        off.moveToPrevious();
        // Previous from -1 lands on 0, and previous at 0 stays at 0.
        assertEquals(0, off.getCurrentIndex());
        off.moveToPrevious();
        assertEquals(0, off.getCurrentIndex());

        Playlist one = playlist(RepeatMode.ONE_TRACK, 3);
        one.moveToNext(null);
        // With ONE_TRACK, a next with a null reason keeps index 3. A manual next from the last
        // track still leaves the list.
        assertEquals(3, one.getCurrentIndex());
        one.moveToNext(AdvanceReason.MANUAL);
        assertEquals(-1, one.getCurrentIndex());

        Playlist all = playlist(RepeatMode.ALL_TRACKS, 3);
        all.moveToNext(null);
        // ALL_TRACKS wraps forward from 3 to 0 and back from 0 to 3.
        assertEquals(0, all.getCurrentIndex());
        all.moveToPrevious();
        assertEquals(3, all.getCurrentIndex());
    }

    @Test
    public void shuffleVisitsEveryTrackOnceFromTheCurrentOne() {
        Playlist p = playlist(RepeatMode.ALL_TRACKS, 1);
        p.setShuffleMode(ShuffleMode.SHUFFLE);
        Set<Integer> seen = new HashSet<Integer>();
        for (int i = 0; i < p.size(); i++) {
            seen.add(p.getCurrentIndex());
            p.moveToNext(AdvanceReason.MANUAL);
        }
        // Four shuffled moves starting at index 1 visit all four indexes once and come back to 1.
        assertEquals(4, seen.size());
        assertEquals(1, p.getCurrentIndex());
        p.setRepeatMode(RepeatMode.OFF);
        p.moveToPrevious();
        // With repeat OFF, previous at the start of the shuffle order stays at 1.
        assertEquals(1, p.getCurrentIndex());
    }

    @Test
    public void expandableWhenAnyTrackIsNotPackaged() {
        // Station 97027 lists a track that is not a packaged asset, so it is expandable; station
        // 97028's tracks are all assets.
        assertTrue(Playlist.isExpandable(RuntimeEnvironment.getApplication(),
                R.array.Radio97027_track_types, R.array.Radio97027_track_files));
        assertFalse(Playlist.isExpandable(RuntimeEnvironment.getApplication(),
                R.array.Radio97028_track_types, R.array.Radio97028_track_files));
    }
}
