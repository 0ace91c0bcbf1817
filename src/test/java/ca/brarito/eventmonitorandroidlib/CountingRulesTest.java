/*
 * Checks counting and data rules on the data classes alone, with no screen. count builds
 * EventMonitorData from an event date and a unit mask and gets the counter from
 * EventMonitorHelper. It renders all five units, so a hidden unit reads 0.
 */
package ca.brarito.eventmonitorandroidlib;

import static ca.brarito.eventmonitorandroidlib.EventMonitorConfigurationTest.fromNow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountingRulesTest {

    /** The countdown to the event, showing only the units marked in "MWDHm". */
    private static String count(Date event, String units) {
        // The mask letters map in order to the month, week, day, hour and minute flags. The
        // trailing arguments are left at zero, empty or false.
        EventMonitorData data = new EventMonitorData("", new SimpleDateFormat("yyyy-MM-dd").format(event),
                new SimpleDateFormat("HH:mm").format(event), units.contains("M"), units.contains("W"),
                units.contains("D"), units.contains("H"), units.contains("m"), 0, 0, 0, 0, 0, "", false);
        CounterData c = EventMonitorHelper.getCounterData(data);
        return c.getCounterMonths() + "M " + c.getCounterWeeks() + "W " + c.getCounterDays() + "D "
                + c.getCounterHours() + "H " + c.getCounterMinutes() + "m";
    }

    @Test
    public void countdownFoldsHiddenUnitsIntoTheNextShownOneAndCarriesMinuteOverflow() {
        // Minutes are rounded up to the event's minute: 2 days 5 hours 30 minutes away.
        Date event = fromNow(2, 5, 30);
        assertEquals("0M 0W 2D 5H 30m", count(event, "DHm"));
        // Hiding days folds them into hours: 2 days and 5 hours give 48 + 5 = 53.
        assertEquals("0M 0W 0D 53H 30m", count(event, "Hm"));
        assertEquals("0M 0W 2D 0H 330m", count(event, "Dm"));
        // With only minutes shown: (2 × 24 + 5) × 60 + 30 = 3210.
        assertEquals("0M 0W 0D 0H 3210m", count(event, "m"));
        // With minutes hidden, the 30 minutes are dropped rather than rounded into the hour.
        assertEquals("0M 0W 2D 5H 0m", count(event, "DH"));
        // A whole hour, day or week of rounded-up minutes carries into the next shown unit.
        assertEquals("0M 0W 0D 1H 0m", count(fromNow(0, 1, 0), "Hm"));
        assertEquals("0M 0W 1D 0H 0m", count(fromNow(1, 0, 0), "Dm"));
        assertEquals("0M 1W 0D 0H 0m", count(fromNow(7, 0, 0), "Wm"));
        // Ten days with weeks shown split into 1 week and 3 days, and the 2 hours stay as they
        // are.
        assertEquals("0M 1W 3D 2H 0m", count(fromNow(10, 2, 0), "WDHm"));
        // An event at or before now counts zero.
        assertTrue(EventMonitorHelper.getCounterData(new EventMonitorData("", "2001-02-03", "04:05",
                true, true, true, true, true, 0, 0, 0, 0, 0, "", false)).isCounterZero());
    }

    @Test
    public void transparencyLevelsScaleTheBackgroundAlpha() {
        EventData data = new EventData();
        data.setBackgroundColorCode(0xFF123456);
        int[] levels = {0, 3, 10, 11};
        // Levels 0 to 10 are expected to keep (10 − level)/10 of full alpha. Level 3 gives 0.7 ×
        // 255 ≈ 0xB3, level 10 leaves none, and level 11 is expected to give 0x80.
        int[] expected = {0xFF123456, 0xB3123456, 0x00123456, 0x80123456};
        for (int i = 0; i < levels.length; i++) {
            data.setTransparency(levels[i]);
            assertEquals("level " + levels[i], expected[i], data.getBackgroundColorCodeWithTransparency());
        }
    }

    @Test
    public void daysBeforeIsAWholeNumberOrNull() {
        EventMonitorData data = new EventMonitorData("", "2030-01-01", "00:00", false, false, true, true, true,
                0, 0, 0, 0, 5, "3", false);
        // A digit string parses to its Integer, and text that is not a whole number gives null.
        assertEquals(Integer.valueOf(3), data.getNotificationDaysBeforeInteger());
        data.setNotificationDaysBefore("three");
        assertNull(data.getNotificationDaysBeforeInteger());
    }
}
