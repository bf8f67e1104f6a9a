/*
 * Checks the static Clock helpers. GetDate and GetTime must match English-locale patterns for the
 * current day and minute. A Clock started again after Destroy must end its old thread and run a
 * new one, which is held in the static Clock.thread.
 */
package Utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClockTest {

    /**
     * Formats the current moment in the English locale and wraps it in a one-element list, so the
     * assertions can test it with contains.
     */
    private static List<String> now(String format) {
        return Arrays.asList(new SimpleDateFormat(format, Locale.ENGLISH).format(new Date()));
    }

    @Test
    public void dateAndTimeNameTheCurrentDayMonthAndMinute() {
        // Expected values are taken before and after the call so a minute or midnight turning between them passes.
        String pattern = "'Day' EEEE d MMMM yyyy";
        List<String> date = now(pattern), time = now("HH:mm");
        String gotDate = Clock.GetDate(), gotTime = Clock.GetTime();
        // Example: if the date is sampled at 23:59:59 and Clock is read at 00:00:00, the first
        // sample misses and the second one matches.
        assertTrue(gotDate, date.contains(gotDate) || now(pattern).contains(gotDate));
        assertTrue(gotTime, time.contains(gotTime) || now("HH:mm").contains(gotTime));
    }

    @Test
    public void startAfterDestroyRunsOneClockThreadAgain() throws InterruptedException {
        Clock clock = new Clock();
        clock.Start();
        // Clock.thread is static, so the first thread must be captured here, before the second
        // Start replaces it.
        Thread first = Clock.thread;
        Clock.Destroy();
        clock.Start();
        // join waits at most five seconds, so a thread that never ends fails the test instead of
        // hanging it.
        first.join(5000);
        assertFalse(first.isAlive());
        assertTrue(Clock.thread.isAlive());
        // Destroy again so the running thread does not outlive this test.
        Clock.Destroy();
    }
}
