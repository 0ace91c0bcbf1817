/*
 * Robolectric tests for the countdown widget provider and the free time-since provider, which
 * share one minute-alarm mechanism and one notification screen. The first test enables each
 * provider in turn. It then checks that the provider's repeating alarm starts on a whole minute,
 * targets only that provider, redraws only that provider's widgets when fired, and is gone after
 * disabling. The other tests save countdown settings with one of the two sent flags already set
 * and call updateAppWidget. They then open the single posted notification in NotificationActivity
 * and check its dialog text, the persisted sent flag, and the dialog's share and OK buttons.
 */
package ca.brarito.eventmonitorandroidlib;

import static ca.brarito.eventmonitorandroidlib.EventMonitorConfigurationTest.dialogMessage;
import static ca.brarito.eventmonitorandroidlib.EventMonitorConfigurationTest.fromNow;
import static ca.brarito.eventmonitorandroidlib.EventMonitorConfigurationTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import ca.brarito.timesincefree.TimeSinceWidgetProviderFree;
import ca.brarito.timesincelib.TimeSinceData;
import ca.brarito.timesincelib.TimeSinceHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EventMonitorWidgetProviderTest {

    private Context context;
    private AppWidgetManager appWidgetManager;

    @Before
    public void setUp() {
        // The helper keeps settings in a static cache that outlives a test, so it is emptied
        // before each one.
        EventMonitorHelper.eventMonitorDatas.clear();
        context = RuntimeEnvironment.getApplication();
        appWidgetManager = AppWidgetManager.getInstance(context);
    }

    /**
     * Builds countdown settings whose date and time strings come from the given moment. daysBefore
     * and dayOf select which of the two notifications the widget may post.
     */
    private static EventMonitorData countdown(String description, Date event, String daysBefore, boolean dayOf) {
        return new EventMonitorData(description, new SimpleDateFormat("yyyy-MM-dd").format(event),
                new SimpleDateFormat("HH:mm").format(event), false, false, true, true, true,
                EventData.DEFAULT_DESC_COLOR, EventData.DEFAULT_LABEL_COLOR, EventData.DEFAULT_DATA_COLOR,
                EventData.DEFAULT_BACKGROUND_COLOR, 5, daysBefore, dayOf);
    }

    /**
     * A fixed past event with no periodic notification, so redrawing it posts nothing.
     */
    private static TimeSinceData timeSince(String description) {
        return new TimeSinceData(description, "2020-01-01", "10:00", true, false, false, true, true, true,
                EventData.DEFAULT_DESC_COLOR, EventData.DEFAULT_LABEL_COLOR, EventData.DEFAULT_DATA_COLOR,
                EventData.DEFAULT_BACKGROUND_COLOR, 5, TimeSinceData.NONE);
    }

    /** Saves new descriptions for both widgets; only a redrawn widget shows its new one. */
    private void rename(int countdownId, int timeSinceId, String suffix) throws Exception {
        // Both descriptions change on every call, so a widget's text shows the suffix of the last
        // save made before its most recent redraw.
        EventMonitorHelper.saveSettings(context, countdown("Countdown" + suffix, fromNow(5, 0, 0), "", false), countdownId);
        TimeSinceHelper.saveSettings(context, timeSince("Since" + suffix), timeSinceId);
    }

    @Test
    public void minuteAlarmOfEachProviderRedrawsOnlyItsOwnWidgetsUntilDisabled() throws Exception {
        // Both widgets use the same layout, so one description id reads either of them.
        int countdownId = shadowOf(appWidgetManager).createWidget(EventMonitorWidgetProvider.class, R.layout.event_monitor_widget_dark);
        int timeSinceId = shadowOf(appWidgetManager).createWidget(TimeSinceWidgetProviderFree.class, R.layout.event_monitor_widget_dark);
        AppWidgetProvider[] providers = {new EventMonitorWidgetProvider(), new TimeSinceWidgetProviderFree()};
        // The action each provider's alarm intent must carry, in the same order as providers.
        String[] actions = {"ca.brarito.eventmonitorandroid.action.update", "ca.brarito.timesincefree.action.update"};
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        // Trace: for i=0, the names are saved as 0 and then as 1 before the countdown alarm fires,
        // so the countdown shows Countdown1 and the never-drawn time-since widget shows an empty
        // string. For i=1, only the time-since widget is redrawn, so it shows Since2 while the
        // countdown keeps Countdown1.
        for (int i = 0; i < providers.length; i++) {
            rename(countdownId, timeSinceId, "" + i);
            // Read before enabling, so the lower bound allows one second of slack and the upper
            // bound allows at most one minute until the first firing.
            long now = System.currentTimeMillis();
            providers[i].onEnabled(context);
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(60000, alarm.getIntervalMs());
            Calendar first = Calendar.getInstance();
            first.setTimeInMillis(alarm.getTriggerAtMs());
            // The first trigger must fall on second zero, so later firings at the 60000 ms
            // interval stay on minute boundaries.
            assertEquals(0, first.get(Calendar.SECOND));
            assertTrue(alarm.getTriggerAtMs() > now - 1000 && alarm.getTriggerAtMs() <= now + 60000);
            Intent update = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(actions[i], update.getAction());
            assertEquals(new ComponentName(context, providers[i].getClass()), update.getComponent());

            // Renamed after enabling and before firing, so only a redraw done by the alarm can
            // show the new suffix.
            rename(countdownId, timeSinceId, "" + (i + 1));
            alarms.fireAlarm(alarm);
            // The alarm delivers a broadcast, so the main looper must run before the widget views
            // are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Countdown1", text(shadowOf(appWidgetManager).getViewFor(countdownId), R.id.description));
            assertEquals(i == 0 ? "" : "Since2",
                    text(shadowOf(appWidgetManager).getViewFor(timeSinceId), R.id.description));

            // Disabling must leave no alarm; otherwise the next iteration's peek could return this
            // provider's alarm instead of the next provider's.
            providers[i].onDisabled(context);
            assertTrue(alarms.getScheduledAlarms().isEmpty());
        }
    }

    /**
     * Fails unless exactly one notification was posted, which keeps the day-of and days-before
     * cases apart.
     */
    private Notification onlyNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** Opens the notification's screen as a tap does and returns its dialog. */
    private static AlertDialog open(Notification notification) {
        // The notification's content PendingIntent carries the intent that starts
        // NotificationActivity, and setup shows its dialog.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(NotificationActivity.class, intent).setup();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void dueDaysBeforeNotificationIsPostedAndItsScreenMarksItSentAndShares() throws Exception {
        int appWidgetId = shadowOf(appWidgetManager).createWidget(EventMonitorWidgetProvider.class, R.layout.event_monitor_widget_dark);
        EventMonitorData data = countdown("Party", fromNow(3, 1, 0), "5", false);
        // With the day-of notification already marked sent, only the days-before notification can
        // be posted.
        data.setNotificationDayOfSent(true);
        EventMonitorHelper.saveSettings(context, data, appWidgetId);
        EventMonitorWidgetProvider.updateAppWidget(context, appWidgetId, EventMonitorConfiguration.class);

        Notification notification = onlyNotification();
        assertEquals("Notification for Party", shadowOf(notification).getContentText());
        AlertDialog dialog = open(notification);
        assertEquals("Event Party begins in 5 days", dialogMessage(dialog));
        // Emptying the cache first means the check reads the flag as saved, not the object held in
        // memory.
        EventMonitorHelper.eventMonitorDatas.clear();
        assertTrue(EventMonitorHelper.retrieveSettings(context, appWidgetId).isNotificationDaysBeforeSent());

        // The neutral button starts a chooser whose wrapped ACTION_SEND intent carries the
        // dialog's message as its text.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Event Party begins in 5 days", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void dayOfNotificationSaysBeginsNowAndOneDayBeforeSaysTwentyFourHours() throws Exception {
        int appWidgetId = shadowOf(appWidgetManager).createWidget(EventMonitorWidgetProvider.class, R.layout.event_monitor_widget_dark);
        EventMonitorData data = countdown("Party", fromNow(0, 0, 1), "", true);
        // With days-before marked sent, only the day-of notification remains possible.
        data.setNotificationDaysBeforeSent(true);
        EventMonitorHelper.saveSettings(context, data, appWidgetId);
        // Opened before the counter reaches zero, the screen leaves the day-of notification unsent.
        Robolectric.buildActivity(NotificationActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)).setup();
        // The event is re-dated to a moment already passed, so the next update finds the day-of
        // notification due.
        EventMonitorHelper.eventMonitorDatas.clear();
        data = EventMonitorHelper.retrieveSettings(context, appWidgetId);
        Date now = fromNow(0, 0, -1);
        data.setDate(new SimpleDateFormat("yyyy-MM-dd").format(now));
        data.setTime(new SimpleDateFormat("HH:mm").format(now));
        EventMonitorHelper.saveSettings(context, data, appWidgetId);
        EventMonitorWidgetProvider.updateAppWidget(context, appWidgetId, EventMonitorConfiguration.class);
        AlertDialog dialog = open(onlyNotification());
        assertEquals("Event Party begins now", dialogMessage(dialog));
        assertTrue(EventMonitorHelper.retrieveSettings(context, appWidgetId).isNotificationDayOfSent());
        // The positive button closes the screen by finishing its activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getOwnerActivity().isFinishing());

        // A second widget's notification stands beside the first one's.
        int examId = shadowOf(appWidgetManager).createWidget(EventMonitorWidgetProvider.class, R.layout.event_monitor_widget_dark);
        data = countdown("Exam", fromNow(0, 20, 0), "1", false);
        data.setNotificationDayOfSent(true);
        EventMonitorHelper.saveSettings(context, data, examId);
        // The notification is fetched below by this widget's id, so each widget posts under its
        // own id and the second one does not replace the first.
        EventMonitorWidgetProvider.updateAppWidget(context, examId, EventMonitorConfiguration.class);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        assertEquals("Event Exam begins in 24 hours", dialogMessage(open(shadowOf(manager).getNotification(examId))));
    }
}
