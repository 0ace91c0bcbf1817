/*
 * Event settings extended with notification options: a days-before text, a day-of flag and two
 * flags recording whether each notification was sent. One constructor loads every field from a
 * widget's SharedPreferences with a fallback per key. The other takes values from the setup form.
 * The key names match those EventMonitorHelper.saveSettings writes, so a saved object loads back
 * with the same values.
 */
package ca.brarito.eventmonitorandroidlib;

import android.content.SharedPreferences;

public class EventMonitorData extends EventData {

	/**
	 * Key names shared with EventMonitorHelper.saveSettings; renaming one leaves values already
	 * stored under the old name unread.
	 */
	public static final String NOTIFICATION_DAYS_BEFORE = "Notification Days Before";
	public static final String NOTIFICATION_DAY_OF = "Notification Day Of";
	public static final String NOTIFICATION_DAYS_BEFORE_SENT = "Notification Days Before Sent";
	public static final String NOTIFICATION_DAY_OF_SENT = "Notification Day Of Sent";

	/**
	 * Kept as raw text as entered; getNotificationDaysBeforeInteger turns it into a number on
	 * demand.
	 */
	private String notificationDaysBefore;
	private boolean notificationDayOf;
	private boolean notificationDaysBeforeSent;
	private boolean notificationDayOfSent;

	/**
	 * Any key absent from the store takes the fallback shown. An empty store therefore yields an
	 * empty description, display of day, hour and minute only, default colours and transparency 5.
	 */
	public EventMonitorData(SharedPreferences settings) {
		super();
		setEventDesc(settings.getString("Desc", ""));
		setEventDateYear(settings.getInt("Year", 2000));
		setEventDateMonth(settings.getInt("Month", 0));
		setEventDateDay(settings.getInt("Day", 1));
		setEventTimeHour(settings.getInt("Hour", 12));
		setEventTimeMinute(settings.getInt("Minute", 0));
		setDisplayMonth(settings.getBoolean("Display Month", false));
		setDisplayWeek(settings.getBoolean("Display Week", false));
		setDisplayDay(settings.getBoolean("Display Day", true));
		setDisplayHour(settings.getBoolean("Display Hour", true));
		setDisplayMinute(settings.getBoolean("Display Minute", true));
		setDescriptionColorCode(settings.getInt("Description Color Code", EventData.getDefaultDescColorCode()));
		setLabelColorCode(settings.getInt("Label Color Code", EventData.getDefaultLabelColorCode()));
		setDataColorCode(settings.getInt("Data Color Code", EventData.getDefaultDataColorCode()));
		setBackgroundColorCode(settings.getInt("Background Color Code", EventData.getDefaultBackgroundColorCode()));
		setTransparency(settings.getInt("Transparency", 5));
		notificationDaysBefore = settings.getString(NOTIFICATION_DAYS_BEFORE, "");
		notificationDayOf = settings.getBoolean(NOTIFICATION_DAY_OF, false);
		// Both sent flags fall back to true when absent, so a store lacking them reads as if both
		// notifications had already gone out.
		notificationDaysBeforeSent = settings.getBoolean(NOTIFICATION_DAYS_BEFORE_SENT, true);
		notificationDayOfSent = settings.getBoolean(NOTIFICATION_DAY_OF_SENT, true);
	}

	/**
	 * The two sent flags are not set here and keep Java's default of false. The date and time
	 * strings are handed to the parent's setDate and setTime.
	 */
	public EventMonitorData(String eventDesc, String eventDate, String eventTime, boolean displayMonth, boolean displayWeek,
			boolean displayDay, boolean displayHour, boolean displayMinute, int descriptionColorCode, int labelColorCode,
			int dataColorCode, int backgroundColorCode, long transparency, String notificationDaysBefore, boolean notificationDayOf) {
		super();
		setEventDesc(eventDesc);
		setDate(eventDate);
		setTime(eventTime);
		setDisplayMonth(displayMonth);
		setDisplayWeek(displayWeek);
		setDisplayDay(displayDay);
		setDisplayHour(displayHour);
		setDisplayMinute(displayMinute);
		setDescriptionColorCode(descriptionColorCode);
		setLabelColorCode(labelColorCode);
		setDataColorCode(dataColorCode);
		setBackgroundColorCode(backgroundColorCode);
		// Transparency arrives as a long and is narrowed to int, so a value outside int range
		// would wrap.
		setTransparency((int) transparency);
		this.notificationDaysBefore = notificationDaysBefore;
		this.notificationDayOf = notificationDayOf;
	}

	public String getNotificationDaysBefore() {
		return notificationDaysBefore;
	}

	/**
	 * Returns null when the text is null, empty or not a plain decimal integer: "3" gives 3, while
	 * "" and " 3" give null. Integer.parseInt rejects surrounding spaces and throws
	 * NumberFormatException for null as well.
	 */
	public Integer getNotificationDaysBeforeInteger() {
		Integer result = null;
		try {
			result = Integer.parseInt(notificationDaysBefore);
		} catch (NumberFormatException e) {
		}
		return result;
	}

	public void setNotificationDaysBefore(String notificationDaysBefore) {
		this.notificationDaysBefore = notificationDaysBefore;
	}

	public boolean isNotificationDayOf() {
		return notificationDayOf;
	}

	public void setNotificationDayOf(boolean notificationDayOf) {
		this.notificationDayOf = notificationDayOf;
	}

	public boolean isNotificationDaysBeforeSent() {
		return notificationDaysBeforeSent;
	}

	public void setNotificationDaysBeforeSent(boolean notificationDaysBeforeSent) {
		this.notificationDaysBeforeSent = notificationDaysBeforeSent;
	}

	public boolean isNotificationDayOfSent() {
		return notificationDayOfSent;
	}

	public void setNotificationDayOfSent(boolean notificationDayOfSent) {
		this.notificationDayOfSent = notificationDayOfSent;
	}

}
