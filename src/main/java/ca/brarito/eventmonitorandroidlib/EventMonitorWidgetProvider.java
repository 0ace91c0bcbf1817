/*
 * Draws each event-countdown widget instance, keeps it current, and posts a reminder notification
 * when one is due. A repeating alarm fires a private broadcast once a minute. onReceive catches
 * that broadcast and routes it through onUpdate into updateAppWidget. updateAppWidget loads the
 * widget's saved settings, fills and colours the views, calls notify, and attaches a tap handler
 * that opens the configuration screen. getActionUpdate and getProviderClass feed both the alarm
 * intent and the receiver check, so overriding them together keeps the two matched.
 */
package ca.brarito.eventmonitorandroidlib;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Widget Provider
 */
public class EventMonitorWidgetProvider extends AppWidgetProvider {

    /**
     * Action string carried by the minute alarm; onReceive compares incoming actions against this
     * exact value.
     */
    public String getActionUpdate() {
        return "ca.brarito.eventmonitorandroid.action.update";
    }

    /**
     * Component the alarm broadcast targets; it must be a receiver that recognises
     * getActionUpdate, or the alarm will never trigger a redraw.
     */
    public Class getProviderClass() {
        return EventMonitorWidgetProvider.class;
    }

    /**
     * Every instance gets EventMonitorConfiguration as its tap target; the id is passed along so
     * that screen edits the right instance.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetId, EventMonitorConfiguration.class);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only the alarm's custom action is handled here; standard widget broadcasts (update,
        // enabled, disabled, deleted) go to super, which dispatches them to the overridden
        // callbacks.
        if (getActionUpdate().equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // getClass() resolves to the runtime class, so a subclass registered as its own
            // receiver looks up its own instances, not this class's.
            ComponentName thisAppWidgetComponentName = new ComponentName(context.getPackageName(), getClass().getName());

            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName);

            onUpdate(context, appWidgetManager, appWidgetIds);

        } else {
            super.onReceive(context, intent);
        }

    }

    /**
     * Request code 0 and no flags mean every call yields a PendingIntent that matches the one
     * already registered. That is what lets onEnabled and onDisabled cancel the same alarm they
     * set.
     */
    public PendingIntent getAlarmIntent(Context context) {
        Intent intent = new Intent(context, getProviderClass());

        intent.setAction(getActionUpdate());

        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Runs when the first instance of this provider is placed. A single shared alarm serves all
     * instances, since onReceive refreshes every id it finds.
     */
    @Override
    public void onEnabled(Context context) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Check every minute for update
        Calendar c = Calendar.getInstance();
        // Aligns the first firing to the next whole minute; for example, 10:15:42 becomes 10:15:00
        // and then 10:16:00. The milliseconds field is left unchanged.
        c.set(Calendar.SECOND, 0);
        c.add(Calendar.MINUTE, 1);

        PendingIntent pendingIntent = getAlarmIntent(context);

        // Clears any alarm already registered under the same PendingIntent before scheduling, so
        // only one repeating alarm stays active.
        alarmManager.cancel(pendingIntent);

        // RTC_WAKEUP wakes the device at each trigger; the interval of 1000 * 60 = 60000 ms
        // repeats it every minute.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
                1000 * 60, pendingIntent);
    }

    /**
     * Runs after the last instance is removed, so the shared alarm is stopped only when no widget
     * is left to refresh.
     */
    @Override
    public void onDisabled(Context context) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(getAlarmIntent(context));
    }

    /**
     * Update the widget
     *
     * @param context
     * @param appWidgetId
     */
    public static void updateAppWidget(Context context, int appWidgetId, Class<?> configurationClass) {

        // Get the layout for the App Widget and attach an on-click listener
        // to the button

        EventMonitorData eventMonitorData;

        // Built before the try so that, if loading fails, a blank layout still receives the tap
        // handler and is pushed, and the user can reach the configuration screen.
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.event_monitor_widget_dark);

        try {

            // retrieve settings
            eventMonitorData = EventMonitorHelper.retrieveSettings(context, appWidgetId);

            // The counter is computed once and shared by the view fill and the notification check,
            // so both see the same remaining time.
            CounterData counterData = EventMonitorHelper.getCounterData(eventMonitorData);

            // With no saved settings, the widget stays the blank default layout and no
            // notification check runs.
            if (eventMonitorData != null) {

                views = getRemoteView(context, eventMonitorData, appWidgetId);

                // Initialize the view.
                views = initRemoteView(views, eventMonitorData, counterData);

                // set the selected color
                views = setColor(views, eventMonitorData);

                // send a notification if one is due
                notify(context, appWidgetId, eventMonitorData, counterData);
            }

        } catch (Exception e) {
            // Any failure in loading, drawing or notifying lands here; only a toast is shown, and
            // the update below still runs.
            Toast.makeText(context, context.getString(R.string.problemRetrievingSettingsMessage), Toast.LENGTH_LONG).show();
        }

        Intent configIntent = new Intent(context, configurationClass);

        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // The widget id serves as the request code. PendingIntent matching ignores extras, so
        // distinct codes stop instances from overwriting each other's id. FLAG_CANCEL_CURRENT
        // replaces any earlier intent for that code.
        PendingIntent onClickPendingIntent = PendingIntent.getActivity(context,
                appWidgetId, configIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        views.setOnClickPendingIntent(R.id.LinearLayoutMain,
                onClickPendingIntent);

        // Tell the AppWidgetManager to perform an update on the current app
        // widget
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
    }

    /**
     * Get the remote view from the widget
     *
     * @param context
     * @param widgetData
     * @return
     */
    public static RemoteViews getRemoteView(Context context, EventData widgetData, int appWidgetId) {

        // Always returns a fresh dark layout; widgetData and appWidgetId do not affect the result.
        return new RemoteViews(context.getPackageName(), R.layout.event_monitor_widget_dark);
    }

    /**
     * Initialize the widget view
     *
     * @param views
     * @param eventMonitorData
     * @return
     */
    public static RemoteViews initRemoteView(RemoteViews views,
                                             EventData eventMonitorData, CounterData counterData) {

        // set the description any time
        views.setTextViewText(R.id.description,
                String.valueOf(eventMonitorData.getEventDesc()));

        // Each time unit's label and value are shown or hidden as a pair. GONE removes them from
        // the layout, so the remaining units close up.
        if (eventMonitorData.isDisplayMonth()) {
            views.setViewVisibility(R.id.monthLabel, View.VISIBLE);
            views.setViewVisibility(R.id.month, View.VISIBLE);

        } else {
            views.setViewVisibility(R.id.monthLabel, View.GONE);
            views.setViewVisibility(R.id.month, View.GONE);
        }

        if (eventMonitorData.isDisplayWeek()) {
            views.setViewVisibility(R.id.weekLabel, View.VISIBLE);
            views.setViewVisibility(R.id.week, View.VISIBLE);

        } else {
            views.setViewVisibility(R.id.weekLabel, View.GONE);
            views.setViewVisibility(R.id.week, View.GONE);
        }

        if (eventMonitorData.isDisplayDay()) {
            views.setViewVisibility(R.id.dayLabel, View.VISIBLE);
            views.setViewVisibility(R.id.day, View.VISIBLE);

        } else {
            views.setViewVisibility(R.id.dayLabel, View.GONE);
            views.setViewVisibility(R.id.day, View.GONE);
        }

        if (eventMonitorData.isDisplayHour()) {
            views.setViewVisibility(R.id.hourLabel, View.VISIBLE);
            views.setViewVisibility(R.id.hour, View.VISIBLE);

        } else {
            views.setViewVisibility(R.id.hourLabel, View.GONE);
            views.setViewVisibility(R.id.hour, View.GONE);
        }

        if (eventMonitorData.isDisplayMinute()) {
            views.setViewVisibility(R.id.minuteLabel, View.VISIBLE);
            views.setViewVisibility(R.id.minute, View.VISIBLE);

        } else {
            views.setViewVisibility(R.id.minuteLabel, View.GONE);
            views.setViewVisibility(R.id.minute, View.GONE);
        }

        // All five values are written whether visible or not, so toggling visibility later needs
        // no recount.
        views.setTextViewText(R.id.month,
                String.valueOf(counterData.getCounterMonths()));

        views.setTextViewText(R.id.week,
                String.valueOf(counterData.getCounterWeeks()));

        views.setTextViewText(R.id.day,
                String.valueOf(counterData.getCounterDays()));

        views.setTextViewText(R.id.hour,
                String.valueOf(counterData.getCounterHours()));

        views.setTextViewText(R.id.minute,
                String.valueOf(counterData.getCounterMinutes()));

        return views;
    }

    /**
     * Set the color of the widget
     *
     * @param views
     * @param eventMonitorData
     * @return
     */
    public static RemoteViews setColor(RemoteViews views, EventData eventMonitorData) {

        // Three colour groups: the description, the five unit labels, and the five values.
        views.setTextColor(R.id.description, eventMonitorData.getDescriptionColorCode());

        int labelColor = eventMonitorData.getLabelColorCode();

        views.setTextColor(R.id.monthLabel, labelColor);
        views.setTextColor(R.id.weekLabel, labelColor);
        views.setTextColor(R.id.dayLabel, labelColor);
        views.setTextColor(R.id.hourLabel, labelColor);
        views.setTextColor(R.id.minuteLabel, labelColor);

        int dataColor = eventMonitorData.getDataColorCode();

        views.setTextColor(R.id.month, dataColor);
        views.setTextColor(R.id.week, dataColor);
        views.setTextColor(R.id.day, dataColor);
        views.setTextColor(R.id.hour, dataColor);
        views.setTextColor(R.id.minute, dataColor);

        // RemoteViews cannot call setBackgroundColor directly, so it is invoked by name through
        // setInt. The colour passed already includes its transparency.
        views.setInt(R.id.LinearLayoutMain, "setBackgroundColor", eventMonitorData.getBackgroundColorCodeWithTransparency());

        return views;
    }

    /**
     * Create a notification
     *
     * @param context
     * @param eventMonitorData
     * @param counterData
     */
    public static void notify(Context context, int appWidgetId, EventMonitorData eventMonitorData, CounterData counterData) {

        // Fires when either reminder is due and still unmarked. Example: with a threshold of 3, 2
        // days left gives 2 < 3, so it is due; 3 days left is not. The sent flags are not set
        // here; NotificationActivity sets them when opened, so until then each minute's update can
        // post again, replacing the earlier notification under the same id.
        Integer daysBeforeInteger = eventMonitorData.getNotificationDaysBeforeInteger();

        // if "days before" notification has not been sent and there are fewer than X days left until the event
        // or "day of" notification has not been sent and the counter has reached zero
        if ((!eventMonitorData.isNotificationDaysBeforeSent() &&
                EventMonitorHelper.getNumberOfDaysOnly(eventMonitorData) < daysBeforeInteger) ||
                (!eventMonitorData.isNotificationDayOfSent() && counterData.isCounterZero())) {
            StringBuffer message = new StringBuffer();

            message.append(context.getString(R.string.notificationForMessage));
            message.append(" ");
            message.append(eventMonitorData.getEventDesc());

            sendNotification(context, message.toString(),appWidgetId);
        }
    }

    /**
     * Send a notification
     *
     * @param context
     * @param message
     */
    private static void sendNotification(Context context, String message, int appWidgetId) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).
                setSmallIcon(R.drawable.calendar_notification).
                setContentTitle(context.getString(R.string.app_name)).
                setContentText(message).
                setAutoCancel(true).
                setColor(context.getResources().getColor(R.color.primary_200));

        // Before Lollipop, the launcher icon replaces the notification-specific small icon set
        // above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            mBuilder.setSmallIcon(R.drawable.ic_launcher);

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(context, NotificationActivity.class);

        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // The widget id is the request code, so each widget's notification opens the activity
        // carrying its own id.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, appWidgetId, resultIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Each widget posts under its own id, so a newer notification replaces only that widget's
        // earlier one.
        mNotificationManager.notify(appWidgetId, mBuilder.build());
    }

}
