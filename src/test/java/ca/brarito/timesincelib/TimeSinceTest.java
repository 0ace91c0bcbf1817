/*
 * Robolectric tests for the free time-since widget. They drive its configuration screen through
 * apply, the future-date refusal and the refresh buttons, and check the drawn widget and saved
 * settings. Other tests save a past event with a next-notification time that has already passed.
 * They run the provider's update or NotificationActivity directly and check the posted
 * notifications, the moved next date and the elapsed-time message for each period. The last tests
 * call TimeSinceHelper directly to check how hidden units fold into shown ones and how the next
 * notification date is derived from the event day and the last sent time. setUp empties the
 * helper's static cache and creates one widget whose id most helpers use.
 */
package ca.brarito.timesincelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import ca.brarito.eventmonitorandroidlib.EventData;
import ca.brarito.eventmonitorandroidlib.EventMonitorConfigurationTest;
import ca.brarito.timesincefree.TimeSinceConfigurationFree;
import ca.brarito.timesincefree.TimeSinceWidgetProviderFree;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TimeSinceTest {

    private Context context;
    private AppWidgetManager appWidgetManager;
    private int appWidgetId;

    @Before
    public void setUp() {
        // A static cache that outlives a test, emptied so settings from an earlier test cannot
        // leak in.
        TimeSinceHelper.timeSinceDatas.clear();
        context = RuntimeEnvironment.getApplication();
        appWidgetManager = AppWidgetManager.getInstance(context);
        // Each test starts with one widget; only the notification test adds a second and reassigns
        // appWidgetId.
        appWidgetId = shadowOf(appWidgetManager).createWidget(TimeSinceWidgetProviderFree.class,
                R.layout.event_monitor_widget_dark);
    }

    /** The given years and minutes before now; 4 years are a whole leap cycle. */
    private static Date ago(int years, int minutes) {
        // Called before the clock is read, as is done before the refresh check below.
        EventMonitorConfigurationTest.clearOfMinuteEnd();
        Calendar event = Calendar.getInstance();
        event.add(Calendar.YEAR, -years);
        event.add(Calendar.MINUTE, -minutes);
        return event.getTime();
    }

    private static String date(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private static String time(Date date) {
        return new SimpleDateFormat("HH:mm").format(date);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Opens the configuration screen for the current widget and fills the description, date and
     * time fields directly, without the pickers.
     */
    private TimeSinceConfigurationFree openScreen(Date event) {
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        TimeSinceConfigurationFree screen = Robolectric.buildActivity(TimeSinceConfigurationFree.class, intent).setup().get();
        ((TextView) screen.findViewById(R.id.eventDesc)).setText("Quit");
        ((TextView) screen.findViewById(R.id.eventDateDisplay)).setText(date(event));
        ((TextView) screen.findViewById(R.id.eventTimeDisplay)).setText(time(event));
        return screen;
    }

    /**
     * Clicks post work to the main looper, which must run before anything is asserted.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void applyWithPastEventDrawsTheChosenUnitsAndSchedulesThePeriodicNotification() throws Exception {
        // Event 4 years and 3h04m ago; with years shown and months hidden, the expected counter is
        // 4 years, 0 days, 3 hours, 4 minutes.
        TimeSinceConfigurationFree screen = openScreen(ago(4, 3 * 60 + 4));
        // Years start unchecked and notifications start at NONE, so the test must turn both on.
        assertFalse(((CheckBox) screen.findViewById(R.id.displayYear)).isChecked());
        assertEquals(TimeSinceData.NONE, ((Spinner) screen.findViewById(R.id.periodicNotification)).getSelectedItemPosition());
        ((CheckBox) screen.findViewById(R.id.displayYear)).setChecked(true);
        ((Spinner) screen.findViewById(R.id.periodicNotification)).setSelection(TimeSinceData.WEEKLY);
        click(screen, R.id.apply);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        View widget = shadowOf(appWidgetManager).getViewFor(appWidgetId);
        assertEquals("Quit", text(widget, R.id.description));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.yearLabel).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.month).getVisibility());
        assertEquals("4 0 3 4", text(widget, R.id.year) + " " + text(widget, R.id.day) + " "
                + text(widget, R.id.hour) + " " + text(widget, R.id.minute));

        TimeSinceHelper.timeSinceDatas.clear();
        TimeSinceData saved = TimeSinceHelper.retrieveSettings(context, appWidgetId);
        assertEquals(TimeSinceData.WEEKLY, saved.getPeriodicNotification());
        // For a weekly period, the next date lies within the coming seven days and is a whole
        // number of weeks (604800000 ms) after the event date.
        long next = saved.getNextNotificationDate().getTime();
        assertTrue(next > System.currentTimeMillis() && next <= System.currentTimeMillis() + 7 * 86400000L);
        assertEquals(0, (next - saved.getDate().getTime()) % (7 * 86400000L));
    }

    @Test
    public void futureEventIsRefusedAndTodayAndNowButtonsResetTheFields() throws Exception {
        // A date one day ahead must be refused with a dialog; the screen stays open and nothing is
        // saved, so retrieveSettings returns null.
        Date tomorrow = new Date(System.currentTimeMillis() + 86400000L);
        TimeSinceConfigurationFree screen = openScreen(tomorrow);
        click(screen, R.id.apply);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.notPassedEvent), text(dialog.getWindow().getDecorView(), android.R.id.message));
        assertFalse(screen.isFinishing());
        assertNull(TimeSinceHelper.retrieveSettings(context, appWidgetId));

        ((TextView) screen.findViewById(R.id.eventTimeDisplay)).setText("00:00");
        EventMonitorConfigurationTest.clearOfMinuteEnd();
        click(screen, R.id.refreshDate);
        click(screen, R.id.refreshTime);
        Date now = new Date();
        assertEquals(date(now), text(screen.getWindow().getDecorView(), R.id.eventDateDisplay));
        assertEquals(time(now), text(screen.getWindow().getDecorView(), R.id.eventTimeDisplay));
    }

    /**
     * Event 4 years and 15 days 3h04m ago, which is 4 years, 2 weeks, 1 day. Its next notification
     * time is an hour past, so the next update or screen treats it as due.
     */
    private TimeSinceData saveDue(int periodicNotification) throws Exception {
        Date event = ago(4, (15 * 24 + 3) * 60 + 4);
        TimeSinceData data = new TimeSinceData("Quit", date(event), time(event), true, false, true, true, true, true,
                EventData.DEFAULT_DESC_COLOR, EventData.DEFAULT_LABEL_COLOR, EventData.DEFAULT_DATA_COLOR,
                EventData.DEFAULT_BACKGROUND_COLOR, 5, periodicNotification);
        Calendar passed = Calendar.getInstance();
        passed.add(Calendar.HOUR_OF_DAY, -1);
        data.setNextNotificationDate(passed);
        TimeSinceHelper.saveSettings(context, data, appWidgetId);
        return data;
    }

    /**
     * Opens the notification screen straight from the widget id, without a posted notification,
     * and returns the dialog's message text.
     */
    private String message() {
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        Robolectric.buildActivity(NotificationActivity.class, intent).setup();
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    @Test
    public void passedNotificationDateIsNotifiedAndMovedOnAndItsScreenShowsTheElapsedTime() throws Exception {
        int firstId = appWidgetId;
        saveDue(TimeSinceData.WEEKLY);
        appWidgetId = shadowOf(appWidgetManager).createWidget(TimeSinceWidgetProviderFree.class, R.layout.event_monitor_widget_dark);
        saveDue(TimeSinceData.WEEKLY);
        // One update covers both widgets, each with a notification already due.
        new TimeSinceWidgetProviderFree().onUpdate(context, appWidgetManager, new int[] {firstId, appWidgetId});

        // Each widget's notification stands beside the other's.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        // Looked up by widget id, the id each widget's notification is posted under.
        Notification notification = shadowOf(manager).getNotification(appWidgetId);
        assertEquals("Weekly Notification for Quit", shadowOf(notification).getContentText());
        // After posting, the saved next date must lie in the future, so the same period is not
        // notified again on the next update.
        TimeSinceHelper.timeSinceDatas.clear();
        assertTrue(TimeSinceHelper.retrieveSettings(context, appWidgetId).getNextNotificationDate().getTime()
                > System.currentTimeMillis());

        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Weekly names only years and weeks, so the extra day and the 3h04m are dropped.
        assertEquals("It's been\n4 years, 2 weeks since Quit", text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationMessageNamesOnlyTheUnitsThePeriodAllows() throws Exception {
        // The same event gives a message whose detail depends on the period: yearly stops at
        // years, daily goes down to days.
        saveDue(TimeSinceData.YEARLY);
        assertEquals("It's been\n4 years since Quit", message());
        saveDue(TimeSinceData.DAILY);
        assertEquals("It's been\n4 years, 2 weeks, 1 day since Quit", message());
    }

    @Test
    public void elapsedTimeFoldsHiddenUnitsIntoTheNextShownOne() {
        // Event 2 days and 5h30m ago, with only hours and minutes shown: the days fold into 2*24+5
        // = 53 hours. With hours hidden as well, everything becomes 53*60+30 = 3210 minutes.
        Date event = ago(0, (2 * 24 + 5) * 60 + 30);
        TimeSinceData data = new TimeSinceData("", date(event), time(event), false, false, false, false, true, true,
                0, 0, 0, 0, 0, TimeSinceData.NONE);
        TimeSinceCounterData counter = TimeSinceHelper.getCounterData(data);
        assertEquals("53 30", counter.getCounterHours() + " " + counter.getCounterMinutes());
        data.setDisplayHour(false);
        assertEquals(3210, TimeSinceHelper.getCounterData(data).getCounterMinutes());
    }

    /**
     * Builds an event at 10:00 on the given day with the given period and last sent time, and
     * formats the next notification moment down to the minute.
     */
    private static String next(String event, int period, String sent) {
        TimeSinceData data = new TimeSinceData("", event, "10:00", false, false, false, true, true, true,
                0, 0, 0, 0, 0, period);
        data.setDateNotificationSent(sent);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(TimeSinceHelper.getNextNotificationDate(data).getTime());
    }

    @Test
    public void nextNotificationDateKeepsTheEventsDayAndMonthEnd() {
        // Monthly from the 31st: after a send on Feb 15 the next date is Feb 28, the last day of
        // February. After a send on Mar 1 it returns to the 31st, so the shorter month does not
        // shift later dates.
        assertEquals("2025-02-28 10:00", next("2025-01-31", TimeSinceData.MONTHLY, "2025-02-15 08:00:00"));
        assertEquals("2025-03-31 10:00", next("2025-01-31", TimeSinceData.MONTHLY, "2025-03-01 08:00:00"));
        // From the 30th the month end plays no part, and March keeps the 30th.
        assertEquals("2025-03-30 10:00", next("2025-01-30", TimeSinceData.MONTHLY, "2025-03-01 08:00:00"));
        // A sent date on a period date moves on to the next one.
        assertEquals("2025-01-13 10:00", next("2025-01-10", TimeSinceData.DAILY, "2025-01-12 10:00:00"));
        // Weekly from Jan 10 the dates are Jan 17 and Jan 24; a send on Jan 20 gives Jan 24.
        assertEquals("2025-01-24 10:00", next("2025-01-10", TimeSinceData.WEEKLY, "2025-01-20 10:00:00"));
        // Yearly from 2025-01-10, any send later in that year gives the same day a year on.
        assertEquals("2026-01-10 10:00", next("2025-01-10", TimeSinceData.YEARLY, "2025-01-20 10:00:00"));
    }
}
