/*
 * Runs under the Robolectric test runner but asserts nothing. run queries this app's receivers for
 * the widget-update broadcast and hands each one to addWidget. addWidget enables the provider,
 * creates a widget, fills in and applies its configuration screen, and prints the outcome.
 * configureActivity reads the configure class from each provider's XML meta-data, and the end of
 * that class name picks countdown or time-since defaults. The main looper is idled after each
 * broadcast and click, so queued work has run before the next step reads state.
 */
package ca.brarito;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import ca.brarito.eventmonitorandroidlib.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the home screen (the widget host) for each widget that the app's manifest registers, and
 * the user who sets it up: adds the widget, opens its configuration screen, types the entry given
 * on the command line, clicks Apply and prints what the user would see. Run it with the command
 * in README.md; surefire's default patterns leave it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

    /**
     * Value and label views for year down to minute. Only those visible on the widget are added to
     * the printed line, so units the entry hides do not appear.
     */
    private static final int[] UNITS = {R.id.year, R.id.yearLabel, R.id.month, R.id.monthLabel,
            R.id.week, R.id.weekLabel, R.id.day, R.id.dayLabel, R.id.hour, R.id.hourLabel,
            R.id.minute, R.id.minuteLabel};

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager packageManager = context.getPackageManager();
        // setPackage keeps the query to this app's receivers. GET_META_DATA below makes each
        // ActivityInfo carry the meta-data that configureActivity parses.
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
        for (ResolveInfo receiver : packageManager.queryBroadcastReceivers(update, PackageManager.GET_META_DATA)) {
            addWidget(context, receiver.activityInfo);
        }
    }

    private void addWidget(Context context, ActivityInfo receiver) throws Exception {
        String configure = configureActivity(context, receiver);
        // Only a configure class whose name ends in EventMonitorConfiguration counts as a
        // countdown. A name such as TimeSinceConfigurationFree falls to time-since.
        boolean countdown = configure.endsWith("EventMonitorConfiguration");
        String key = countdown ? "countdown" : "timesince";
        Calendar date = Calendar.getInstance();
        // The default entry is ten days ahead for a countdown and one year back for time-since, so
        // each default lies on the side of now that its widget counts toward or from.
        date.add(countdown ? Calendar.DAY_OF_MONTH : Calendar.YEAR, countdown ? 10 : -1);
        // System properties such as countdown.description or timesince.date override each default.
        // Date and time use the yyyy-MM-dd and HH:mm forms that are typed into the screen's
        // fields.
        String description = System.getProperty(key + ".description", countdown ? "Holidays" : "Moved in");
        String day = System.getProperty(key + ".date", new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()));
        String time = System.getProperty(key + ".time", new SimpleDateFormat("HH:mm").format(date.getTime()));

        // The host enables the provider for its first widget, then adds the widget.
        ComponentName provider = new ComponentName(context, receiver.name);
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
        shadowOf(Looper.getMainLooper()).idle();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        @SuppressWarnings("unchecked")
        Class<? extends AppWidgetProvider> providerClass = (Class<? extends AppWidgetProvider>) Class.forName(receiver.name);
        // The shadow manager builds the provider from its class, using the dark layout for every
        // widget. It returns the new id, which the configuration screen then receives as
        // EXTRA_APPWIDGET_ID.
        int appWidgetId = shadowOf(appWidgetManager).createWidget(providerClass, R.layout.event_monitor_widget_dark);

        // The host opens the configuration screen that the provider's XML names.
        Intent intent = new Intent().setClassName(context, configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        Activity screen = Robolectric.buildActivity(Class.forName(configure).asSubclass(Activity.class), intent)
                .setup().get();
        ((TextView) screen.findViewById(R.id.eventDesc)).setText(description);
        ((TextView) screen.findViewById(R.id.eventDateDisplay)).setText(day);
        ((TextView) screen.findViewById(R.id.eventTimeDisplay)).setText(time);
        // Idling after Apply lets posted work finish, so the dialog, finish state and widget views
        // read below have settled.
        screen.findViewById(R.id.apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println(receiver.loadLabel(context.getPackageManager()) + " widget " + appWidgetId
                + ": entry \"" + description + "\" " + day + " " + time);
        // A dialog still showing after Apply, such as a refusal of the entry, has its title and
        // message printed. It is then dismissed, so the next widget's check does not report it
        // again.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("  dialog: " + title.getText() + ": " + message.getText());
            dialog.dismiss();
        }
        // A finishing screen reports the result code it set. RESULT_OK is what the tests expect
        // after an accepted entry.
        System.out.println("  screen " + (screen.isFinishing() ? "finished with "
                + (shadowOf(screen).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED")
                : "still open"));
        View widget = shadowOf(appWidgetManager).getViewFor(appWidgetId);
        StringBuilder shown = new StringBuilder(((TextView) widget.findViewById(R.id.description)).getText());
        for (int unit : UNITS) {
            TextView view = widget.findViewById(unit);
            if (view.getVisibility() == View.VISIBLE) {
                shown.append(' ').append(view.getText());
            }
        }
        System.out.println("  widget shows: " + shown);
    }

    /** Reads the configure attribute of the provider's appwidget-provider XML. */
    private static String configureActivity(Context context, ActivityInfo receiver) throws Exception {
        XmlResourceParser parser = receiver.loadXmlMetaData(context.getPackageManager(),
                AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Skips ahead to the first start tag, the root element, whose android-namespace configure
        // attribute names the configuration activity.
        while (parser.getEventType() != XmlResourceParser.START_TAG) {
            parser.next();
        }
        return parser.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
    }
}
