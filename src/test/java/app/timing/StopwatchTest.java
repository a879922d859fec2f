/*
 * Drives a Stopwatch from a clock field that the test sets by hand, and checks that elapsed counts
 * only running spans. From 100 to 150 it reads 50 while running, and the stop at 200 makes it 100.
 * The span from 400 to 450 then brings it to 150, while a repeated start or stop, and any time
 * spent stopped, adds nothing.
 */
package app.timing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StopwatchTest
{
    private long now;

    @Test
    public void measuresOnlyTheTimeBetweenStartsAndStops()
    {
        Stopwatch stopwatch = new Stopwatch(() -> now);
        now = 100;
        stopwatch.start();
        now = 150;
        assertEquals(50, stopwatch.elapsed());

        now = 170;
        stopwatch.start(); // already running: the first start counts
        now = 200;
        stopwatch.stop();
        now = 300;
        assertEquals(100, stopwatch.elapsed());

        now = 400;
        stopwatch.start();
        now = 450;
        stopwatch.stop();
        now = 500;
        stopwatch.stop(); // already stopped: nothing more is added
        assertEquals(150, stopwatch.elapsed());
    }
}
