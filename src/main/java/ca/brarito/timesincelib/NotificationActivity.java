/*
 * Shows a non-cancelable dialog telling how long it has been since one widget's event. onCreate
 * takes the widget id from the launching intent and closes at once if the id is missing. Otherwise
 * showDialog leads to onCreateDialog, which builds the text once through getMessage from the saved
 * settings and counter data. The Share button hands that same text to the helper and closes; Close
 * just closes. Which time units appear in the text depends on the widget's periodic notification
 * setting.
 */
package ca.brarito.timesincelib;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

public class NotificationActivity extends Activity {

    private static final int DIALOG_ID = 1;
    /**
     * Stays invalid unless the intent carries the id; getMessage uses it to look up the saved
     * settings.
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

        // With no valid id there are no settings to show, so the activity ends without any UI.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        } else {
            showDialog(DIALOG_ID);
        }
    }

    /**
     * The id argument is not checked, so every call builds the same dialog.
     */
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String message = getMessage();
        // Not cancelable: back does not dismiss it, so the user leaves only through Share or
        // Close, and both finish the activity.
        builder.setTitle(getString(R.string.notificationTitle))
                .setMessage(message)
                .setCancelable(false)
                .setNeutralButton(getString(R.string.share), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        TimeSinceHelper.share(NotificationActivity.this, message);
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
     * Returns the text, or an empty string after a toast if anything fails. Example with WEEKLY
     * and counts of 1 year, 3 months, 2 weeks and 5 days: years always count, months pass since 2
     * <= 3, weeks pass since 2 <= 2, and days need DAILY. The result is itsBeenMessage, a newline,
     * then 1 yearMessage, 3 monthsMessage and 2 weeksMessage joined by commas, then sinceMessage
     * and the description.
     */
    private String getMessage() {
        String message = "";
        try {
            TimeSinceData timeSinceData = TimeSinceHelper.retrieveSettings(getApplicationContext(), appWidgetId);
            TimeSinceCounterData counterData = TimeSinceHelper.getCounterData(timeSinceData);

            StringBuffer messageBuffer = new StringBuffer();
            messageBuffer.append(getString(R.string.itsBeenMessage));
            messageBuffer.append("\n");

            // Counts the units already written, so a comma goes only between units and never
            // before the first.
            int counter = 0;
            if (counterData.getCounterYears() > 0) {
                counter++;
                messageBuffer.append(counterData.getCounterYears());
                messageBuffer.append(" ");
                if (counterData.getCounterYears() > 1) {
                    messageBuffer.append(getString(R.string.yearsMessage));
                } else {
                    messageBuffer.append(getString(R.string.yearMessage));
                }
            }
            // Relies on the constant order NONE 0, DAILY 1, WEEKLY 2, MONTHLY 3, YEARLY 4: a
            // smaller value admits more units, and YEARLY shows years only.
            if (timeSinceData.getPeriodicNotification() <= TimeSinceData.MONTHLY) {
                if (counterData.getCounterMonths() > 0) {
                    if (counter > 0) {
                        messageBuffer.append(", ");
                    }
                    counter++;
                    messageBuffer.append(counterData.getCounterMonths());
                    messageBuffer.append(" ");
                    if (counterData.getCounterMonths() > 1) {
                        messageBuffer.append(getString(R.string.monthsMessage));
                    } else {
                        messageBuffer.append(getString(R.string.monthMessage));
                    }
                }
            }
            if (timeSinceData.getPeriodicNotification() <= TimeSinceData.WEEKLY) {
                if (counterData.getCounterWeeks() > 0) {
                    if (counter > 0) {
                        messageBuffer.append(", ");
                    }
                    counter++;
                    messageBuffer.append(counterData.getCounterWeeks());
                    messageBuffer.append(" ");
                    if (counterData.getCounterWeeks() > 1) {
                        messageBuffer.append(getString(R.string.weeksMessage));
                    } else {
                        messageBuffer.append(getString(R.string.weekMessage));
                    }
                }
            }
            // Days need DAILY exactly, so NONE, which passes both checks above, still leaves days
            // out.
            if (timeSinceData.getPeriodicNotification() == TimeSinceData.DAILY) {
                if (counterData.getCounterDays() > 0) {
                    if (counter > 0) {
                        messageBuffer.append(", ");
                    }
                    counter++;
                    messageBuffer.append(counterData.getCounterDays());
                    messageBuffer.append(" ");
                    if (counterData.getCounterDays() > 1) {
                        messageBuffer.append(getString(R.string.daysMessage));
                    } else {
                        messageBuffer.append(getString(R.string.dayMessage));
                    }
                }
            }

            messageBuffer.append(" ");
            messageBuffer.append(getString(R.string.sinceMessage));
            messageBuffer.append(" ");
            messageBuffer.append(timeSinceData.getEventDesc());
            message = messageBuffer.toString();
        } catch (Exception exception) {
            Toast
                    .makeText(this, getString(R.string.problemRetrievingSettingsMessage), Toast.LENGTH_LONG)
                    .show();
        }
        return message;
    }
}
