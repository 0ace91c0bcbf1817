package ca.brarito.eventmonitorandroidlib;

import android.graphics.Color;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.StringTokenizer;

/**
 * Event data for the widget
 */
public class EventData {

    // Constants used as keys for the event fields
    public final static String DESC = "Desc";
    /**
     * Each field is stored under one of these strings, so changing a string changes that field's
     * key.
     */
    public final static String YEAR = "Year";
    public final static String MONTH = "Month";
    public final static String DAY = "Day";
    public final static String HOUR = "Hour";
    public final static String MINUTE = "Minute";
    public final static String DISPLAY_MONTH = "Display Month";
    public final static String DISPLAY_WEEK = "Display Week";
    public final static String DISPLAY_DAY = "Display Day";
    public final static String DISPLAY_HOUR = "Display Hour";
    public final static String DISPLAY_MINUTE = "Display Minute";
    public final static String DESC_COLOR_CODE = "Description Color Code";
    public final static String LABEL_COLOR_CODE = "Label Color Code";
    public final static String DATA_COLOR_CODE = "Data Color Code";
    public final static String BACKGROUND_COLOR_CODE = "Background Color Code";
    public final static String TRANSPARENCY = "Transparency";

    //Default colors
    public static final int DEFAULT_DESC_COLOR = 0xFF33B5E5;
    public static final int DEFAULT_LABEL_COLOR = 0xFFF3F3F3;
    //Using the default description color for now as a default data color
    public static final int DEFAULT_DATA_COLOR = 0xFF33B5E5;
    public static final int DEFAULT_BACKGROUND_COLOR = 0xFF000000;

    //description of event
    private String eventDesc;

    //the date of the event
    private int eventDateYear;
    /**
     * Month holds 1-12 as parsed from "YYYY-MM-DD", not the 0-11 DatePicker month.
     */
    private int eventDateMonth;
    private int eventDateDay;

    //the time of the event;
    /**
     * Hour is in 24-hour form, 0-23, as parsed from "HH:MM".
     */
    private int eventTimeHour;
    private int eventTimeMinute;

    //whether to display the month, week, day, hour, minute
    private boolean displayMonth;
    private boolean displayWeek;
    private boolean displayDay;
    private boolean displayHour;
    private boolean displayMinute;

    //the color to display the description
    private int descriptionColorCode;

    //the color to display the label
    private int labelColorCode;

    //the color to display date data
    private int dataColorCode;

    //the color to display the background
    private int backgroundColorCode;

    //The transparency
    private int transparency;

    /**
     * Gets the description of the event.
     *
     * @return desription of the event
     */
    public String getEventDesc() {
        return eventDesc;
    }

    /**
     * Sets the description of the event.
     *
     * @param eventDesc - description of the event
     */
    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    /**
     * Gets event year.
     *
     * @return event year
     */
    public int getEventDateYear() {
        return eventDateYear;
    }

    /**
     * Sets the event year.
     *
     * @param eventDateYear - the event year
     */
    public void setEventDateYear(int eventDateYear) {
        this.eventDateYear = eventDateYear;
    }

    /**
     * Gets the event month
     *
     * @return the month of the event
     */
    public int getEventDateMonth() {
        return eventDateMonth;
    }

    /**
     * Sets the month of the event.
     *
     * @param eventDateMonth - the month of the event
     */
    public void setEventDateMonth(int eventDateMonth) {
        this.eventDateMonth = eventDateMonth;
    }

    /**
     * Gets the day of the event
     *
     * @return the day of the event
     */
    public int getEventDateDay() {
        return eventDateDay;
    }

    /**
     * Sets the day of the event.
     *
     * @param eventDateDay - the day of the event
     */
    public void setEventDateDay(int eventDateDay) {
        this.eventDateDay = eventDateDay;
    }

    /**
     * Gets the time hour of the event.
     *
     * @return the hour of day for the event
     */
    public int getEventTimeHour() {
        return eventTimeHour;
    }

    /**
     * Sets the time hour of the event
     *
     * @param eventTimeHour - the hour of the day for the event
     */
    public void setEventTimeHour(int eventTimeHour) {
        this.eventTimeHour = eventTimeHour;
    }

    /**
     * Gets the minute portion for the time of the event.
     *
     * @return the minute portion of the event's time
     */
    public int getEventTimeMinute() {
        return eventTimeMinute;
    }

    /**
     * Sets the minute protion of the time of the event.
     *
     * @param eventTimeMinute - the minute portion of the event's time
     */
    public void setEventTimeMinute(int eventTimeMinute) {
        this.eventTimeMinute = eventTimeMinute;
    }

    /**
     * Gets whether to display month.
     *
     * @return - true if month is to be displayed, otherwise false
     */
    public boolean isDisplayMonth() {
        return displayMonth;
    }

    /**
     * Sets whether to display month.
     *
     * @param displayMonth - true if month is to be displayed, otherwise false
     */
    public void setDisplayMonth(boolean displayMonth) {
        this.displayMonth = displayMonth;
    }

    /**
     * Gets whether to display week.
     *
     * @return - true if week is to be displayed, otherwise false
     */
    public boolean isDisplayWeek() {
        return displayWeek;
    }

    /**
     * Sets whether to display week.
     *
     * @param displayWeek - true if week is to be displayed, otherwise false
     */
    public void setDisplayWeek(boolean displayWeek) {
        this.displayWeek = displayWeek;
    }

    /**
     * Gets whether to display day.
     *
     * @return - true if day is to be displayed, otherwise false
     */
    public boolean isDisplayDay() {
        return displayDay;
    }

    /**
     * Sets whether to display day.
     *
     * @param displayDay - true if day is to be displayed, otherwise false
     */
    public void setDisplayDay(boolean displayDay) {
        this.displayDay = displayDay;
    }

    /**
     * Gets whether to display hour.
     *
     * @return - true if hour is to be displayed, otherwise false
     */
    public boolean isDisplayHour() {
        return displayHour;
    }

    /**
     * Sets whether to display hour.
     *
     * @param displayHour - true if hour is to be displayed, otherwise false
     */
    public void setDisplayHour(boolean displayHour) {
        this.displayHour = displayHour;
    }

    /**
     * Gets whether to display minute.
     *
     * @return - true if minute is to be displayed, otherwise false
     */
    public boolean isDisplayMinute() {
        return displayMinute;
    }

    /**
     * Sets whether to display minute.
     *
     * @param displayMinute - true if minute is to be displayed, otherwise false
     */
    public void setDisplayMinute(boolean displayMinute) {
        this.displayMinute = displayMinute;
    }

    /**
     * Gets the description color code.
     *
     * @return description color code
     */
    public int getDescriptionColorCode() {
        return descriptionColorCode;
    }

    /**
     * Sets the description color code.
     *
     * @param descriptionColorCode - the hexadecimal color code for the description color
     */
    public void setDescriptionColorCode(int descriptionColorCode) {
        this.descriptionColorCode = descriptionColorCode;
    }


    /**
     * Gets the label color code.
     *
     * @return label color code
     */
    public int getLabelColorCode() {
        return labelColorCode;
    }

    /**
     * Sets the label color code.
     *
     * @param labelColorCode - the hexadecimal color code for the label color
     */
    public void setLabelColorCode(int labelColorCode) {
        this.labelColorCode = labelColorCode;
    }

    /**
     * Gets the date data color code.
     *
     * @return date data color code
     */
    public int getDataColorCode() {
        return dataColorCode;
    }

    /**
     * Sets the data color code.
     *
     * @param dataColorCode - the hexadecimal color code for the data color
     */
    public void setDataColorCode(int dataColorCode) {
        this.dataColorCode = dataColorCode;
    }

    /**
     * Gets the background color code.
     *
     * @return background color code
     */
    public int getBackgroundColorCode() {
        return backgroundColorCode;
    }

    /**
     * Gets the background color code with transparency.
     *
     * @return background color code with transparency
     */
    public int getBackgroundColorCodeWithTransparency() {
        // Keeps red, green and blue and scales the stored color's own alpha by
        // getTransparencyRatio.
        return getColorWithAlpha(backgroundColorCode);
    }

    /**
     * Sets the background color code.
     *
     * @param backgroundColorCode - the hexadecimal color code for the background color
     */
    public void setBackgroundColorCode(int backgroundColorCode) {
        this.backgroundColorCode = backgroundColorCode;
    }

    /**
     * Gets the transparency. The ranages are
     *
     *  0 = Opaque (not transparent)
     *  1 = 10%  transparent
     *  2 = 20% transparent
     *  3 = 30% transparent
     *  4 = 40% transparent
     *  5 = 50% transparent
     *  6 = 60% transparent
     *  7 = 70% transparent
     *  8 = 80% transparent
     *  9 = 90% transparent
     *  10 = Not opaque
     *
     * @return the transparency
     */
    public int getTransparency() {
        return transparency;
    }

    /**
     * Sets the transparency.  The ranages are
     *
     *  0 = Opaque (not transparent)
     *  1 = 10%  transparent
     *  2 = 20% transparent
     *  3 = 30% transparent
     *  4 = 40% transparent
     *  5 = 50% transparent
     *  6 = 60% transparent
     *  7 = 70% transparent
     *  8 = 80% transparent
     *  9 = 90% transparent
     *  10 = Not opaque
     *
     * @param transparency - the transparency
     */
    public void setTransparency(int transparency) {
        this.transparency = transparency;
    }

    /**
     * Gets the transparency ratio.
     * @return transparency ratio ranging from 0.0 to 1.0
     */
    public float getTransparencyRatio()
    {
        float transparencyRatio = 0.0f;
        // Level n gives an alpha ratio of (10 - n) / 10. Level 0 leaves alpha unchanged and level
        // 10 makes it 0. Any level outside 0-10 falls to the default of 0.5, as if it were level
        // 5.
        switch (transparency) {
            case 0:
                transparencyRatio = 1.0f;
                break;

            case 1:
                transparencyRatio = 0.9f;
                break;

            case 2:
                transparencyRatio = 0.8f;
                break;

            case 3:
                transparencyRatio = 0.7f;
                break;

            case 4:
                transparencyRatio = 0.6f;
                break;

            case 5:
                transparencyRatio = 0.5f;
                break;

            case 6:
                transparencyRatio = 0.4f;
                break;

            case 7:
                transparencyRatio = 0.3f;
                break;

            case 8:
                transparencyRatio = 0.2f;
                break;

            case 9:
                transparencyRatio = 0.1f;
                break;

            case 10:
                transparencyRatio = 0.0f;
                break;

            default:
                transparencyRatio = 0.5f;
        }

        return transparencyRatio;
    }

    /**
     *
     * @param color - the color int WITHOUT the transparency
     * @return the color int with the transparency
     */
    private int getColorWithAlpha(int color)
    {
        // Example: alpha 255 at level 5 gives Math.round(127.5f) = 128. A color that already has
        // alpha 0 stays 0 at every level.
        int alpha=Math.round(Color.alpha(color) * getTransparencyRatio());
        int r =Color.red(color);
        int g =Color.green(color);
        int b =Color.blue(color);
        return Color.argb(alpha, r, g, b);
    }

    /**
     * Gets the default color code for the description.
     *
     * @return the default color code for the description
     */
    public static int getDefaultDescColorCode() {
        return DEFAULT_DESC_COLOR;
    }


    /**
     * Gets the default color code for the label.
     *
     * @return the default color code for the label
     */
    public static int getDefaultLabelColorCode() {
        return DEFAULT_LABEL_COLOR;
    }

    /**
     * Gets the default color code for the data.
     *
     * @return the default color code for the data
     */
    public static int getDefaultDataColorCode() {
        return DEFAULT_DATA_COLOR;
    }

    /**
     * Gets the default color code for the background.
     *
     * @return the default color code for the background
     */
    public static int getDefaultBackgroundColorCode() {
        return DEFAULT_BACKGROUND_COLOR;
    }


    /**
     * Determine if the description color code is the default color code.
     * @param colorCode - the color code to check
     * @return true - the color code is the default color code for the description ; otherwise false
     */
    public static boolean isDescDefaultColor(int colorCode) {
        // The comparison is on the whole int, alpha included, so a color differing only in alpha
        // is not the default; the same holds for the three checks below.
        return colorCode == DEFAULT_DESC_COLOR;
    }

    /**
     * Determine if the label color code is the default color code.
     * @param colorCode - the color code to check
     * @return true - the color code is the default color code for the label ; otherwise false
     */
    public static boolean isLabelDefaultColor(int colorCode) {
        return colorCode == DEFAULT_LABEL_COLOR;
    }

    /**
     * Determine if the data color code is the default color code.
     * @param colorCode - the color code to check
     * @return true - the color code is the default color code for the data ; otherwise false
     */
    public static boolean isDataDefaultColor(int colorCode) {
        return colorCode == DEFAULT_DATA_COLOR;
    }

    /**
     * Determine if the background color code is the default color code.
     *
     * @param colorCode - the color code to check
     * @return true - the color code is the default color code for the background ; otherwise false
     */
    public static boolean isBackgroundDefaultColor(int colorCode) {
        return colorCode == DEFAULT_BACKGROUND_COLOR;
    }

    /**
     * Sets the date
     *
     * @param stringDate date in the format of "YYYY-MM-DD"
     */
    public void setDate(String stringDate)
    {
        // No range check is done. A missing token throws NoSuchElementException and non-digits
        // throw NumberFormatException. Leading zeros such as "09" parse as 9.
        StringTokenizer st = new StringTokenizer(stringDate, "-", false);

        String year = st.nextToken();
        String month = st.nextToken();
        String day = st.nextToken();


        this.eventDateYear = Integer.valueOf(year);
        this.eventDateMonth = Integer.valueOf(month);
        this.eventDateDay = Integer.valueOf(day);
    }

    /**
     * Sets the time
     *
     * @param stringTime in the format of "hh:mm"
     */
    public void setTime(String stringTime)
    {
        // Same rules as setDate: two tokens are required, with no range check on hour or minute.
        StringTokenizer st = new StringTokenizer(stringTime, ":", false);

        String hour = st.nextToken();
        String minute = st.nextToken();


        this.eventTimeHour = Integer.valueOf(hour);
        this.eventTimeMinute = Integer.valueOf(minute);
    }

    /**
     * Gets the date
     *
     * @return date of the event
     */
    public java.sql.Date getDate()
    {
        String year = String.valueOf(this.eventDateYear);
        String month = String.valueOf(this.eventDateMonth);
        String day = String.valueOf(this.eventDateDay);
        String hour = String.valueOf(this.eventTimeHour);
        String minute = String.valueOf(this.eventTimeMinute);

        // Builds "YYYY-MM-DD hh:mm:00" text for Timestamp.valueOf, which reads it in the default
        // time zone. Seconds are always zero.
        if (month.length() == 1) {
            month = "0"+month;
        }
        if (day.length() == 1) {
            day= "0"+day;
        }
        if (hour.length() == 1) {
            hour = "0"+hour;
        }
        if (minute.length() == 1) {
            minute = "0"+minute;
        }


        Timestamp ts = null;


        try {
            // If valueOf rejects the text, null is returned, so callers must handle a null date.
            ts = Timestamp.valueOf(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00");
        } catch (RuntimeException e) {
            return null;
        }
        // The full millisecond value, time of day included, is kept even though the type is
        // java.sql.Date.
        return new Date(ts.getTime());
    }

    /**
     * Gets the date in the format of "YYYY-MM-DD"
     *
     * @return date in the format of "YYYY-MM-DD"
     */
    public String getStringDate() {
        String year = String.valueOf(this.eventDateYear);
        String month = String.valueOf(this.eventDateMonth);
        String day = String.valueOf(this.eventDateDay);


        // This is the same "YYYY-MM-DD" form setDate parses. The year is not padded, so a year
        // below 1000 gives fewer than four digits.
        if (month.length() == 1) {
            month = "0"+month;
        }
        if (day.length() == 1) {
            day= "0"+day;
        }


        return year + "-" + month + "-" + day;
    }

    /**
     * Gets the time in the format of "HH:MM"
     *
     * @return time in the format of "HH:MM"
     */
    public String getStringTime() {
        String hour = String.valueOf(this.eventTimeHour);
        String minute = String.valueOf(this.eventTimeMinute);

        // Produces two-digit "HH:MM", e.g. 9 and 5 give "09:05", the form setTime parses.
        if (hour.length() == 1) {
            hour = "0"+hour;
        }
        if (minute.length() == 1) {
            minute = "0"+minute;
        }


        return hour + ":" + minute;
    }

}
