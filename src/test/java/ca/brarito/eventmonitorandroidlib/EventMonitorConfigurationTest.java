/*
 * Drives the countdown configuration screen under Robolectric, as a home screen and a user would.
 * addWidget registers a widget with the shadow AppWidgetManager, and open starts the screen for a
 * given id. enter, click and the text, color and dialogMessage readers type, tap and look, and
 * each click idles the main looper. setUp clears EventMonitorHelper's static eventMonitorDatas
 * before every test. fromNow and dialogMessage are also used by the package's other tests.
 */
package ca.brarito.eventmonitorandroidlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EventMonitorConfigurationTest {

    private Context context;
    private AppWidgetManager appWidgetManager;

    @Before
    public void setUp() {
        // eventMonitorDatas is static, so without this, entries left by an earlier test in the
        // same process would be seen by the next.
        EventMonitorHelper.eventMonitorDatas.clear();
        context = RuntimeEnvironment.getApplication();
        appWidgetManager = AppWidgetManager.getInstance(context);
    }

    /** Adds a countdown widget and opens its configuration screen, as the home screen does. */
    private ActivityController<EventMonitorConfiguration> addWidget() {
        // Every widget here uses the dark layout. The returned id is the one open passes to the
        // screen.
        int appWidgetId = shadowOf(appWidgetManager).createWidget(EventMonitorWidgetProvider.class,
                R.layout.event_monitor_widget_dark);
        return open(appWidgetId);
    }

    private ActivityController<EventMonitorConfiguration> open(int appWidgetId) {
        Intent intent = new Intent(context, EventMonitorConfiguration.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // setup runs the activity through create, start and resume, so the screen is laid out and
        // ready for input when it is returned.
        return Robolectric.buildActivity(EventMonitorConfiguration.class, intent).setup();
    }

    /**
     * Waits out the last seconds of a minute: counts round at the event's minute, so the minute
     * must not turn between taking the event from now and the count.
     */
    public static void clearOfMinuteEnd() {
        // The event is taken from now and the count is taken moments later. Waiting while the
        // second is 55 or more leaves at least five seconds for both to fall in the same minute,
        // at the cost of sleeping up to about five seconds.
        while (Calendar.getInstance().get(Calendar.SECOND) >= 55) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Now plus the given days, hours and minutes. */
    static Date fromNow(int days, int hours, int minutes) {
        clearOfMinuteEnd();
        // 24L makes the sum a long before it is scaled to milliseconds. fromNow(2, 5, 30) adds (48
        // + 5) × 60 + 30 = 3210 minutes, or 192,600,000 ms. Negative parts move the date into the
        // past.
        return new Date(System.currentTimeMillis() + ((days * 24L + hours) * 60 + minutes) * 60000);
    }

    /** Types the event into the screen's description, date and time fields. */
    static void enter(Activity screen, String description, Date event) {
        ((TextView) screen.findViewById(R.id.eventDesc)).setText(description);
        ((TextView) screen.findViewById(R.id.eventDateDisplay)).setText(new SimpleDateFormat("yyyy-MM-dd").format(event));
        ((TextView) screen.findViewById(R.id.eventTimeDisplay)).setText(new SimpleDateFormat("HH:mm").format(event));
    }

    /**
     * Idles the main looper after the click, so work posted by the handler, such as a dialog or
     * finishing, has run before the assertions.
     */
    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Only valid for views whose background is a ColorDrawable, which is what buttons coloured
     * with setBackgroundColor have.
     */
    static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static String dialogMessage(Dialog dialog) {
        // Reads the standard message view from the dialog's decor view, which works for the alert
        // dialogs used here.
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    @Test
    public void applyWithFutureEventSavesDrawsWidgetAndReturnsOk() throws Exception {
        EventMonitorConfiguration screen = addWidget().get();
        // A new widget's screen starts at today's date, with weeks off, days and minutes on, the
        // default label colour and transparency position 5.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(screen.getWindow().getDecorView(), R.id.eventDateDisplay));
        assertFalse(((CheckBox) screen.findViewById(R.id.displayWeek)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.displayDay)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.displayMinute)).isChecked());
        assertEquals(EventData.DEFAULT_LABEL_COLOR, color(screen.findViewById(R.id.customLabelColorButton)));
        assertEquals(5, ((Spinner) screen.findViewById(R.id.transparency)).getSelectedItemPosition());

        // The event is ten days, two hours and thirty minutes ahead, so the widget is expected to
        // show 10, 2 and 30.
        enter(screen, "Party", fromNow(10, 2, 30));
        click(screen, R.id.apply);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(screen.appWidgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Settings are stored in a preferences file named by the widget id, with the description
        // under the key Desc.
        assertEquals("Party", context.getSharedPreferences(String.valueOf(screen.appWidgetId), 0).getString("Desc", null));

        View widget = shadowOf(appWidgetManager).getViewFor(screen.appWidgetId);
        assertEquals("Party", text(widget, R.id.description));
        // Unchosen units are hidden; the month value and the week label are checked as samples.
        assertEquals(View.GONE, widget.findViewById(R.id.month).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.weekLabel).getVisibility());
        assertEquals("10 2 30", text(widget, R.id.day) + " " + text(widget, R.id.hour) + " " + text(widget, R.id.minute));
        assertEquals(EventData.DEFAULT_DESC_COLOR, ((TextView) widget.findViewById(R.id.description)).getCurrentTextColor());
        // Transparency 5 halves the black background's alpha.
        assertEquals(0x80000000, color(widget.findViewById(R.id.LinearLayoutMain)));
    }

    @Test
    public void applyWithPastEventShowsInvalidEventDialogAndSavesNothing() throws Exception {
        EventMonitorConfiguration screen = addWidget().get();
        // One minute in the past.
        enter(screen, "Party", fromNow(0, 0, -1));
        click(screen, R.id.apply);

        assertEquals(context.getString(R.string.notFutureEvent), dialogMessage(ShadowDialog.getLatestDialog()));
        assertFalse(screen.isFinishing());
        // retrieveSettings returning null shows that the refused entry left nothing stored for the
        // id.
        assertNull(EventMonitorHelper.retrieveSettings(context, screen.appWidgetId));
    }

    @Test
    public void reconfigureShowsSavedValuesCancelKeepsThemAndTypedDateSurvivesRecreation() throws Exception {
        int appWidgetId = shadowOf(appWidgetManager).createWidget(EventMonitorWidgetProvider.class,
                R.layout.event_monitor_widget_dark);
        // The five flags follow the month, week, day, hour, minute order. The assertions below tie
        // the fourth number to the background colour button, the fifth to the transparency
        // position, "3" to the days-before field and the last flag to the day-of box.
        EventMonitorHelper.saveSettings(context, new EventMonitorData("Trip", "2040-03-04", "05:06",
                true, false, true, false, true, 1, 2, 3, 4, 7, "3", true), appWidgetId);
        // The static collection is cleared again after saving, so the screen starts from the same
        // empty state as after setUp.
        EventMonitorHelper.eventMonitorDatas.clear();

        ActivityController<EventMonitorConfiguration> controller = open(appWidgetId);
        EventMonitorConfiguration screen = controller.get();
        View root = screen.getWindow().getDecorView();
        assertEquals("Trip 2040-03-04 05:06 3", text(root, R.id.eventDesc) + " " + text(root, R.id.eventDateDisplay)
                + " " + text(root, R.id.eventTimeDisplay) + " " + text(root, R.id.daysBefore));
        assertTrue(((CheckBox) screen.findViewById(R.id.displayMonth)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.displayHour)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.dayOf)).isChecked());
        assertEquals(4, color(screen.findViewById(R.id.customBackgroundColorButton)));
        assertEquals(7, ((Spinner) screen.findViewById(R.id.transparency)).getSelectedItemPosition());

        ((TextView) screen.findViewById(R.id.eventDateDisplay)).setText("2041-01-02");
        ((TextView) screen.findViewById(R.id.eventTimeDisplay)).setText("23:59");
        // recreate destroys the activity and builds a new one from its saved state. The typed date
        // and time must therefore survive through that state, not through the stored settings.
        controller.recreate();
        screen = controller.get();
        assertEquals("2041-01-02", text(screen.getWindow().getDecorView(), R.id.eventDateDisplay));
        assertEquals("23:59", text(screen.getWindow().getDecorView(), R.id.eventTimeDisplay));

        ((TextView) screen.findViewById(R.id.eventDesc)).setText("Changed");
        // Cancel finishes with RESULT_CANCELED but still returns the widget id, and the typed
        // "Changed" never reaches the stored description.
        click(screen, R.id.cancel);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(appWidgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals("Trip", context.getSharedPreferences(String.valueOf(appWidgetId), 0).getString("Desc", null));
    }

    @Test
    public void pickersOpenAtTheShownValueAndWriteThePickBack() {
        EventMonitorConfiguration screen = addWidget().get();
        ((TextView) screen.findViewById(R.id.eventDateDisplay)).setText("2031-05-09");
        ((TextView) screen.findViewById(R.id.eventTimeDisplay)).setText("07:05");

        // Clicking the date field shows the picker fragment under the tag datePicker, opened at
        // the date the field shows.
        click(screen, R.id.eventDateDisplay);
        DatePickerDialog datePicker = (DatePickerDialog) ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        assertEquals(2031, datePicker.getDatePicker().getYear());
        // The picker counts months from 0, so May, shown as 05, opens as 4.
        assertEquals(4, datePicker.getDatePicker().getMonth());
        assertEquals(9, datePicker.getDatePicker().getDayOfMonth());
        // Month 0 is January, and the field writes it back as 01, giving 2032-01-03.
        datePicker.updateDate(2032, 0, 3);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2032-01-03", text(screen.getWindow().getDecorView(), R.id.eventDateDisplay));

        click(screen, R.id.eventTimeDisplay);
        TimePickerDialog timePicker = (TimePickerDialog) ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("timePicker")).getDialog();
        assertEquals(7, shadowOf(timePicker).getHourOfDay());
        assertEquals(5, shadowOf(timePicker).getMinute());
        // The time picker opens in 24-hour view, and 21:04 comes back unchanged in HH:mm form.
        assertTrue(shadowOf(timePicker).getIs24HourView());
        timePicker.updateTime(21, 4);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("21:04", text(screen.getWindow().getDecorView(), R.id.eventTimeDisplay));
    }

    /** The palette button of the given colour in the colour picker dialog, or null. */
    private static Button swatch(View view, int color) {
        // Searches the dialog's view tree depth-first for the first button whose ColorDrawable
        // background has the given colour. The instanceof checks ensure color is only applied to
        // ColorDrawable backgrounds.
        if (view instanceof Button && view.getBackground() instanceof ColorDrawable && color(view) == color) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = swatch(((ViewGroup) view).getChildAt(i), color);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pickedPaletteAndDefaultColoursReachTheButtonsAndTheWidget() {
        EventMonitorConfiguration screen = addWidget().get();

        click(screen, R.id.customLabelColorButton);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The label's default colour is in the palette, so the picker marks it with the check mark
        // as the current colour.
        assertEquals("\u2713", swatch(picker.getWindow().getDecorView(), EventData.DEFAULT_LABEL_COLOR).getText().toString());
        // A swatch click hands the colour to the screen and closes the dialog.
        swatch(picker.getWindow().getDecorView(), 0xFFCC0000).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isShowing());
        assertEquals(0xFFCC0000, color(screen.findViewById(R.id.customLabelColorButton)));

        click(screen, R.id.customDescColorButton);
        picker = ShadowDialog.getLatestDialog();
        swatch(picker.getWindow().getDecorView(), 0xFF669900).performClick();
        // Reopening the label picker marks red, the colour just picked, as current.
        click(screen, R.id.customLabelColorButton);
        picker = ShadowDialog.getLatestDialog();
        assertEquals("\u2713", swatch(picker.getWindow().getDecorView(), 0xFFCC0000).getText().toString());
        ((android.support.v7.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EventData.DEFAULT_LABEL_COLOR, color(screen.findViewById(R.id.customLabelColorButton)));

        enter(screen, "Party", fromNow(3, 0, 0));
        click(screen, R.id.apply);
        View widget = shadowOf(appWidgetManager).getViewFor(screen.appWidgetId);
        // Apply carries the picked description colour and the restored label colour onto the
        // widget's views.
        assertEquals(0xFF669900, ((TextView) widget.findViewById(R.id.description)).getCurrentTextColor());
        assertEquals(EventData.DEFAULT_LABEL_COLOR, ((TextView) widget.findViewById(R.id.dayLabel)).getCurrentTextColor());
    }

    /**
     * The days-before notification counts as sent when no days are set or the point is already
     * past; the day-of one when it is not asked for.
     */
    @Test
    public void applyMarksNotificationsThatCanNoLongerFallDueAsSent() throws Exception {
        // Each case is {days before, days until the event}. Five days before an event 10 days away
        // still lies ahead, five days before one 3 days away has already passed, and an empty
        // field sets no days.
        String[][] cases = {{"5", "10"}, {"5", "3"}, {"", "10"}};
        boolean[] daysBeforeSent = {false, true, true};
        for (int i = 0; i < cases.length; i++) {
            EventMonitorConfiguration screen = addWidget().get();
            enter(screen, "Party", fromNow(Integer.parseInt(cases[i][1]), 1, 0));
            ((TextView) screen.findViewById(R.id.daysBefore)).setText(cases[i][0]);
            ((CheckBox) screen.findViewById(R.id.dayOf)).setChecked(i == 0);
            click(screen, R.id.apply);
            EventMonitorData saved = EventMonitorHelper.retrieveSettings(context, screen.appWidgetId);
            assertEquals(cases[i][0], daysBeforeSent[i], saved.isNotificationDaysBeforeSent());
            assertEquals(i != 0, saved.isNotificationDayOfSent());
        }
    }
}
