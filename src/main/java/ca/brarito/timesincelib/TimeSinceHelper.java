/*
 * Computes how much calendar time has passed since a widget's event and when its next periodic
 * reminder falls, and keeps per-widget settings both in SharedPreferences and in a static
 * in-memory map. getCounterData and getNextNotificationDate both walk a Calendar forward from the
 * event date one unit at a time. Month steps go through addMonth and removeMonth so that they keep
 * the event's day of month or its end-of-month position. saveSettings writes the preferences file
 * and the map together. retrieveSettings reads the map first and falls back to the preferences
 * file only on a miss.
 */
package ca.brarito.timesincelib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class TimeSinceHelper {

    /**
     * Cache of settings keyed by widget id, shared by saveSettings and retrieveSettings for the
     * life of the process. Once an entry is present, retrieveSettings returns that same instance
     * without rereading preferences, so changes made to it are seen by later reads.
     */
    static HashMap<Integer, TimeSinceData> timeSinceDatas = new HashMap<Integer, TimeSinceData>();

    /**
     * Get the count of time elapsed between the event date and the current date
     *
     * @param timeSinceData
     * @return CounterData
     */
    public static TimeSinceCounterData getCounterData(TimeSinceData timeSinceData) {

        TimeSinceCounterData timeSinceCounterData;

        // A null settings object yields a default counter instead of failing, so retrieveSettings'
        // result can be passed straight in.
        if (timeSinceData == null) {
            timeSinceCounterData = new TimeSinceCounterData();
        } else {

            Calendar eventDate = Calendar.getInstance();
            eventDate.setTime(timeSinceData.getDate());

            Calendar currentDate = Calendar.getInstance();

            int years = 0;
            int months = 0;
            int weeks = 0;
            int days = 0;
            int hours = 0;
            int minutes = 0;

            // Both values are captured from the original event date before any stepping, so every
            // month step below aims for the event's own day or its month end rather than drifting
            // after a short month.
            boolean isLastDayOfMonth = isLastDayOfMonth(timeSinceData.getDate());
            int dayOfMonth = eventDate.get(Calendar.DAY_OF_MONTH);

            // Only a past event is counted; an event at or after now leaves every unit at zero.
            if (eventDate.compareTo(currentDate) < 0) {
                // Each enabled unit is peeled off greedily: step forward until the date reaches or
                // passes now, then undo the last step so the remainder stays below now for the
                // next, smaller unit. A hidden unit is absorbed by the next one that runs.
                // Example: event 15 Mar 2020 10:00:00, now 20 May 2023 12:30:20, weeks off: years
                // reach 15 Mar 2024, back one gives 3; months reach 15 Jun, back to 15 May gives
                // 2; then days 5, hours 2, minutes 30.
                if (timeSinceData.isDisplayYear()) {
                    while (eventDate.compareTo(currentDate) < 0) {
                        eventDate.add(Calendar.YEAR, 1);
                        years++;
                    }
                    eventDate.add(Calendar.YEAR, -1);
                    years--;
                }

                if (timeSinceData.isDisplayMonth()) {
                    while (eventDate.compareTo(currentDate) < 0) {
                        addMonth(eventDate, isLastDayOfMonth, dayOfMonth);
                        months++;
                    }
                    removeMonth(eventDate, isLastDayOfMonth, dayOfMonth);
                    months--;
                }

                if (timeSinceData.isDisplayWeek()) {
                    while (eventDate.compareTo(currentDate) < 0) {
                        eventDate.add(Calendar.WEEK_OF_YEAR, 1);
                        weeks++;
                    }
                    eventDate.add(Calendar.WEEK_OF_YEAR, -1);
                    weeks--;
                }

                // Days always run, even when hidden, so the hour loop below only sees the part of
                // a day left over.
                while (eventDate.compareTo(currentDate) < 0) {
                    eventDate.add(Calendar.DATE, 1);
                    days++;
                }
                eventDate.add(Calendar.DATE, -1);
                days--;

                // When days are hidden, their whole count is folded into hours at 24 per day
                // before the leftover hours are added; 5 days and 2 hours shows as 122 hours.
                if (!timeSinceData.isDisplayDay()) {
                    hours = days * 24;
                }

                while (eventDate.compareTo(currentDate) < 0) {
                    eventDate.add(Calendar.HOUR_OF_DAY, 1);
                    hours++;
                }
                eventDate.add(Calendar.HOUR_OF_DAY, -1);
                hours--;

                // Hidden hours likewise fold into minutes at 60 each when minutes are shown, so 2
                // hours and 30 minutes becomes 150 minutes.
                if (timeSinceData.isDisplayMinute() && !timeSinceData.isDisplayHour()) {
                    minutes = hours * 60;
                }

                if (timeSinceData.isDisplayMinute()) {
                    while (eventDate.compareTo(currentDate) < 0) {
                        eventDate.add(Calendar.MINUTE, 1);
                        minutes++;
                    }
                    // Only the count is undone here; the calendar is not stepped back because
                    // nothing reads it afterwards.
                    minutes--;
                }

                // Hidden units are zeroed only now, after their time has been carried into smaller
                // units.
                if (!timeSinceData.isDisplayDay()) {
                    days = 0;
                }

                if (!timeSinceData.isDisplayHour()) {
                    hours = 0;
                }

                if (!timeSinceData.isDisplayMinute()) {
                    minutes = 0;
                }
            }

            timeSinceCounterData = new TimeSinceCounterData(years, months, weeks, days, hours, minutes);
        }

        return timeSinceCounterData;
    }

    /**
     * Walks forward from the event date in steps of the chosen period until the result is strictly
     * after the date the last notification was sent, so a sent date landing exactly on a step
     * moves on to the following one. Example, weekly: event 10 Jan 09:00 and sent 1 Feb 12:00 give
     * 17, 24 and 31 Jan, then 7 Feb 09:00. Any period other than the four handled ones returns
     * null.
     */
    public static Calendar getNextNotificationDate(TimeSinceData timeSinceData) {

        Calendar dateNotificationSentDate = Calendar.getInstance();
        dateNotificationSentDate.setTime(timeSinceData.getDateNotificationSentDate());

        Calendar nextNotificationDate = Calendar.getInstance();
        nextNotificationDate.setTime(timeSinceData.getDate());

        boolean isLastDayOfMonth = isLastDayOfMonth(timeSinceData.getDate());
        int dayOfMonth = nextNotificationDate.get(Calendar.DAY_OF_MONTH);
        int periodicNotification = timeSinceData.getPeriodicNotification();

        switch (periodicNotification) {
            case TimeSinceData.DAILY:
                while (nextNotificationDate.compareTo(dateNotificationSentDate) <= 0) {
                    nextNotificationDate.add(Calendar.DATE, 1);
                }
                break;
            case TimeSinceData.WEEKLY:
                while (nextNotificationDate.compareTo(dateNotificationSentDate) <= 0) {
                    nextNotificationDate.add(Calendar.WEEK_OF_YEAR, 1);
                }
                break;
            case TimeSinceData.MONTHLY:
                while (nextNotificationDate.compareTo(dateNotificationSentDate) <= 0) {
                    addMonth(nextNotificationDate, isLastDayOfMonth, dayOfMonth);
                }
                break;
            case TimeSinceData.YEARLY:
                while (nextNotificationDate.compareTo(dateNotificationSentDate) <= 0) {
                    nextNotificationDate.add(Calendar.YEAR, 1);
                }
                break;
            default:
                nextNotificationDate = null;
        }

        return nextNotificationDate;
    }

    /**
     * Checks whether the date is the final day of its month by moving one day ahead and testing
     * for the 1st: 28 Feb 2023 gives true, while 28 Feb 2024 gives false because 29 Feb follows.
     */
    public static boolean isLastDayOfMonth(Date date) {

        Calendar c = Calendar.getInstance();
        c.setTime(date);

        c.add(Calendar.DATE, 1);
        boolean isLastDayOfMonth = c.get(Calendar.DAY_OF_MONTH) == 1;
        c.add(Calendar.DATE, -1);

        return isLastDayOfMonth;
    }

    /**
     * Moves c forward one month in place and returns the same object. For an event on a month's
     * last day, it jumps to the 1st, adds a month and steps back, landing on the next month's last
     * day: 31 Jan becomes 28 or 29 Feb, and 30 Apr becomes 31 May. Otherwise Calendar clamps a day
     * that is too large, and the loop walks forward to the event's day or the month's end, so an
     * event on the 30th clamped to 28 Feb returns to 30 Mar on the next step.
     */
    public static Calendar addMonth(Calendar c, boolean isLastDayOfMonth, int dayOfMonth) {

        if (isLastDayOfMonth) {
            c.add(Calendar.DATE, 1);
            c.add(Calendar.MONTH, 1);
            c.add(Calendar.DATE, -1);
        } else {
            c.add(Calendar.MONTH, 1);
        }

        while (c.get(Calendar.DAY_OF_MONTH) < dayOfMonth && !isLastDayOfMonth(c.getTime())) {
            c.add(Calendar.DATE, 1);
        }

        return c;
    }

    /**
     * Mirror of addMonth for one month back, used to undo the overshooting step in getCounterData.
     * The last-day branch goes from the 1st of the following month back a month and then back a
     * day, and the same forward-fill loop restores a clamped day.
     */
    public static Calendar removeMonth(Calendar c, boolean isLastDayOfMonth, int dayOfMonth) {

        if (isLastDayOfMonth) {
            c.add(Calendar.DATE, 1);
            c.add(Calendar.MONTH, -1);
            c.add(Calendar.DATE, -1);
        } else {
            c.add(Calendar.MONTH, -1);
        }

        while (c.get(Calendar.DAY_OF_MONTH) < dayOfMonth && !isLastDayOfMonth(c.getTime())) {
            c.add(Calendar.DATE, 1);
        }

        return c;
    }

    /**
     * Share a text message
     *
     * @param context
     * @param text
     */
    public static void share(Context context, String text) {

        // The send intent is wrapped in a chooser so the user picks the receiving app, with the
        // app name as subject.
        Intent sendIntent = new Intent();
        sendIntent.setType("text/plain");
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(sendIntent, "Share with..."));
    }

    /**
     * Save user time since data
     *
     * @param context
     * @param timeSinceData
     * @param appWidgetId
     * @throws Exception
     */
    public static void saveSettings(Context context, TimeSinceData timeSinceData, int appWidgetId) throws Exception {
        // Save settings in sharedPreferences
        SharedPreferences settings = context.getSharedPreferences(String.valueOf(appWidgetId), Context.MODE_PRIVATE);
        // Each widget has its own preferences file named after its id, so widgets never share
        // keys.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Desc", timeSinceData.getEventDesc());
        editor.putInt("Year", timeSinceData.getEventDateYear());
        editor.putInt("Month", timeSinceData.getEventDateMonth());
        editor.putInt("Day", timeSinceData.getEventDateDay());
        editor.putInt("Hour", timeSinceData.getEventTimeHour());
        editor.putInt("Minute", timeSinceData.getEventTimeMinute());
        editor.putBoolean("Display Year", timeSinceData.isDisplayYear());
        editor.putBoolean("Display Month", timeSinceData.isDisplayMonth());
        editor.putBoolean("Display Week", timeSinceData.isDisplayWeek());
        editor.putBoolean("Display Day", timeSinceData.isDisplayDay());
        editor.putBoolean("Display Hour", timeSinceData.isDisplayHour());
        editor.putBoolean("Display Minute", timeSinceData.isDisplayMinute());
        editor.putInt("Description Color Code", timeSinceData.getDescriptionColorCode());
        editor.putInt("Label Color Code", timeSinceData.getLabelColorCode());
        editor.putInt("Data Color Code", timeSinceData.getDataColorCode());
        editor.putInt("Background Color Code", timeSinceData.getBackgroundColorCode());
        editor.putInt("Transparency", timeSinceData.getTransparency());
        editor.putInt("Periodic Notification", timeSinceData.getPeriodicNotification());
        editor.putString("Date Notification Sent", timeSinceData.getDateNotificationSent());
        editor.putString("Next Notification Date", timeSinceData.getNextNotificationDateString());

        // commit writes synchronously, so the values are stored before the map is updated and
        // before this method returns.
        editor.commit();

        // save in HashMap
        TimeSinceHelper.timeSinceDatas.put(appWidgetId, timeSinceData);
    }

    /**
     * Load user time since data
     *
     * @param context
     * @param appWidgetId
     * @return TimeSinceData
     * @throws Exception
     */
    public static TimeSinceData retrieveSettings(Context context, int appWidgetId) throws Exception {

        // if no data linked with appWidgetId in the HashMap then retrieve it from sharedPreferences
        if (TimeSinceHelper.timeSinceDatas.get(appWidgetId) == null) {
            // On a cache miss, the widget's preferences file is read; an empty file means nothing
            // was ever saved for this id.
            SharedPreferences settings = context.getSharedPreferences(String.valueOf(appWidgetId), Context.MODE_PRIVATE);
            Map<String, ?> map = settings.getAll();

            if (!map.isEmpty()) {
                TimeSinceData timeSinceData = new TimeSinceData(settings);
                // save in HashMap
                TimeSinceHelper.timeSinceDatas.put(appWidgetId, timeSinceData);
            } else {
                // No saved settings gives null, which getCounterData and updateTimeSinceWidget
                // both accept as an unconfigured widget.
                return null;
            }
        }

        return TimeSinceHelper.timeSinceDatas.get(appWidgetId);
    }
}
