/*
 * Keeps a global millisecond offset between the device time zone and a zone reported by a web
 * service, and applies it when formatting the current time. setTimeLoop stores a context and an
 * offset, fetches the zone through getTimeFromServer, and then keeps a clock TextView and a date
 * TextView current through the system minute-tick and date-change broadcasts. onPause, onResume
 * and onDestroy unregister and re-register those receivers on the stored static context, so one of
 * the loop methods must run before them. setPartOfDayLoop chains one-shot alarms at fixed hours
 * and passes each part-of-day change to a listener. The remaining methods parse and reorder
 * dash-separated dates and colon-separated times, and format millisecond values with
 * SimpleDateFormat in the device time zone.
 */
package timeParse;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ParseException;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.seldelio.intercommonitorb.ExceptionHandler;
import com.seldelio.intercommonitorb.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeParse {


    /**
     * Callback from getTimeFromServer and setTimeLoop: timeServer is the offset in milliseconds,
     * or -1 when the request or parsing fails, and timeZoneInfo is the zone's toString text or a
     * fixed city name.
     */
    public interface OnTimeServerResult {
        void onTimeServerResult(long timeServer, String timeZoneInfo);
    }

    private static final String TAG = "TimeParse";

    /**
     * Alarm broadcast actions; setPartOfDayLoop uses these same strings both for the alarm Intent
     * and for the receiver's IntentFilter, so they must stay equal in both places and distinct
     * from each other.
     */
    public static final String BROADCAST_MESSAGE_PART_OF_DAY_1_MORNING = "BROADCAST_MESSAGE_PART_OF_DAY_1_MORNING";
    public static final String BROADCAST_MESSAGE_PART_OF_DAY_2_MID_DAY = "BROADCAST_MESSAGE_PART_OF_DAY_2_MID_DAY";
    public static final String BROADCAST_MESSAGE_PART_OF_DAY_3_EVENING = "BROADCAST_MESSAGE_PART_OF_DAY_3_EVENING";
    public static final String BROADCAST_MESSAGE_PART_OF_DAY_4_NIGHT = "BROADCAST_MESSAGE_PART_OF_DAY_4_NIGHT";


    /**
     * Part-of-day codes passed to TimeParsePartOfDayListener; getPartOfDayNext wraps from 4 back
     * to 1.
     */
    public static final int PART_OF_DAY_1_MORNING = 1;
    public static final int PART_OF_DAY_2_MID_DAY = 2;
    public static final int PART_OF_DAY_3_EVENING = 3;
    public static final int PART_OF_DAY_4_NIGHT = 4;


    /**
     * Indexes into the array from getDateData; HOUR and MINUTE index the two-element arrays from
     * getTimeData and getTimeDataFromServer, so YEAR and HOUR both being 0 is no clash.
     */
    public static final int YEAR = 0;
    public static final int MONTH = 1;
    public static final int DAY = 2;
    public static final int HOUR = 0;
    public static final int MINUTE = 1;
    /**
     * Static receivers and views shared by every method below; context is whatever context was
     * last passed to setTimeLoop, setDateLoop or setPartOfDayLoop, and it is the one every
     * register and unregister call uses.
     */
    public static BroadcastReceiver broadcastReceiverDate;
    public static BroadcastReceiver broadcastReceiverTime;
    public static Context context;
    static TextView time_tv;
    static TextView date_tv;
    public static BroadcastReceiver broadcastReceiversPartOfDay;
    /**
     * Stays null until a server response is parsed; the callbacks then catch the resulting
     * exception and pass a fixed name instead.
     */
    public static TimeZone tzReal;
    /**
     * Created on the first getTimeFromServer call and reused for later requests.
     */
    static RequestQueue queue;
    /**
     * Added to System.currentTimeMillis by currentTimeMillisFixed; 0 means device time is used as
     * is.
     */
    public static Long timeMillisecondOffSet = 0L;
    /**
     * The time of day at which the minute-tick receiver tries checkRestartTwoWeeks.
     */
    public static String ACTION_DEVICE_RESTART_TIME = "03:30";
    /**
     * Start hours of the four parts: 14, 15, 16 and 17; getPartOfDay treats every hour outside 14
     * to 16 as part 4.
     */
    static final int part_1_start = 14;
    static final int part_2_start = part_1_start + 1;
    static final int part_3_start = part_2_start + 1;
    static final int part_4_start = part_3_start + 1;
    /**
     * 0 means not yet set; setTimeLoop sets it only when it is 0, so later calls keep the first
     * start time.
     */
    public static long appStartTimestamp = 0L;
    /**
     * The value is 14 days in milliseconds. The L suffix makes the whole product long.
     */
    static long timeTwoWeeks = 1000 * 60 * 60 * 24 * 14L;//1_209_600_000

    /**
     * Parses "yyyy-M-d", with an optional time after a space, into {year, 0-based month, day}. For
     * "2019-3-27 00:01:10": index1 is 4, index2 is 6 and indexEnd is 9, giving {2019, 2, 27}. A
     * string without '-' makes substring throw, and a non-numeric part throws
     * NumberFormatException.
     */
    public static int[] getDateData(String date) {
        int[] dateData = new int[3];
        int index1 = date.indexOf("-");
        int index2 = date.lastIndexOf("-");
        int indexEnd = date.lastIndexOf(" ");
        if (indexEnd == -1) indexEnd = date.length();
        dateData[YEAR] = Integer.valueOf(date.substring(0, index1));
        dateData[MONTH] = Integer.valueOf(date.substring(index1 + 1, index2)) - 1;
        dateData[DAY] = Integer.valueOf(date.substring(index2 + 1, indexEnd));
        Log.i("getDateData", "date= " + date + " index1= " + index1 + " index2= " + index2);
        return dateData;
    }


    /**
     * Both unregister calls share one try, so if the first throws, as Android does for a receiver
     * that is not registered, the second is skipped and the error is ignored.
     */
    public static void removeTimeLoop() {
        try {
            context.unregisterReceiver(broadcastReceiverTime);
            context.unregisterReceiver(broadcastReceiverDate);
        } catch (Exception ignored) {
        }

    }

    /**
     * Each receiver is unregistered only if it was created; the part-of-day receiver stays
     * registered, so its alarms still arrive while paused.
     */
    public static void onPause() {
        try {
            if (broadcastReceiverDate != null) {
                context.unregisterReceiver(broadcastReceiverDate);
            }
            if (broadcastReceiverTime != null) {
                context.unregisterReceiver(broadcastReceiverTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike onPause there is no try here, so unregistering a receiver that is not currently
     * registered throws to the caller.
     */
    public static void onDestroy() {
        if (broadcastReceiverDate != null) {
            context.unregisterReceiver(broadcastReceiverDate);
        }
        if (broadcastReceiverTime != null) {
            context.unregisterReceiver(broadcastReceiverTime);
        }
        if (broadcastReceiversPartOfDay != null) {
            context.unregisterReceiver(broadcastReceiversPartOfDay);
        }
    }

    /**
     * Re-registers the receivers removed by onPause and refreshes both views at once, since ticks
     * and date changes while paused were missed. The date text reads device time while the clock
     * text reads offset-corrected time.
     */
    public static void onResume() {
        try {
            if (broadcastReceiverDate != null) {
                context.registerReceiver(broadcastReceiverDate, new IntentFilter(Intent.ACTION_DATE_CHANGED));
            }
            if (broadcastReceiverTime != null) {
                context.registerReceiver(broadcastReceiverTime, new IntentFilter(Intent.ACTION_TIME_TICK));
            }
            if (date_tv != null) {
                try {
                    date_tv.setText(getNowDateByFormatStatic_hebrew(context));
                } catch (Exception ignored) {
                }
            }

            if (time_tv != null)
                time_tv.setText(getNowDateByFormatStatic("HH:mm"));

        } catch (Exception ignored) {
        }
    }


    /**
     * Maps the current offset-corrected hour to the part that starts next: hour 14 gives 2, 15
     * gives 3, 16 gives 4, and any other hour gives 1.
     */
    public static int getPartOfDayNext() {
        int hour = Integer.valueOf(TimeParse.getNowDateByFormatStatic("HH"));
        int firstPartStart = part_1_start;
        if (hour < firstPartStart + 1 && hour >= firstPartStart) {
            return PART_OF_DAY_2_MID_DAY;
        } else if (hour < firstPartStart + 2 && hour >= firstPartStart + 1) {
            return PART_OF_DAY_3_EVENING;
        } else if (hour < firstPartStart + 3 && hour >= firstPartStart + 2) {
            return PART_OF_DAY_4_NIGHT;
        } else {
            return PART_OF_DAY_1_MORNING;
        }
    }

    /**
     * Same cases as getPartOfDayNext, but returns the start hour of that next part: 14 gives 15,
     * 15 gives 16, 16 gives 17, and any other hour, such as 9 or 20, gives 14.
     */
    public static int getPartOfDayNextHour() {
        int hour = Integer.valueOf(TimeParse.getNowDateByFormatStatic("HH"));
        int day = Integer.valueOf(TimeParse.getNowDateByFormatStatic("dd"));
        int firstPartStart = part_1_start;

        if (hour < firstPartStart + 1 && hour >= firstPartStart) {
            return part_2_start;
        } else if (hour < firstPartStart + 2 && hour >= firstPartStart + 1) {
            return part_3_start;
        } else if (hour < firstPartStart + 3 && hour >= firstPartStart + 2) {
            return part_4_start;
        } else {
            return part_1_start;
        }

    }

    /**
     * Maps the offset-corrected hour to the current part: 14 is 1, 15 is 2, 16 is 3, and every
     * other hour is 4.
     */
    public static int getPartOfDay() {
        int hour = Integer.valueOf(TimeParse.getNowDateByFormatStatic("HH"));
        int day = Integer.valueOf(TimeParse.getNowDateByFormatStatic("dd"));
        int firstPartStart = part_1_start;

        if (hour < firstPartStart + 1 && hour >= firstPartStart) {
            return PART_OF_DAY_1_MORNING;
        } else if (hour < firstPartStart + 2 && hour >= firstPartStart + 1) {
            return PART_OF_DAY_2_MID_DAY;
        } else if (hour < firstPartStart + 3 && hour >= firstPartStart + 2) {
            return PART_OF_DAY_3_EVENING;
        } else {
            return PART_OF_DAY_4_NIGHT;
        }

    }

    /**
     * Arms a one-shot alarm at the start of the next part and registers a receiver that reports
     * that part to the listener and then calls this method again, so each alarm schedules the
     * following one.
     */
    public static void setPartOfDayLoop(Context context_, final TimeParsePartOfDayListener timeParsePartOfDayListener) {
        context = context_;

        AlarmManager am = (AlarmManager) (context_.getSystemService(Context.ALARM_SERVICE));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Example: at 10:20 the next start hour is 14, so the alarm is set for 14:00:00 today; at
        // 14:30 it is 15:00:00. Milliseconds are left from the current time, so the alarm falls up
        // to 999 ms after the full hour.
        int nowHourTemp = getPartOfDayNextHour();
        calendar.set(Calendar.HOUR_OF_DAY, nowHourTemp);//Current hour of the day.

        calendar.set(Calendar.MINUTE, 0);//Current minute within the hour.

        calendar.set(Calendar.SECOND, 0);
        // A start hour already past today (14, once 17:00 has come) is set for tomorrow.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_YEAR, 1);
        Log.i(TAG, "onPartOfDayChanged setPartOfDayLoop partOfDay nowHourTemp: " + nowHourTemp + " getTime : " + calendar.getTime());
        Intent intent;
        // The action is picked from the part that begins at the alarm time, so the receiver can
        // tell which part started from the action alone.
        if (TimeParse.getPartOfDayNext() == TimeParse.PART_OF_DAY_1_MORNING) {
            intent = new Intent(TimeParse.BROADCAST_MESSAGE_PART_OF_DAY_1_MORNING);
        } else if (TimeParse.getPartOfDayNext() == TimeParse.PART_OF_DAY_2_MID_DAY) {
            intent = new Intent(TimeParse.BROADCAST_MESSAGE_PART_OF_DAY_2_MID_DAY);
        } else if (TimeParse.getPartOfDayNext() == TimeParse.PART_OF_DAY_3_EVENING) {
            intent = new Intent(TimeParse.BROADCAST_MESSAGE_PART_OF_DAY_3_EVENING);
        } else {
            intent = new Intent(TimeParse.BROADCAST_MESSAGE_PART_OF_DAY_4_NIGHT);
        }
        // PendingIntents whose Intents differ in action are distinct, so each part's alarm gets
        // its own PendingIntent even with request code 0.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

        // AlarmManager.set delivers once, and RTC_WAKEUP lets it wake the device; repetition comes
        // only from the receiver calling setPartOfDayLoop again.
        am.set(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), sender);

        try {
            // The previous receiver is removed before a new one is made, so repeated scheduling
            // does not leave several receivers that each call the listener.
            if (broadcastReceiversPartOfDay != null) {
                try {
                    context.unregisterReceiver(broadcastReceiversPartOfDay);
                } catch (Exception ignored) {
                }
            }
            context = context_;
            broadcastReceiversPartOfDay = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {

                    Log.e(TAG, "onPartOfDayChanged onReceive to--> onPartOfDayChanged partOfDay: " + intent.getAction());
                    if (intent.getAction().equals(BROADCAST_MESSAGE_PART_OF_DAY_1_MORNING)) {

                        timeParsePartOfDayListener.onPartOfDayChanged(PART_OF_DAY_1_MORNING);
                    } else if (intent.getAction().equals(BROADCAST_MESSAGE_PART_OF_DAY_2_MID_DAY)) {

                        timeParsePartOfDayListener.onPartOfDayChanged(PART_OF_DAY_2_MID_DAY);
                    } else if (intent.getAction().equals(BROADCAST_MESSAGE_PART_OF_DAY_3_EVENING)) {

                        timeParsePartOfDayListener.onPartOfDayChanged(PART_OF_DAY_3_EVENING);
                    } else if (intent.getAction().equals(BROADCAST_MESSAGE_PART_OF_DAY_4_NIGHT)) {

                        timeParsePartOfDayListener.onPartOfDayChanged(PART_OF_DAY_4_NIGHT);
                    }
                    // Rescheduling runs after the listener, and the next alarm is computed from
                    // the time at that point, which is already past the part boundary.
                    TimeParse.setPartOfDayLoop(context_, timeParsePartOfDayListener);
                }
            };
            IntentFilter filterPartOfDayChanged = new IntentFilter();
            filterPartOfDayChanged.addAction(BROADCAST_MESSAGE_PART_OF_DAY_1_MORNING);
            filterPartOfDayChanged.addAction(BROADCAST_MESSAGE_PART_OF_DAY_2_MID_DAY);
            filterPartOfDayChanged.addAction(BROADCAST_MESSAGE_PART_OF_DAY_3_EVENING);
            filterPartOfDayChanged.addAction(BROADCAST_MESSAGE_PART_OF_DAY_4_NIGHT);

            // The filter holds all four actions because the alarm sends only one of them, chosen
            // above.
            context.registerReceiver(broadcastReceiversPartOfDay, filterPartOfDayChanged);
        } catch (Exception ignored) {
        }
    }


    /**
     * Returns null until getTimeFromServer has parsed a response.
     */
    public static TimeZone getTimeZoneReal() {
        return tzReal;
    }


    /**
     * Sends one GET to a geolocation web service and reports through the callback how far the raw
     * offset of the reported zone lies from the device zone's. Volley delivers both listeners on
     * the main thread.
     */
    public static void getTimeFromServer(final Context context_, final OnTimeServerResult onTimeServerResult) {
        if (queue == null) queue = Volley.newRequestQueue(context_);
        String url = "http://ip-api.com/json";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        Log.d(TAG, "onResponse:" + response);


                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Calendar calender = Calendar.getInstance();
                            TimeZone tzLocal = calender.getTimeZone();
                            // The response's "timezone" field holds a zone ID;
                            // TimeZone.getTimeZone returns GMT for an unknown ID, which makes the
                            // offset relative to GMT.
                            tzReal = TimeZone.getTimeZone(jsonObject.getString("timezone"));
                            long timeO = System.currentTimeMillis();


                            // Raw offsets leave out daylight saving. Example: a device zone at +1h
                            // raw and a server zone at +2h raw give 3,600,000; the reverse gives
                            // -3,600,000.
                            timeMillisecondOffSet = (long) (tzReal.getRawOffset() - tzLocal.getRawOffset());

                            Log.e(TAG, "onResponse: \n  tzLocal: " + tzLocal + "\n  tzReal: " + tzReal);
                            Log.d(TAG, "onResponse: " +
                                    "\n  response: " + response +
                                    "\n  timeMillisecondOffSet: " + timeMillisecondOffSet +
                                    "\n  timeMillisecondOffSet hour: " + (Math.round(timeMillisecondOffSet) + 1000) / 1000 / 60 / 60 +
                                    "\n  timeMillisecondOffSet HH: " + getDateByFormatStatic(Math.abs(timeMillisecondOffSet), "HH"));
                            // If the callback itself throws, it is called a second time with the
                            // fixed zone name.
                            try {
                                onTimeServerResult.onTimeServerResult(timeMillisecondOffSet, tzReal.toString());
                            } catch (Exception ignored) {
                                onTimeServerResult.onTimeServerResult(timeMillisecondOffSet, "Jerusalem");
                            }
                        } catch (ParseException e) {
                            try {
                                onTimeServerResult.onTimeServerResult(-1, tzReal.toString());
                            } catch (Exception ignored) {
                                onTimeServerResult.onTimeServerResult(-1, "Jerusalem");
                            }
                        } catch (JSONException e) {
                            try {
                                onTimeServerResult.onTimeServerResult(-1, tzReal.toString());
                            } catch (Exception ignored) {
                                onTimeServerResult.onTimeServerResult(-1, "Jerusalem");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    onTimeServerResult.onTimeServerResult(-1, tzReal.toString());
                } catch (Exception ignored) {
                    onTimeServerResult.onTimeServerResult(-1, "Jerusalem");
                }
                Log.e(TAG, "onErrorResponse: " + error.getMessage());

            }
        });

        // The request runs asynchronously; this method returns before either listener is called.
        queue.add(stringRequest);


    }

    /**
     * Stores the caller's offset at once so the first texts use it, then asks the server, and only
     * inside the callback sets time_tv, starts the date loop and registers the minute-tick
     * receiver. Until a response or an error arrives, the clock view stays unfilled and no ticks
     * are handled.
     */
    public static void setTimeLoop(final Context context_, final TextView time_tv_, final TextView tvDate, final OnTimeServerResult onTimeServerResult, final long timeMillisecondOffSet_) {

        if (appStartTimestamp == 0) {
            appStartTimestamp = System.currentTimeMillis();
        }
        context = context_;
        date_tv = tvDate;
        timeMillisecondOffSet = timeMillisecondOffSet_;
        date_tv.setText(TimeParse.getNowDateByFormatStatic_hebrew(context));

        getTimeFromServer(context_, new OnTimeServerResult() {
            @Override
            public void onTimeServerResult(long milliseconds, String timeZoneInfo) {
                // fall back to the offset passed in by the caller
                if (milliseconds == -1) {
                    milliseconds = timeMillisecondOffSet_;
                }
                // The caller's callback runs before the static offset is updated, so code inside
                // it that reads timeMillisecondOffSet still sees the earlier value.
                onTimeServerResult.onTimeServerResult(milliseconds, timeZoneInfo);
                timeMillisecondOffSet = milliseconds;

                time_tv = time_tv_;
                // setDateLoop relies on the static context stored at the start of setTimeLoop.
                TimeParse.setDateLoop(context_, tvDate);

                try {
                    time_tv.setText(TimeParse.getNowDateByFormatStatic("HH:mm"));
                } catch (Exception ignored) {
                }
                try {
                    // ACTION_TIME_TICK is sent once a minute and only reaches receivers registered
                    // in code, so this one is registered on context rather than declared in a
                    // manifest.
                    broadcastReceiverTime = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context ctx, Intent intent) {

                            try {
                                if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                                    time_tv.setText(TimeParse.getNowDateByFormatStatic("HH:mm"));
                                }
                                // Each tick also checks the restart time. ACTION_DEVICE_RESTART_TIME
                                // is compared with the offset-corrected "HH:mm", so it must stay in
                                // that exact 24-hour, zero-padded form.
                                if (TimeParse.getNowDateByFormatStatic("HH:mm").equals(ACTION_DEVICE_RESTART_TIME)) {
                                    checkRestartTwoWeeks();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    };
                    context.registerReceiver(broadcastReceiverTime,
                            new IntentFilter(Intent.ACTION_TIME_TICK));
                } catch (Exception ignored) {
                }

            }
        });


    }

    /**
     * The app restarts once more than timeTwoWeeks (1,209,600,000 ms) has passed since the first
     * setTimeLoop call.
     */
    private static void checkRestartTwoWeeks() {
        // Both ends are raw device readings, so the offset would cancel and is not applied here.
        long timeLap = System.currentTimeMillis() - appStartTimestamp;
        if (timeLap > timeTwoWeeks) {
            ExceptionHandler.restart();
        }
    }

    /**
     * Shows the date now and registers a receiver that rewrites it on each ACTION_DATE_CHANGED.
     * The first text is built with the context already stored, so a context must have been set
     * before, as setTimeLoop does.
     */
    public static void setDateLoop(Context context_, TextView date_tv_) {

        date_tv = date_tv_;
        date_tv.setText(TimeParse.getNowDateByFormatStatic_hebrew(context));
        context = context_;
        broadcastReceiverDate = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                try {
                    Log.d(TAG, "initQuickblox  setDateLoop onReceive");
                    if (intent.getAction().compareTo(Intent.ACTION_DATE_CHANGED) == 0) {
                        Log.d(TAG, "initQuickblox  setDateLoop onReceive ACTION_DATE_CHANGED");
                        date_tv.setText(TimeParse.getNowDateByFormatStatic_hebrew(context));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        context.registerReceiver(broadcastReceiverDate,
                new IntentFilter(Intent.ACTION_DATE_CHANGED));

    }

    /**
     * Builds "day-name two-digit-day month-name year" from string resources, joined by single
     * spaces; a Wednesday the 5th of March gives the Wednesday string, "05", the March string and
     * the year. It reads device time, not currentTimeMillisFixed.
     */
    public static String getNowDateByFormatStatic_hebrew(Context context) {
        String dateOut = "";

        // The single-argument constructor takes "iw_IL" as the language; the locale only affects
        // calendar week rules, and the fields come from the default time zone.
        final Locale locale = new Locale("iw_IL");
        Calendar calender = Calendar.getInstance(locale);


        long millisecond = System.currentTimeMillis();
        calender.setTimeInMillis(millisecond);


        int day = calender.get(Calendar.DAY_OF_WEEK);
        int year = calender.get(Calendar.YEAR);
        int day_of_month = calender.get(Calendar.DAY_OF_MONTH);
        int month = calender.get(Calendar.MONTH);


        switch (day) {
            case Calendar.SUNDAY:
                // Current day is Sunday
                dateOut += context.getString(R.string.time_day_1_sunday);

                break;
            case Calendar.MONDAY:
                // Current day is Monday
                dateOut += context.getString(R.string.time_day_2_monday);

                break;
            case Calendar.TUESDAY:
                dateOut += context.getString(R.string.time_day_3_tuesday);


                break;
            case Calendar.WEDNESDAY:
                dateOut += context.getString(R.string.time_day_4_wednesay);


                break;
            case Calendar.THURSDAY:
                dateOut += context.getString(R.string.time_day_5_thursday);


                break;
            case Calendar.FRIDAY:
                dateOut += context.getString(R.string.time_day_6_friday);


                break;
            case Calendar.SATURDAY:
                dateOut += context.getString(R.string.time_day_7_suterday);


                break;
        }
        dateOut += " ";

        // Pads days 1 to 9 to two digits, so 5 becomes "05".
        if (day_of_month < 10) {
            dateOut += "0";
        }
        dateOut += day_of_month;
        dateOut += " ";


        // Calendar.MONTH is 0-based and is matched against the JANUARY to DECEMBER constants
        // directly, so no adjustment is needed.
        switch (month) {
            case Calendar.JANUARY:
                dateOut += context.getString(R.string.time_month_1_jan);
                break;
            case Calendar.FEBRUARY:
                dateOut += context.getString(R.string.time_month_2_feb);

                break;
            case Calendar.MARCH:
                dateOut += context.getString(R.string.time_month_3_mar);

                break;
            case Calendar.APRIL:
                dateOut += context.getString(R.string.time_month_4_april);

                break;
            case Calendar.MAY:
                dateOut += context.getString(R.string.time_month_5_may);

                break;
            case Calendar.JUNE:
                dateOut += context.getString(R.string.time_month_6_june);

                break;
            case Calendar.JULY:
                dateOut += context.getString(R.string.time_month_7_july);
                break;
            case Calendar.AUGUST:
                dateOut += context.getString(R.string.time_month_8_aug);

                break;
            case Calendar.SEPTEMBER:
                dateOut += context.getString(R.string.time_month_9_sep);

                break;
            case Calendar.OCTOBER:
                dateOut += context.getString(R.string.time_month_10_oct);

                break;
            case Calendar.NOVEMBER:
                dateOut += context.getString(R.string.time_month_11_nov);

                break;
            case Calendar.DECEMBER:
                dateOut += context.getString(R.string.time_month_12_dec);

                break;
        }
        dateOut += " ";
        dateOut += year;

        return dateOut;
    }

    /**
     * Only year, month and day are set, so the result keeps the current time of day. If parsing
     * throws or the fields make no valid date, the string is retried as "d-M-yyyy".
     */
    public static long getDateInMillisecond(String date) {
        // Reads the string as year, month, day, the same layout getDateData expects.
        int index1, index2, indexEnd, year, month, day;
        try {
            index1 = date.indexOf("-");
            index2 = date.lastIndexOf("-");
            indexEnd = date.lastIndexOf(" ");
            if (indexEnd == -1) indexEnd = date.length();
            year = Integer.valueOf(date.substring(0, index1));
            month = Integer.valueOf(date.substring(index1 + 1, index2)) - 1;
            day = Integer.valueOf(date.substring(index2 + 1, indexEnd));
            Calendar calender = Calendar.getInstance();
            // Strict mode makes getTimeInMillis throw for out-of-range fields. Example:
            // "27-3-2019" gives year 27, month 2, day 2019; day 2019 is rejected, and the fallback
            // reads it as day 27, month 2, year 2019.
            calender.setLenient(false);
            calender.set(Calendar.YEAR, year);
            calender.set(Calendar.MONTH, month);
            calender.set(Calendar.DAY_OF_MONTH, day);
            Log.d("getAge", "getAge date: " + date + "  year: " + year + " month: " + month + " day: " + day + " getTimeInMillis" + calender.getTimeInMillis());
            return calender.getTimeInMillis();
        } catch (Exception e1) {

            return getDateInMillisecond_hebrew(date);
        }
    }


    /**
     * The fields are read as day, month, year; the 1-based month is turned 0-based for Calendar.
     */
    public static long getDateInMillisecond_hebrew(String date) {

        // There is no try and the Calendar stays lenient: parse errors propagate to the caller,
        // and out-of-range fields roll over, so day 32 of January becomes February 1.
        int index1, index2, indexEnd, year, month, day;
        index1 = date.indexOf("-");
        index2 = date.lastIndexOf("-");
        indexEnd = date.lastIndexOf(" ");
        if (indexEnd == -1) indexEnd = date.length();
        day = Integer.valueOf(date.substring(0, index1));
        month = Integer.valueOf(date.substring(index1 + 1, index2)) - 1;
        year = Integer.valueOf(date.substring(index2 + 1, indexEnd));
        Calendar calender = Calendar.getInstance();
        calender.set(Calendar.YEAR, year);
        calender.set(Calendar.MONTH, month);
        calender.set(Calendar.DAY_OF_MONTH, day);
        return calender.getTimeInMillis();
    }

    /**
     * Turns "yyyy-M-d" into "dd-MM-yyyy", parsing through getDateData for each field; "2019-3-7"
     * gives "07-03-2019". The month is shifted back to 1-based before padding.
     */
    public String getDateString(String date) {
        String day, month;
        if (getDateData(date)[DAY] < 10) {
            day = "0" + getDateData(date)[DAY];
        } else {
            day = String.valueOf(getDateData(date)[DAY]);
        }
        if ((getDateData(date)[MONTH] + 1) < 10) {
            month = "0" + (getDateData(date)[MONTH] + 1);
        } else {
            month = String.valueOf((getDateData(date)[MONTH] + 1));
        }
        return day + "-" + month + "-" + getDateData(date)[YEAR];
    }

    //27-3-2019 00:01:10 -->     2019-3-27
    public String getDateAndTimeStringForServer(String date) {
        // The three dash-separated fields swap places, each goes through Integer.valueOf, which
        // drops zero padding, and the time part is dropped: "07-03-2019 10:00" gives "2019-3-7".
        // Null, empty or unparsable input returns "".
        String s = "";

        try {
            if (date != null && !date.equals("")) {
                int index1, index2, indexEnd;
                index1 = date.indexOf("-");
                index2 = date.lastIndexOf("-");
                indexEnd = date.lastIndexOf(" ");
                if (indexEnd == -1) indexEnd = date.length();

                s = (Integer.valueOf(date.substring(index2 + 1, indexEnd)) + "-" +
                        Integer.valueOf(date.substring(index1 + 1, index2)) + "-" +
                        Integer.valueOf(date.substring(0, index1)));
            }
        } catch (Exception ignore) {

        }
        return s;
    }


    //2019-3-27 00:01:10 -->     27-3-2019 00:01:10
    public String getDateAndTimeStringFromServer(String date) {
        // Swaps the first and last date fields and appends everything from the last space onward,
        // so the time is kept as written; with no space the suffix is empty. Unlike
        // getDateAndTimeStringForServer, bad input throws.
        int index1, index2, indexEnd;
        index1 = date.indexOf("-");
        index2 = date.lastIndexOf("-");
        indexEnd = date.lastIndexOf(" ");
        if (indexEnd == -1) indexEnd = date.length();
        String dateStr = (Integer.valueOf(date.substring(index2 + 1, indexEnd)) + "-" +
                Integer.valueOf(date.substring(index1 + 1, index2)) + "-" +
                Integer.valueOf(date.substring(0, index1)) +
                date.substring(indexEnd, date.length()));
        return dateStr;
    }

    //27-3-2019 00:01:10 -->     00:01
    public String getTimeString(String date) {

        // Removing the first colon and adding 1 back finds the second colon in the original
        // string. For "27-3-2019 00:01:10" end is 15; the result is the zero-padded "00:01" built
        // from getTimeData.
        int end = date.length();
        if (date.replaceFirst(":", "").indexOf(":") != -1) {
            end = date.replaceFirst(":", "").indexOf(":") + 1;
        }
        String hours;
        // Hours and minutes below 10 get a leading zero, so 9 becomes "09".
        if (getTimeData(date)[HOUR] < 10) {
            hours = "0" + getTimeData(date)[HOUR];
        } else {
            hours = String.valueOf(getTimeData(date)[HOUR]);
        }

        String minute;
        if (getTimeData(date)[MINUTE] < 10) {
            minute = "0" + getTimeData(date)[MINUTE];
        } else {
            minute = String.valueOf(getTimeData(date)[MINUTE]);
        }

        String timeStr = hours + ":" + minute;
        Log.d("CommunityWarning", "getTimeString: date = " + date + "  timeStr=" + timeStr);
        return timeStr;
    }

    //27-3-2019 00:01:10 -->     [hour,minte]
    public int[] getTimeData(String date) {

        // The hour runs from the first space, or from the start, up to the first colon; the minute
        // runs from after it up to the last colon, or to the end when there is only one colon. For
        // "27-3-2019 00:01:10": indexStart 9, index1 12, indexEnd 15, so " 00" gives 0 and "01"
        // gives 1. For "14:05", indexEnd becomes 5 and the minute is 5. At least one colon is
        // needed, or the hour substring throws.
        int index1, hour, minute, indexStart, indexEnd, index2;
        indexStart = date.indexOf(" ");
        if (indexStart == -1) indexStart = 0;
        index1 = date.indexOf(":");
        index2 = date.lastIndexOf("-");
        indexEnd = date.lastIndexOf(":");
        if (indexEnd == index1) indexEnd = date.length();
        hour = Integer.valueOf(date.substring(indexStart, index1).replace(":", "").replace(" ", ""));
        try {
            // A minute that does not parse, as in "14:", becomes 0 instead of failing.
            minute = Integer.valueOf(date.substring(index1 + 1, indexEnd));
        } catch (Exception ignore) {
            minute = 0;
        }
        int[] timeData = {hour, minute};
        Log.d("getTimeData", "getTimeData : date=" + date +
                " hour= " + hour + " minute= " + minute + " indexStart=" + indexStart + " index1=" + index1);

        return timeData;
    }

    //2019-3-27 00:01:10 -->     [hour,minte]
    public int[] getTimeDataFromServer(String date) {

        // Same steps as getTimeData; only the space and colons are read, so the order of the date
        // fields before the space makes no difference.
        int index1, hour, minute, indexStart, indexEnd, index2;
        indexStart = date.indexOf(" ");
        if (indexStart == -1) indexStart = 0;
        index1 = date.indexOf(":");
        index2 = date.lastIndexOf("-");
        indexEnd = date.lastIndexOf(":");
        if (indexEnd == index1) indexEnd = date.length();
        hour = Integer.valueOf(date.substring(indexStart, index1).replace(":", "").replace(" ", ""));
        try {
            minute = Integer.valueOf(date.substring(index1 + 1, indexEnd));
        } catch (Exception ignore) {
            minute = 0;
        }
        int[] timeData = {hour, minute};
        Log.d("getTimeData", "getTimeData : date=" + date +
                " hour= " + hour + " minute= " + minute + " indexStart=" + indexStart + " index1=" + index1);

        return timeData;
    }

    /**
     * "dd-MM-yyyy HH:mm:ss" of device time; the offset from currentTimeMillisFixed is not applied.
     */
    public static String getNowDate() {
        return getDateFull(System.currentTimeMillis());
    }

    public String getNowDateShort() {
        return getDate(System.currentTimeMillis());
    }

    /**
     * Only year, month and day come from the picker, so the current time of day is kept;
     * DatePicker months are 0-based like Calendar's.
     */
    public static String getDateFromDatePickerByFormat(DatePicker datePicker, String dateFormat) {
        Calendar this_calendar = Calendar.getInstance();

        this_calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return getDateByFormatStatic(this_calendar.getTimeInMillis(), dateFormat);
    }


    /**
     * A missing date picker means today, and a missing time picker means one hour after now. At
     * 23:40 the hour becomes 24, which the lenient Calendar rolls to 00:40 the next day. Seconds
     * and milliseconds keep their current values.
     */
    public long getEndDateAndTimeMilliSecond(DatePicker datePicker, TimePicker timePicker) {
        Calendar this_calendar = Calendar.getInstance();
        if (datePicker != null) {
            this_calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        } else {
            this_calendar.setTimeInMillis(System.currentTimeMillis());

        }
        if (timePicker != null) {
            this_calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());//Current hour of the day.

            this_calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());//Current minute within the hour.
        } else {
            this_calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(getDateByFormat(System.currentTimeMillis(), "HH")) + 1);//Current hour of the day.

            this_calendar.set(Calendar.MINUTE, Integer.valueOf(getDateByFormat(System.currentTimeMillis(), "mm")));//Current minute within the hour.
        }

        return this_calendar.getTimeInMillis();
    }

    /**
     * Formats in the device time zone and default locale, with no offset.
     */
    public String getDateByFormat(long milliSeconds, String dateFormat) {

        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);


        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Parses the date with getDateInMillisecond and reads one numeric field: "2019-3-27" with
     * "yyyy" gives 2019. The format must yield digits only, or Integer.valueOf throws.
     */
    public int getDateByFormat(String totime, String dateFormat) {

        return Integer.valueOf(getDateByFormat(getDateInMillisecond(totime), dateFormat));


    }


    /**
     * Shifts now by timeMillisecondOffSet before formatting in the device zone, which shows the
     * wall time of the server zone. Example: device at raw +1h, server at +2h, offset 3,600,000,
     * so device 10:00 shows as "11:00". The clock text and every part-of-day check go through
     * this.
     */
    public static String getNowDateByFormatStatic(String dateFormat) {

        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);


        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeMillisFixed());

        Log.d(TAG, "onResponse: getNowDateByFormatStatic" +
                "\n  time: " + formatter.format(calendar.getTime()) +
                "\n  timeMillisecondOffSet: " + timeMillisecondOffSet +
                "\n  getTimeZone: " + calendar.getTimeZone());
        return formatter.format(calendar.getTime());
    }

    public static Date getNowDateFormat() {
        return Calendar.getInstance().getTime();
    }

    public static Date getNowDateTime() {

        return Calendar.getInstance().getTime();
    }

    /**
     * Not a true epoch time: the added offset makes device-zone formatting show the server zone's
     * clock.
     */
    public static long currentTimeMillisFixed() {
        return System.currentTimeMillis() + timeMillisecondOffSet;
    }


    /**
     * Same as getDateByFormat but static; no offset is applied, so callers pass
     * currentTimeMillisFixed themselves when they want it.
     */
    public static String getDateByFormatStatic(long milliSeconds, String dateFormat) {

        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);


        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }


    /**
     * Device time zone with no offset; the same layout as the date part of getDateFull.
     */
    public static String getDate(long milliSeconds) {
        String dateFormat = "dd-MM-yyyy";
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);


        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    public static String getDateFull(long milliSeconds) {
        String dateFormat = "dd-MM-yyyy HH:mm:ss";
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);


        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Formats a second count as minutes and seconds: 125 gives "02:05". Minutes are not wrapped
     * into hours, so 3600 gives "60:00".
     */
    public static String getTimeFromSecond(int seconds) {
        String time = "";
        if (seconds / 60 < 10) {
            time += "0" + seconds / 60;
        } else {
            time += seconds / 60;
        }
        time += ":";
        if (seconds % 60 < 10) {
            time += "0" + seconds % 60;
        } else {
            time += seconds % 60;
        }
        return time;
    }


}
