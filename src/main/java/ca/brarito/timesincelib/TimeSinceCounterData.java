/*
 * Adds a year count to the inherited month-to-minute counters, so elapsed time is held as six
 * separate unit counts.
 */
package ca.brarito.timesincelib;

import ca.brarito.eventmonitorandroidlib.CounterData;

public class TimeSinceCounterData extends CounterData {
	
	private int counterYears;

	public TimeSinceCounterData() {
		super();
	}

	public TimeSinceCounterData(int counterYears, int counterMonths, int counterWeeks, int counterDays, int counterHours, int counterMinutes) {
		super();
		this.counterYears = counterYears;
		setCounterMonths(counterMonths);
		setCounterWeeks(counterWeeks);
		setCounterDays(counterDays);
		setCounterHours(counterHours);
		setCounterMinutes(counterMinutes);
	}

	public int getCounterYears() {
		return counterYears;
	}

	public void setCounterYears(int counterYears) {
		this.counterYears = counterYears;
	}

	public boolean isCounterZero() {
		// The non-short-circuit & still evaluates every getter; the result is true only when all
		// six counts are zero.
		return counterYears == 0 &
			getCounterMonths() == 0 &
			getCounterWeeks() == 0 &
			getCounterDays() == 0 &
			getCounterHours() == 0 &
			getCounterMinutes() == 0;
	}
}
