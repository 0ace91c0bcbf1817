/*
 * Refreshes each home-screen widget with the years elapsed since its event and raises the periodic
 * reminder when one is due. For every widget id, updateTimeSinceWidget loads the settings through
 * TimeSinceHelper and computes the counter. It then builds the remote view through the shared
 * layout helpers and the year row, and finally calls notify, which may send a notification and
 * persist an updated schedule. The resulting view gets a tap that opens the configuration screen
 * for that widget and is pushed to the AppWidgetManager.
 */
package ca.brarito.timesincelib;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import ca.brarito.eventmonitorandroidlib.EventMonitorWidgetProvider;

import java.util.Calendar;

public class TimeSinceWidgetProvider extends EventMonitorWidgetProvider {

    @Override
    public String getActionUpdate() {
        return "ca.brarito.timesince.action.update";
    }

    @Override
    public Class getProviderClass() {
        return TimeSinceWidgetProvider.class;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {

            // The configuration activity passed here is what a tap on the widget opens.
            updateTimeSinceWidget(context, appWidgetId, TimeSinceConfiguration.class);
        }
    }

    public static void updateTimeSinceWidget(Context context, int appWidgetId, Class<?> configurationClass) {

        // Get the layout for the App Widget and attach an on-click listener to the main layout
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.event_monitor_widget_dark);

        // The dark default layout built above is what the widget shows if settings are missing or
        // loading fails.
        try {
            TimeSinceData timeSinceData = TimeSinceHelper.retrieveSettings(context, appWidgetId);
            // This runs before the null check, which is possible because getCounterData accepts
            // null.
            TimeSinceCounterData timeSinceCounterData = TimeSinceHelper.getCounterData(timeSinceData);

            if (timeSinceData != null) {

                // The results are reassigned in sequence, so each later step works on whatever
                // view the earlier one returned.
                views = getRemoteView(context, timeSinceData, appWidgetId);

                views = initRemoteView(views, timeSinceData, timeSinceCounterData);

                views = initTimeSinceRemoteView(views, timeSinceData, timeSinceCounterData);

                views = setColor(views, timeSinceData);

                views = setTimeSinceColor(views, timeSinceData);

                // This runs after the views are built. It may rewrite and save the notification
                // dates, but the counter already displayed does not depend on them.
                notify(context, appWidgetId, timeSinceData, timeSinceCounterData);
            }
        } catch (Exception e) {
            // After a failure, the code still attaches the click handler and pushes whatever views
            // exist, so the user can reopen the configuration.
            Toast.makeText(context, context.getString(R.string.problemRetrievingSettingsMessage), Toast.LENGTH_LONG).show();
        }

        Intent launchActivity = new Intent(context, configurationClass);
        launchActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // Using the widget id as request code keeps one pending intent per widget, since extras
        // alone do not make pending intents distinct. FLAG_CANCEL_CURRENT replaces any older one
        // so the id extra is current.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, launchActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        views.setOnClickPendingIntent(R.id.LinearLayoutMain, pendingIntent);

        // Tell the AppWidgetManager to perform an update on the current app widget
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
    }

    public static RemoteViews initTimeSinceRemoteView(RemoteViews views, TimeSinceData timeSinceData, TimeSinceCounterData timeSinceCounterData) {

        if (timeSinceData.isDisplayYear()) {
            views.setViewVisibility(R.id.yearLabel, View.VISIBLE);
            views.setViewVisibility(R.id.year, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.yearLabel, View.GONE);
            views.setViewVisibility(R.id.year, View.GONE);
        }

        views.setTextViewText(R.id.year, String.valueOf(timeSinceCounterData.getCounterYears()));

        return views;
    }

    public static RemoteViews setTimeSinceColor(RemoteViews views, TimeSinceData timeSinceData) {

        views.setTextColor(R.id.yearLabel, timeSinceData.getLabelColorCode());
        views.setTextColor(R.id.year, timeSinceData.getDataColorCode());

        return views;
    }

    /**
     * Check if user has to be notified about the next notification date
     *
     * @param context
     * @param appWidgetId
     * @param timeSinceData
     * @param timeSinceCounterData
     */
    public static void notify(Context context, int appWidgetId, TimeSinceData timeSinceData, TimeSinceCounterData timeSinceCounterData) {

        // Nothing happens for NONE; otherwise a reminder is due once the stored next notification
        // date has passed.
        if (timeSinceData.getPeriodicNotification() != TimeSinceData.NONE) {
            Calendar currentDate = Calendar.getInstance();
            Calendar dateRemind = Calendar.getInstance();
            dateRemind.setTime(timeSinceData.getNextNotificationDate());

            if (dateRemind.compareTo(currentDate) < 0) {
                StringBuffer notificationText = new StringBuffer();

                // Periods other than these four get no prefix, so the text then starts with a
                // space.
                if (timeSinceData.getPeriodicNotification() == TimeSinceData.YEARLY) {
                    notificationText.append(context.getString(R.string.yearlyMessage));
                } else if (timeSinceData.getPeriodicNotification() == TimeSinceData.MONTHLY) {
                    notificationText.append(context.getString(R.string.monthlyMessage));
                } else if (timeSinceData.getPeriodicNotification() == TimeSinceData.WEEKLY) {
                    notificationText.append(context.getString(R.string.weeklyMessage));
                } else if (timeSinceData.getPeriodicNotification() == TimeSinceData.DAILY) {
                    notificationText.append(context.getString(R.string.dailyMessage));
                }

                notificationText.append(" ");
                notificationText.append(context.getString(R.string.notificationForMessage));
                notificationText.append(" ");
                notificationText.append(timeSinceData.getEventDesc());

                // The sent date must be set to now before getNextNotificationDate runs, because
                // that method steps from the event date until it passes the sent date. The new
                // date is therefore the first period boundary after now, and the same reminder
                // does not fire again on the next update.
                sendNotification(context, notificationText.toString(), appWidgetId);

                // set date notification sent
                timeSinceData.setDateNotificationSent(currentDate);
                // determine the next notification date
                timeSinceData.setNextNotificationDate(TimeSinceHelper.getNextNotificationDate(timeSinceData));

                // When called from updateTimeSinceWidget, the object changed above is the instance
                // cached by retrieveSettings. The new dates therefore stay in effect for this
                // process even if saving fails, and only the stored copy is left behind.
                try {
                    TimeSinceHelper.saveSettings(context, timeSinceData, appWidgetId);
                } catch (Exception e) {
                    Toast.makeText(context, context.getString(R.string.problemSavingSettingsMessage), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Send notification for the event
     *
     * @param context
     * @param notificationText
     * @param appWidgetId
     */
    private static void sendNotification(Context context, String notificationText, int appWidgetId) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.clock_notification)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(notificationText)
                        .setAutoCancel(true)
                        .setColor(context.getResources().getColor(R.color.primary_200));

        // Before Lollipop, the launcher icon replaces the small icon set above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
        }

        // Open the notification activity for this widget
        Intent notificationIntent = new Intent(context, NotificationActivity.class);
        notificationIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // The widget id serves as both request code and notification id, so each widget has one
        // reminder pending intent and a newer reminder replaces the older one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, appWidgetId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(contentIntent);

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it under the widget's own id.
        mNotifyMgr.notify(appWidgetId, mBuilder.build());
    }
}
