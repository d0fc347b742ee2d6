/*
 * Checks three helpers: TimeFormatter switching to hours at one hour, ColorParser rejecting an
 * empty string, and ProgressTimer repeating on the main looper until it is stopped.
 */
package com.galravik.usascannerradio;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void timeFormatterAddsHoursFromAnHour() {
        // 3599999 ms is 59 min 59.999 s, shown as 59:59 with the fraction dropped; 3605000 ms is 1
        // h 0 min 5 s.
        assertEquals("59:59", TimeFormatter.format(3599999));
        assertEquals("1:00:05", TimeFormatter.format(3605000));
    }

    @Test(expected = IllegalArgumentException.class)
    public void colorParserRejectsBadInput() {
        ColorParser.parse("");
    }

    @Test
    public void progressTimerRepeatsUntilStopped() {
        final int[] runs = {0};
        ProgressTimer timer = new ProgressTimer(new Runnable() {
            @Override
            public void run() {
                runs[0]++;
            }
        });
        timer.start();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One second of looper time gives three runs; after stop, two more seconds add none.
        assertEquals(3, runs[0]);
        timer.stop();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(3, runs[0]);
    }
}
