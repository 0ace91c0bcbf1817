/*
 * Static helpers for countdown widgets: a breakdown of the time left until an event into months,
 * weeks, days, hours and minutes, a whole-day count, month stepping that keeps the day of month, a
 * plain-text share chooser, and storage of per-widget settings. Settings live in a
 * SharedPreferences file named after the widget id and are cached in a static map. saveSettings
 * writes the file and refreshes the cache; retrieveSettings reads the cache first and falls back
 * to the file only on a miss.
 */
package ca.brarito.eventmonitorandroidlib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public abstract class EventMonitorHelper {
	/**
	 * Cache keyed by widget id and shared by every caller in the process; here entries are only
	 * added or replaced, never removed.
	 */
	static HashMap<Integer, EventMonitorData> eventMonitorDatas = new HashMap<Integer, EventMonitorData>();

	/**
	 * Steps a copy of the current time toward the event one unit at a time, largest shown unit
	 * first, backing off once after each overshoot so every counted unit fits before the event.
	 * Hidden larger units fold into the next unit counted, a partial minute rounds up, and the
	 * carry block regroups units. Example with day, hour and minute shown: now 10:00:30 and event
	 * 13:20:00 give 3 hours (ending at 13:00:30) and 20 minutes. An event not after now gives all
	 * zeros; null gives a default CounterData.
	 */
	public static CounterData getCounterData(EventMonitorData eventMonitorData) {
		CounterData retVal;
		if (eventMonitorData == null) {
			retVal = new CounterData();
		} else {
			Calendar now = Calendar.getInstance();
			Calendar eventCal = Calendar.getInstance();
			eventCal.setTime(eventMonitorData.getDate());
			int months = 0;
			int weeks = 0;
			int days = 0;
			int hours = 0;
			int minutes = 0;
			boolean isLastDayOfMonth = isLastDayOfMonth(eventMonitorData.getDate());
			// Today's day of month, used by addMonth and removeMonth to return to this day after
			// passing through a shorter month.
			int basedDayOfMonth = now.get(Calendar.DAY_OF_MONTH);

			if (now.compareTo(eventCal) < 0) {
				if (eventMonitorData.isDisplayMonth()) {
					while (now.compareTo(eventCal) < 0) {
						addMonth(now, isLastDayOfMonth, basedDayOfMonth);
						++months;
					}
					// The loop ends once a month step reaches or passes the event, so one step is
					// undone to keep only whole months.
					removeMonth(now, isLastDayOfMonth, basedDayOfMonth);
					--months;
				}
				if (eventMonitorData.isDisplayWeek()) {
					while (now.compareTo(eventCal) < 0) {
						now.add(Calendar.WEEK_OF_YEAR, 1);
						weeks += 1;
					}
					now.add(Calendar.WEEK_OF_YEAR, -1);
					weeks -= 1;

				}

				// Days are always counted, even when hidden, because the hour count starts from
				// them when days are not shown.
				while (now.compareTo(eventCal) < 0) {
					now.add(Calendar.DAY_OF_MONTH, 1);
					days += 1;
				}
				now.add(Calendar.DAY_OF_MONTH, -1);
				days -= 1;

				// With days hidden, the whole days just counted become hours, e.g. 2 days gives 48
				// before the hour loop adds the rest.
				if (!eventMonitorData.isDisplayDay()) {
					hours = days * 24;
				}

				while (now.compareTo(eventCal) < 0) {
					now.add(Calendar.HOUR_OF_DAY, 1);
					hours += 1;
				}
				now.add(Calendar.HOUR_OF_DAY, -1);
				hours -= 1;

				if (eventMonitorData.isDisplayMinute() && !eventMonitorData.isDisplayHour()) {
					minutes = hours * 60;
				}

				// No step back follows this loop, so a partial minute counts as a whole one.
				if (eventMonitorData.isDisplayMinute()) {
					while (now.compareTo(eventCal) < 0) {
						now.add(Calendar.MINUTE, 1);
						minutes += 1;
					}
				}

				// Carries minutes into hours, then hours into days and days into weeks, each only
				// when the receiving unit is shown. For example, 23 hours and 60 minutes become 1
				// day, 0 hours and 0 minutes when days are shown.
				if (minutes >= 60 && eventMonitorData.isDisplayHour()) {
					int additionalHours = minutes / 60;
					minutes = minutes - (additionalHours * 60);
					hours += additionalHours;

					if (hours >= 24 && eventMonitorData.isDisplayDay()) {
						int additionalDays = hours / 24;
						hours = hours - (additionalDays * 24);
						days += additionalDays;
					}

					if (days >= 7 && eventMonitorData.isDisplayWeek()) {
						int additionalWeeks = days / 7;
						days = days - (additionalWeeks * 7);
						weeks += additionalWeeks;
					}
				} else {
					// With hours hidden, minutes go straight to days when those are shown,
					// otherwise straight to weeks; e.g. 1500 minutes become 1 day and 60 minutes.
					if (minutes >= 24 * 60 && eventMonitorData.isDisplayDay()) {
						int additionalDays = minutes / 60 / 24;
						minutes = minutes - (additionalDays * 60 * 24);
						days += additionalDays;

						if (days >= 7 && eventMonitorData.isDisplayWeek()) {
							int additionalWeeks = days / 7;
							days = days - (additionalWeeks * 7);
							weeks += additionalWeeks;
						}
					} else {
						if (minutes >= 24 * 60 * 7 && eventMonitorData.isDisplayWeek()) {
							int additionalWeeks = minutes / 60 / 24 / 7;
							minutes = minutes - (additionalWeeks * 60 * 24 * 7);
							weeks += additionalWeeks;
						}
					}
				}

				// Hidden units are zeroed only after the carry above has read them.
				if (!eventMonitorData.isDisplayDay()) {
					days = 0;
				}

				if (!eventMonitorData.isDisplayHour()) {
					hours = 0;
				}

				if (!eventMonitorData.isDisplayMinute()) {
					minutes = 0;
				}
			}

			retVal = new CounterData(months, weeks, days, hours, minutes);
		}
		return retVal;
	}

	/**
	 * Counts whole days before the event by the same step-past-then-back method; returns 0 for
	 * null data or an event not after now. Because the loop stops on reaching the event, an event
	 * exactly two days away yields 1, while two days and an hour yields 2.
	 */
	public static int getNumberOfDaysOnly(EventMonitorData eventMonitorData) {
		int retVal;
		if (eventMonitorData == null) {
			retVal = 0;
		} else {
			Calendar now = Calendar.getInstance();
			Calendar eventCal = Calendar.getInstance();
			eventCal.setTime(eventMonitorData.getDate());
			retVal = 0;

			if (now.compareTo(eventCal) < 0) {

				while (now.compareTo(eventCal) < 0) {
					now.add(Calendar.DAY_OF_MONTH, 1);
					retVal += 1;
				}
				now.add(Calendar.DAY_OF_MONTH, -1);
				retVal -= 1;
			}
		}
		return retVal;
	}

	/**
	 * Checks whether the next day is the 1st, so 28 February in a non-leap year gives true; uses
	 * the default time zone.
	 */
	public static boolean isLastDayOfMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);

		c.add(Calendar.DAY_OF_MONTH, 1);
		boolean isLast = c.get(Calendar.DAY_OF_MONTH) == 1;
		c.add(Calendar.DAY_OF_MONTH, -1);

		return isLast;
	}

	/**
	 * Moves c one month forward in place and returns it. With isLastDayOfMonth set, stepping to
	 * the next day first makes the month change land on the last day of the following month: 31
	 * January becomes 1 February, then 1 March, then 28 or 29 February. The day is then pushed up
	 * to basedDayOfMonth unless the month ends first, so with a base of 30, 28 February becomes 28
	 * March, then 30 March.
	 */
	public static Calendar addMonth(Calendar c, boolean isLastDayOfMonth, int basedDayOfMonth) {
		if (isLastDayOfMonth) {
			c.add(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, 1);
			c.add(Calendar.DAY_OF_MONTH, -1);
		} else {
			c.add(Calendar.MONTH, 1);
		}

		while (c.get(Calendar.DAY_OF_MONTH) < basedDayOfMonth && !EventMonitorHelper.isLastDayOfMonth(c.getTime())) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c;
	}

	/**
	 * Mirror of addMonth one month back, with the same end-of-month handling and the same forward
	 * push toward basedDayOfMonth.
	 */
	public static Calendar removeMonth(Calendar c, boolean isLastDayOfMonth, int basedDayOfMonth) {
		if (isLastDayOfMonth) {
			c.add(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			c.add(Calendar.DAY_OF_MONTH, -1);
		} else {
			c.add(Calendar.MONTH, -1);
		}
		while (c.get(Calendar.DAY_OF_MONTH) < basedDayOfMonth && !isLastDayOfMonth(c.getTime())) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c;
	}

	/**
	 * Opens the system chooser for a plain-text send, with the app name as subject.
	 */
	public static void share(Context context, String text) {
		Intent sendIntent = new Intent();
		sendIntent.setType("text/plain");
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(sendIntent, "Share with..."));
	}

	/**
	 * Writes every field under the keys EventMonitorData reads back; commit writes synchronously.
	 * The same object is then cached, so later retrieveSettings calls return it without rereading
	 * the file.
	 */
	public static void saveSettings(Context context, EventMonitorData eventMonitorData, int appWidgetId) throws Exception {
		SharedPreferences settings = context.getSharedPreferences(String.valueOf(appWidgetId), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("Desc", eventMonitorData.getEventDesc());
		editor.putInt("Year", eventMonitorData.getEventDateYear());
		editor.putInt("Month", eventMonitorData.getEventDateMonth());
		editor.putInt("Day", eventMonitorData.getEventDateDay());
		editor.putInt("Hour", eventMonitorData.getEventTimeHour());
		editor.putInt("Minute", eventMonitorData.getEventTimeMinute());
		editor.putBoolean("Display Month", eventMonitorData.isDisplayMonth());
		editor.putBoolean("Display Week", eventMonitorData.isDisplayWeek());
		editor.putBoolean("Display Day", eventMonitorData.isDisplayDay());
		editor.putBoolean("Display Hour", eventMonitorData.isDisplayHour());
		editor.putBoolean("Display Minute", eventMonitorData.isDisplayMinute());
		editor.putInt("Description Color Code", eventMonitorData.getDescriptionColorCode());
		editor.putInt("Label Color Code", eventMonitorData.getLabelColorCode());
		editor.putInt("Data Color Code", eventMonitorData.getDataColorCode());
		editor.putInt("Background Color Code", eventMonitorData.getBackgroundColorCode());
		editor.putInt("Transparency", eventMonitorData.getTransparency());
		editor.putString(EventMonitorData.NOTIFICATION_DAYS_BEFORE, eventMonitorData.getNotificationDaysBefore());
		editor.putBoolean(EventMonitorData.NOTIFICATION_DAY_OF, eventMonitorData.isNotificationDayOf());
		editor.putBoolean(EventMonitorData.NOTIFICATION_DAYS_BEFORE_SENT, eventMonitorData.isNotificationDaysBeforeSent());
		editor.putBoolean(EventMonitorData.NOTIFICATION_DAY_OF_SENT, eventMonitorData.isNotificationDayOfSent());
		editor.commit();

		eventMonitorDatas.put(appWidgetId, eventMonitorData);
	}

	/**
	 * An empty file yields null and nothing is cached, so the next call checks the file again. The
	 * object returned is the cached instance, so changes a caller makes to it are seen by later
	 * calls.
	 */
	public static EventMonitorData retrieveSettings(Context context, int appWidgetId) throws Exception {
		if (eventMonitorDatas.get(appWidgetId) == null) {
			SharedPreferences settings = context.getSharedPreferences(String.valueOf(appWidgetId), Context.MODE_PRIVATE);

			if (settings.getAll().isEmpty()) {
				return null;
			}

			eventMonitorDatas.put(appWidgetId, new EventMonitorData(settings));
		}
		return eventMonitorDatas.get(appWidgetId);
	}
}
