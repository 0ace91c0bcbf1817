package ca.brarito.eventmonitorandroidlib;

/**
 * Holds the number of months, weeks, days, hours, and minutes from today's date to the
 * date selected in the config screen
 */
public class CounterData {
    private int counterMonths;
    private int counterWeeks;
    private int counterDays;
    private int counterHours;
    private int counterMinutes;

    /**
     * Construct the object without setting any values (sets all values to 0.)
     */
    public CounterData() {}


    /**
     * Construct the object and set the values
     * @param counterMonths - number of months
     * @param counterWeeks - number of weeks
     * @param counterDays - number of days
     * @param counterHours - number of hours
     * @param counterMinutes - number of minutes
     */
    public CounterData(int counterMonths, int counterWeeks, int counterDays, int counterHours,
                       int counterMinutes) {
        this.counterMonths = counterMonths;
        this.counterWeeks = counterWeeks;
        this.counterDays = counterDays;
        this.counterHours = counterHours;
        this.counterMinutes = counterMinutes;
    }

    public int getCounterMonths() {
        return counterMonths;
    }

    public void setCounterMonths(int counterMonths) {
        this.counterMonths = counterMonths;
    }

    public int getCounterWeeks() {
        return counterWeeks;
    }

    public void setCounterWeeks(int counterWeeks) {
        this.counterWeeks = counterWeeks;
    }

    public int getCounterDays() {
        return counterDays;
    }

    public void setCounterDays(int counterDays) {
        this.counterDays = counterDays;
    }

    public int getCounterHours() {
        return counterHours;
    }

    public void setCounterHours(int counterHours) {
        this.counterHours = counterHours;
    }

    public int getCounterMinutes() {
        return counterMinutes;
    }

    public void setCounterMinutes(int counterMinutes) {
        this.counterMinutes = counterMinutes;
    }

    /**
     * Checks whether the timer has reached the target date and current time
     *
     * @return true if the timer has reached the target, otherwise false
     */
    public boolean isCounterZero() {
        // True only when all five units are exactly zero; a negative unit counts as not zero.
        return counterMonths == 0 &&
                counterWeeks == 0 &&
                counterDays == 0 &
                counterHours == 0 &
                counterMinutes == 0;
    }

    /**
     * Is it time to set off a notification based on days before alert
     *
     * @param notificationDaysBefore - the number of days before alert
     * @return true if the number of notification days before is now, otherwise false
     */
    public boolean isTimeToNotify(int notificationDaysBefore) {
        //Check to see if the time is before notification day
        if ((counterMonths == 0 && counterWeeks==0 && counterDays < notificationDaysBefore)  ||

                (counterMonths == 0 && counterWeeks == 0 && counterDays == notificationDaysBefore &&
                        counterHours == 0 && counterMinutes == 0))
        {

            // Months and weeks must both be zero. Example with notificationDaysBefore 3: 2 days 5
            // hours notifies, and 3 days 0 hours 0 minutes notifies, but 3 days 1 hour does not.
            return true;
        }

        else {
            return false;
        }



    }
}
