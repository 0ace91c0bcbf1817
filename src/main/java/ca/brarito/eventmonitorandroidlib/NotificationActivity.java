/*
 * Shows the reminder dialog opened from a widget's notification, then records that reminder as
 * sent. onCreate reads the widget id from the launching intent and closes at once without one.
 * Otherwise it shows a managed dialog, and building that dialog calls getMessage. getMessage
 * reloads the settings, chooses the "days before" or "day of" text, and saves the matching sent
 * flag. The user can then share the text or close the dialog; either choice finishes the activity.
 */
package ca.brarito.eventmonitorandroidlib;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

/**
 * Notification Activity
 */
public class NotificationActivity extends Activity {

    /**
     * Key for the managed dialog; onCreateDialog builds the same dialog whatever id it gets.
     */
    private static final int DIALOG_ID = 1;

    /**
     * Stays INVALID_APPWIDGET_ID when the intent has no extras or no id, which sends onCreate down
     * the finish path.
     */
    protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        Bundle extras = intent.getExtras();

        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();

        } else {

            showDialog(DIALOG_ID);
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The message is built once, when the dialog is created, so the sent flag is saved at this
        // point, not when a button is pressed. It is final so both listeners can capture it.
        final String message = getMessage();

        // Not cancelable, so Back does not dismiss it; only the two buttons end the activity.
        builder.setTitle(getString(R.string.notificationTitle))
                .setMessage(message)
                .setCancelable(false)
                .setNeutralButton(getString(R.string.share), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        EventMonitorHelper.share(NotificationActivity.this, message);
                        NotificationActivity.this.finish();
                    }
                })
                .setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        NotificationActivity.this.finish();
                    }
                });

        return builder.create();
    }

    /**
     * Build the notification message and mark the notification as sent
     *
     * @return
     */
    private String getMessage() {

        String message;

        EventMonitorData eventMonitorData;
        CounterData counterData;

        try {
            // retrieve settings
            eventMonitorData = EventMonitorHelper.retrieveSettings(this.getApplicationContext(), appWidgetId);

            counterData = EventMonitorHelper.getCounterData(eventMonitorData);

            message = new String();

            Integer daysBeforeInteger = eventMonitorData.getNotificationDaysBeforeInteger();

            // If "days before" notification has not been sent and there are fewer than X days left until the event
            if (!eventMonitorData.isNotificationDaysBeforeSent() &&
                    EventMonitorHelper.getNumberOfDaysOnly(eventMonitorData) < daysBeforeInteger) {
                // The text states the configured threshold, not the days actually left. A
                // threshold of 5 reads "5 days" even with 2 left; a threshold of 1 or less uses
                // the 24-hours wording.
                if (daysBeforeInteger > 1) {
                    message =
                            getString(R.string.eventMessage) + " "
                                    + eventMonitorData.getEventDesc() + " "
                                    + getString(R.string.beginsInMessage) + " "
                                    + daysBeforeInteger + " " + getString(R.string.daysMessage);

                } else {
                    message =
                            getString(R.string.eventMessage) + " "
                                    + eventMonitorData.getEventDesc() + " "
                                    + getString(R.string.beginsInMessage) + " "
                                    + getString(R.string.twentyFourHoursMessage);
                }

                // Marked as sent, so later widget updates stop raising this reminder. If the save
                // fails, the flag exists only in memory and the reminder can come back.
                eventMonitorData.setNotificationDaysBeforeSent(true);

                // Set notification days before as sent

                try {
                    EventMonitorHelper.saveSettings(this, eventMonitorData, appWidgetId);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.problemSavingSettingsMessage), Toast.LENGTH_LONG).show();
                }
            }

            else {

                // Checked only when the "days before" reminder is not pending, so both can never
                // be marked in one call. If neither applies, the message stays an empty string.
                if (!eventMonitorData.isNotificationDayOfSent() && counterData.isCounterZero()) {

                    message =
                            getString(R.string.eventMessage) + " "
                                    + eventMonitorData.getEventDesc() + " "
                                    + getString(R.string.beginsNowMessage);

                    // Set notification day of as sent
                    eventMonitorData.setNotificationDayOfSent(true);

                    try {
                        EventMonitorHelper.saveSettings(this, eventMonitorData, appWidgetId);
                    } catch (Exception e) {
                        Toast.makeText(this, getString(R.string.problemSavingSettingsMessage), Toast.LENGTH_LONG).show();
                    }
                }
            }

        } catch (Exception e) {
            // A settings load failure also ends with an empty message, so the dialog opens with no
            // text.
            Toast.makeText(this, getString(R.string.problemRetrievingSettingsMessage), Toast.LENGTH_LONG).show();
            message = "";
        }

        return message;
    }
}
