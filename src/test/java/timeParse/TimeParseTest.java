/*
 * Checks TimeParse's date and time parsing, its part-of-day rules and alarm loop, and the minute
 * loop that restarts the app. TimeParse's clock is shifted by its static timeMillisecondOffSet, so
 * at() moves that clock to a chosen hour without touching system time. resetClock undoes the
 * offset and the default zone after each test. Alarms, broadcasts and the process kill are seen
 * through Robolectric shadows, and the volley queue is replaced so the time zone lookup fails at
 * once.
 */
package timeParse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.seldelio.intercommonitorb.LocalData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class TimeParseTest {

    /**
     * Both values are static and shared across the JVM, so without this reset later tests would
     * see a shifted clock or zone.
     */
    @After
    public void resetClock() {
        TimeParse.timeMillisecondOffSet = 0L;
        TimeZone.setDefault(null);
    }

    /** Shifts the clock TimeParse reads to hour:30 today. */
    private static void at(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 30);
        // The offset is the gap from now to hour:30 today. At 10:00 with hour 14 it is about +4.5
        // hours, and seconds are kept from now.
        TimeParse.timeMillisecondOffSet = c.getTimeInMillis() - System.currentTimeMillis();
    }

    /**
     * Compares year, zero-based month and day as one list, so a failure shows all three.
     */
    private static void assertDay(long millis, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        assertEquals(Arrays.asList(year, month, day),
                Arrays.asList(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
    }

    @Test
    public void parsesAndFormatsDatesAndTimes() {
        TimeParse tp = new TimeParse();
        // Times come out as HH:mm, with seconds dropped.
        assertEquals("00:01", tp.getTimeString("27-3-2019 00:01:10"));
        assertArrayEquals(new int[]{14, 5}, tp.getTimeData("27-3-2019 14:05:10"));
        // Seconds are optional here.
        assertArrayEquals(new int[]{14, 5}, tp.getTimeData("27-3-2019 14:05"));
        assertArrayEquals(new int[]{14, 5}, tp.getTimeDataFromServer("2019-3-27 14:05"));
        assertDay(TimeParse.getDateInMillisecond_hebrew("27-3-2019"), 2019, Calendar.MARCH, 27);
        assertDay(TimeParse.getDateInMillisecond("2019-3-27"), 2019, Calendar.MARCH, 27);
        assertDay(TimeParse.getDateInMillisecond("27-3-2019"), 2019, Calendar.MARCH, 27);
        // getDateData gives a zero-based month, so March is 2.
        assertArrayEquals(new int[]{2019, 2, 27}, TimeParse.getDateData("2019-3-27 00:01:10"));
        // Year-month-day becomes day-month-year with a two-digit day and month, so 2019-3-7
        // becomes 07-03-2019.
        assertEquals("07-03-2019", tp.getDateString("2019-3-7"));
        assertEquals("27-12-2019", tp.getDateString("2019-12-27"));
        assertEquals("2019-3-27", tp.getDateAndTimeStringForServer("27-3-2019 00:01:10"));
        // A date that doesn't parse gives an empty string, not an exception.
        assertEquals("", tp.getDateAndTimeStringForServer("27-x-2019"));
        assertEquals("27-3-2019 00:01:10", tp.getDateAndTimeStringFromServer("2019-3-27 00:01:10"));
        // 125 seconds is 2 minutes 5 seconds, shown as 02:05.
        assertEquals("02:05", TimeParse.getTimeFromSecond(125));
        // Fourteen days is 1,209,600,000 ms.
        assertEquals(14L * 24 * 60 * 60 * 1000, TimeParse.timeTwoWeeks);

        // The offset is stored in the preferences given to LocalData here.
        LocalData.SetSP(RuntimeEnvironment.getApplication().getSharedPreferences("t", 0));
        LocalData.setTimeMillisecondOffSet(5000);
        assertEquals(5000, LocalData.getTimeMillisecondOffSet());
    }

    @Test
    public void partOfDayRulesAndAlarmLoop() {
        // {hour, part, next part, next part's start hour}
        int[][] rules = {{13, 4, 1, 14}, {14, 1, 2, 15}, {15, 2, 3, 16}, {16, 3, 4, 17}, {17, 4, 1, 14}};
        // Each hour is moved to :30 and must map to its part, the next part and that part's start
        // hour. Parts start at 14 (1), 15 (2), 16 (3) and 17 (4), and 13 still counts as 4, with 1
        // next at 14.
        for (int[] r : rules) {
            at(r[0]);
            assertArrayEquals("hour " + r[0], r, new int[]{r[0], TimeParse.getPartOfDay(),
                    TimeParse.getPartOfDayNext(), TimeParse.getPartOfDayNextHour()});
        }

        Application app = RuntimeEnvironment.getApplication();
        // Scheduled alarms are read from the AlarmManager shadow.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<Integer> heard = new ArrayList<>();
        at(14);
        // At 14:30 the loop is in part 1, so its first alarm must be for 15:00 with part 2's
        // action.
        TimeParse.setPartOfDayLoop(app, heard::add);
        // Indexed by part number, so index 0 is unused and actions[hour - 13] is the part starting
        // at that hour: hour 15 gives 2.
        String[] actions = {null, TimeParse.BROADCAST_MESSAGE_PART_OF_DAY_1_MORNING,
                TimeParse.BROADCAST_MESSAGE_PART_OF_DAY_2_MID_DAY,
                TimeParse.BROADCAST_MESSAGE_PART_OF_DAY_3_EVENING,
                TimeParse.BROADCAST_MESSAGE_PART_OF_DAY_4_NIGHT};
        // Each alarm is set for the next part's start and, once it fires, reports that part and re-arms.
        for (int hour = 15; hour <= 16; hour++) {
            // Exactly one alarm may be pending, so each fire must replace it rather than add one.
            assertEquals(1, alarms.getScheduledAlarms().size());
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            Calendar when = Calendar.getInstance();
            when.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(Arrays.asList(hour, 0), Arrays.asList(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE)));
            assertEquals(actions[hour - 13], shadowOf(alarm.operation).getSavedIntent().getAction());
            // The clock moves to the alarm's hour before the fire, so the callback reports the
            // part that has just begun.
            at(hour);
            alarms.fireAlarm(alarm);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One part is heard per fire, and the last re-arm is part 4's.
        assertEquals(Arrays.asList(TimeParse.PART_OF_DAY_2_MID_DAY, TimeParse.PART_OF_DAY_3_EVENING), heard);
        assertEquals(actions[4], shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());

        // In a zone where the device clock reads 20:00, the morning alarm is for tomorrow's 14:00,
        // not today's that has passed.
        long hour = 60 * 60 * 1000L, sinceMidnight = System.currentTimeMillis() % (24 * hour);
        // The raw offset is 56 hours minus UTC time since midnight, mod a day, minus 12 hours,
        // which keeps it between -12 and +12 hours. At 06:00 UTC it is (56 - 6) mod 24 - 12 = -10
        // hours, so local time is 20:00.
        TimeZone.setDefault(new SimpleTimeZone((int) ((56 * hour - sinceMidnight) % (24 * hour) - 12 * hour), "20:00"));
        // at() uses the new zone too, so TimeParse reads 17:30 while the device clock reads 20:00.
        at(17);
        TimeParse.setPartOfDayLoop(app, heard::add);
        // The morning alarm is found by its action, since alarms from the earlier loop may still
        // be scheduled.
        ShadowAlarmManager.ScheduledAlarm morning = alarms.getScheduledAlarms().stream()
                .filter(a -> actions[1].equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().get();
        assertTrue(morning.getTriggerAtMs() > System.currentTimeMillis());
    }

    @Test
    public void timeLoopRestartsTheAppAtTheRestartTimeAfterTwoWeeks() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        LocalData.SetSP(app.getSharedPreferences("t", 0));
        // Cleared so that the wait below sees only the receiver this call registers.
        TimeParse.broadcastReceiverTime = null;
        // The time zone lookup fails as with no connection, and the caller's offset is kept.
        TimeParse.queue = new RequestQueue(new NoCache(), request -> { throw new NoConnectionError(); });
        // Volley only handles requests once the queue has started, so the failure isn't delivered
        // without it.
        TimeParse.queue.start();
        // The callback ignores the lookup result, since the test follows only the receiver and the
        // restart.
        TimeParse.setTimeLoop(app, new TextView(app), new TextView(app), (offset, zone) -> { }, 0);
        // The minute tick is listened for once the lookup has failed.
        for (int i = 0; i < 500 && TimeParse.broadcastReceiverTime == null; i++) {
            // Waits up to 500 rounds of 20 ms, about 10 seconds, because Volley fails the request
            // on its own threads and posts the error to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The start is put one ms over two weeks ago, so the app counts as old enough to restart.
        TimeParse.appStartTimestamp = System.currentTimeMillis() - TimeParse.timeTwoWeeks - 1;
        // The tick arrives at 03:30, which together with that age must trigger the restart.
        at(3);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        // The restart shows as a kill of the app's own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
