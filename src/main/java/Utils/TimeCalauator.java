package Utils;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeCalauator {

    /**
     * from and to are "H:mm" text; a null for either gives false. Both bounds are exclusive, so
     * exactly from or exactly to gives false.
     */
    public static boolean IsBetween(String from, String to) {
        if (from != null && to != null) {
            Time startTime = new Time(Integer.parseInt(from.split(":")[0]),Integer.parseInt(from.split(":")[1]),0);
            Time endTime = new Time(Integer.parseInt(to.split(":")[0]),Integer.parseInt(to.split(":")[1]),0);

            // all calendars are pinned to the same fixed date so only the time of day is compared
            Calendar startCalendarTime = Calendar.getInstance();
            startCalendarTime.set(1, 2, 5, startTime.getHours(), startTime.getMinutes(), 0);

            Calendar endCalendarTime = Calendar.getInstance();
            endCalendarTime.set(1, 2, 5, endTime.getHours(), endTime.getMinutes(), 0);

            Calendar endDayCalendarTime = Calendar.getInstance();
            endDayCalendarTime.set(1, 2, 5, 23, 59, 0);

            Calendar nowCalendarTime = Calendar.getInstance();
            nowCalendarTime.set(1, 2, 5);

            // When from sorts after to as a string, the window runs overnight: end moves forward
            // one day, and a time before start is taken on that next day.
            boolean overnight = from.compareTo(to) > 0;
            if (overnight) {

                endCalendarTime.add(Calendar.DAY_OF_YEAR, 1);

            }
            // Now is reset to hour and minute with seconds zeroed, so the comparison is at minute
            // precision.
            int hours = nowCalendarTime.getTime().getHours();
            int minutes = nowCalendarTime.getTime().getMinutes();

           nowCalendarTime.set(1, 2, 5, hours, minutes, 0);
            if (overnight && nowCalendarTime.before(startCalendarTime))
                nowCalendarTime.add(Calendar.DAY_OF_YEAR, 1);


            return nowCalendarTime.after(startCalendarTime) && nowCalendarTime.before(endCalendarTime);

        }

        return false;
    }

    public static String GetTimeNow() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return df.format(c.getTime());
    }

}
