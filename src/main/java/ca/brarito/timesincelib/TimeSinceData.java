/*
 * Holds one widget's settings: the inherited event fields plus a year display flag, a periodic
 * notification choice and two timestamp strings. One constructor loads from SharedPreferences with
 * defaults, and the other takes the configuration form's values. The timestamps are written from a
 * Calendar as fixed-width text and parsed back with Timestamp.valueOf into java.sql.Date. Any
 * unparsable or empty string gives null.
 */
package ca.brarito.timesincelib;

import android.content.SharedPreferences;

import ca.brarito.eventmonitorandroidlib.EventData;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;

public class TimeSinceData extends EventData {
	
	/**
	 * Keys for the fields this class adds; the inherited fields use literal keys in the first
	 * constructor.
	 */
	public static final String DISPLAY_YEAR = "Display Year";
	public static final String PERIODIC_NOTIFICATION = "Periodic Notification";
	public static final String DATE_NOTIFICATION_SENT = "Date Notification Sent";
	public static final String NEXT_NOTIFICATION_DATE = "Next Notification Date";
	
	/**
	 * Ordered from finest to coarsest period; NotificationActivity compares them with <=, so the
	 * numbers must keep this order.
	 */
	public static final int NONE = 0;
	public static final int DAILY = 1;
	public static final int WEEKLY = 2;
	public static final int MONTHLY = 3;
	public static final int YEARLY = 4;
	
	private boolean displayYear;
	private int periodicNotification;
	/**
	 * Kept as text in yyyy-MM-dd HH:mm:00 form; an empty string means no value.
	 */
	private String dateNotificationSent;
	private String nextNotificationDate;

	/**
	 * Missing keys fall back to defaults: day, hour and minute shown, year, month and week hidden,
	 * the default colors, transparency 5, no periodic notification and empty timestamps.
	 */
	public TimeSinceData(SharedPreferences settings) {
		super();
		setEventDesc(settings.getString("Desc", ""));
		setEventDateYear(settings.getInt("Year", 2000));
		setEventDateMonth(settings.getInt("Month", 0));
		setEventDateDay(settings.getInt("Day", 1));
		setEventTimeHour(settings.getInt("Hour", 12));
		setEventTimeMinute(settings.getInt("Minute", 0));
		this.displayYear = settings.getBoolean(DISPLAY_YEAR, false);
		setDisplayMonth(settings.getBoolean("Display Month", false));
		setDisplayWeek(settings.getBoolean("Display Week", false));
		setDisplayDay(settings.getBoolean("Display Day", true));
		setDisplayHour(settings.getBoolean("Display Hour", true));
		setDisplayMinute(settings.getBoolean("Display Minute", true));
		setDescriptionColorCode(settings.getInt("Description Color Code", getDefaultDescColorCode()));
		setLabelColorCode(settings.getInt("Label Color Code", getDefaultLabelColorCode()));
		setDataColorCode(settings.getInt("Data Color Code", getDefaultDataColorCode()));
		setBackgroundColorCode(settings.getInt("Background Color Code", getDefaultBackgroundColorCode()));
		setTransparency(settings.getInt("Transparency", 5));
		this.periodicNotification = settings.getInt(PERIODIC_NOTIFICATION, NONE);
		this.dateNotificationSent = settings.getString(DATE_NOTIFICATION_SENT, "");
		this.nextNotificationDate = settings.getString(NEXT_NOTIFICATION_DATE, "");
	}

	/**
	 * transparency and periodicNotification arrive as long spinner ids and are cast to int. The
	 * two timestamp fields stay null here until their setters run, as apply does.
	 */
	public TimeSinceData(String eventDesc, String date, String time, boolean displayYear, boolean displayMonth, boolean displayWeek, boolean displayDay, boolean displayHour, boolean displayMinute, 
			int descriptionColorCode, int labelColorCode, int dataColorCode, int backgroundColorCode, long transparency, long periodicNotification) {
		super();
		setEventDesc(eventDesc);
		setDate(date);
		setTime(time);
		this.displayYear = displayYear;
		setDisplayMonth(displayMonth);
		setDisplayWeek(displayWeek);
		setDisplayDay(displayDay);
		setDisplayHour(displayHour);
		setDisplayMinute(displayMinute);
		setDescriptionColorCode(descriptionColorCode);
		setLabelColorCode(labelColorCode);
		setDataColorCode(dataColorCode);
		setBackgroundColorCode(backgroundColorCode);
		setTransparency((int)transparency);
		this.periodicNotification = (int)periodicNotification;
	}

	public boolean isDisplayYear() {
		return displayYear;
	}

	public void setDisplayYear(boolean displayYear) {
		this.displayYear = displayYear;
	}

	public int getPeriodicNotification() {
		return periodicNotification;
	}

	public void setPeriodicNotification(int periodicNotification) {
		this.periodicNotification = periodicNotification;
	}

	public String getDateNotificationSent() {
		return dateNotificationSent;
	}

	/**
	 * Timestamp.valueOf needs yyyy-mm-dd hh:mm:ss; a null, empty or malformed string throws
	 * IllegalArgumentException, which is caught here to return null.
	 */
	public Date getDateNotificationSentDate() {
		Timestamp ts = null;
		try {
			ts = Timestamp.valueOf(dateNotificationSent);
		} catch (RuntimeException exception) {
			// Exception probably stems from an invalid date string. 
			return null;
		}
		return new Date(ts.getTime());
	}

	public void setDateNotificationSent(String dateNotificationSent) {
		this.dateNotificationSent = dateNotificationSent;
	}

	/**
	 * Calendar months start at 0, hence the +1. Month, day, hour and minute are padded to two
	 * digits, and seconds are always 00. For example, month index 2, day 5, hour 9 and minute 7
	 * give -03-05 09:07:00 after the year.
	 */
	public void setDateNotificationSent(Calendar dateNotificationSent) {
		String year = String.valueOf(dateNotificationSent.get(Calendar.YEAR));
		String month = String.valueOf(dateNotificationSent.get(Calendar.MONTH) + 1);
		String day = String.valueOf(dateNotificationSent.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(dateNotificationSent.get(Calendar.HOUR_OF_DAY));
		String minute = String.valueOf(dateNotificationSent.get(Calendar.MINUTE));
		if (month.length() == 1) {
			month = "0" + month;
		}
		if (day.length() == 1) {
			day = "0" + day;
		}
		if (hour.length() == 1) {
			hour = "0" + hour;
		}
		if (minute.length() == 1) {
			minute = "0" + minute;
		}		
		this.dateNotificationSent = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00";
	}

	public String getNextNotificationDateString() {
		return nextNotificationDate;
	}

	/**
	 * Same parsing as getDateNotificationSentDate; returns null when no next date is set.
	 */
	public Date getNextNotificationDate() {
		Timestamp ts = null;
		try {
			ts = Timestamp.valueOf(nextNotificationDate);
		} catch (RuntimeException exception) {
			// Exception probably stems from an invalid date string. 
			return null;
		}
		return new Date(ts.getTime());
	}

	public void setNextNotificationDate(String nextNotificationDate) {
		this.nextNotificationDate = nextNotificationDate;
	}

	/**
	 * A null Calendar is stored as an empty string, which getNextNotificationDate turns back into
	 * null; otherwise the format matches setDateNotificationSent.
	 */
	public void setNextNotificationDate(Calendar nextNotificationDate) {
		if (nextNotificationDate == null) {
			this.nextNotificationDate = "";
		} else {
			String year = String.valueOf(nextNotificationDate.get(Calendar.YEAR));
			String month = String.valueOf(nextNotificationDate.get(Calendar.MONTH) + 1);
			String day = String.valueOf(nextNotificationDate.get(Calendar.DAY_OF_MONTH));
			String hour = String.valueOf(nextNotificationDate.get(Calendar.HOUR_OF_DAY));
			String minute = String.valueOf(nextNotificationDate.get(Calendar.MINUTE));
			if (month.length() == 1) {
				month = "0" + month;
			}
			if (day.length() == 1) {
				day = "0" + day;
			}
			if (hour.length() == 1) {
				hour = "0" + hour;
			}
			if (minute.length() == 1) {
				minute = "0" + minute;
			}		
			this.nextNotificationDate = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00";
		}
	}

}
