package ca.brarito.eventmonitorandroidlib;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.StringTokenizer;

/**
 *
 * The configuration screen for the {@link EventMonitorWidgetProvider} widget.
 */
public abstract class AbstractEventMonitorConfiguration extends AppCompatActivity {
    /**
     * Keys under which the date and time display text is kept across activity recreation;
     * onSaveInstanceState and onRestoreInstanceState must use the same ones.
     */
    protected static final String EVENT_DATE_DISPLAY = "Event Date Display";
    protected static final String EVENT_TIME_DISPLAY = "Event Time Display";
    /**
     * Stays INVALID_APPWIDGET_ID until a subclass sets it. It is used to save settings, to update
     * the widget and in the result intent.
     */
    protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TextView eventDateDisplay = findViewById(R.id.eventDateDisplay);
        TextView eventTimeDisplay = findViewById(R.id.eventTimeDisplay);
        outState.putCharSequence(EVENT_DATE_DISPLAY,eventDateDisplay.getText());
        outState.putCharSequence(EVENT_TIME_DISPLAY, eventTimeDisplay.getText());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        TextView eventDateDisplay = findViewById(R.id.eventDateDisplay);
        TextView eventTimeDisplay = findViewById(R.id.eventTimeDisplay);
        eventDateDisplay.setText(savedInstanceState.getCharSequence(EVENT_DATE_DISPLAY));
        eventTimeDisplay.setText(savedInstanceState.getCharSequence(EVENT_TIME_DISPLAY));
    }

    /**
     * Get the background color of a button.
     *
     * @param button - the button to check.
     * @return the background color of the button.
     */
    public int getBackgroundColor(Button button)
    {
        // The cast requires the button background to be a ColorDrawable. Any other drawable throws
        // ClassCastException here, before the SDK check.
        ColorDrawable d = (ColorDrawable) button.getBackground();

        int bgColor;
        // from SDK 11 on ColorDrawable has a getColor() method
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            bgColor = d.getColor();
        } else {
            // SDK lower than 11
            try {
                // Below API 11 the color is read by reflection from the drawable's private state
                // object. Those field names are internal to the platform.
                Field field = d.getClass().getDeclaredField("mState");
                field.setAccessible(true);
                Object object = field.get(d);

                field = object.getClass().getDeclaredField("mUseColor");
                field.setAccessible(true);
                bgColor = field.getInt(object);
            } catch (Exception e) {
                // On any failure the color becomes 0 and the exception message is shown, so 0 is
                // what callers get and save.
                bgColor = 0;
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        return bgColor;

    }

    /**
     * Called when the user clicks the Apply button
     */
    public void apply(View v) {

        final EventMonitorData eventMonitorData = getEventMonitorData();

        Date now = new Date();
        // An event at or before the current instant is rejected with a dialog. Nothing is saved
        // and the activity stays open.
        if (eventMonitorData.getDate().getTime() <= now.getTime())
        {
            //Put up a dialog to alert of invalid event time
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.invalidEvent);

            builder.setMessage(R.string.notFutureEvent);

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                // Left empty on purpose: OK only dismisses the dialog.
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            AlertDialog alert = builder.create();
            alert.show();

        }
        else
        {
            Integer daysBeforeInteger =
                    eventMonitorData.getNotificationDaysBeforeInteger();

            //If days before to notify is not set or if the number of days is before
            //the notification days before then mark the notification days before to not
            //be sent
            if (daysBeforeInteger != null &&
                    EventMonitorHelper.getNumberOfDaysOnly(eventMonitorData) >= daysBeforeInteger) {
                // Example: if getNumberOfDaysOnly gives 10 and days before is 3, the flag stays
                // false. With days before 14 that point is already past, so the flag is set true.
                eventMonitorData.setNotificationDaysBeforeSent(false);
            }
            else {
                eventMonitorData.setNotificationDaysBeforeSent(true);
            }

            if (!eventMonitorData.isNotificationDayOf() ||
                    EventMonitorHelper.getCounterData(eventMonitorData).isCounterZero()) {
                // The day-of notification is marked as already sent when it is unchecked or the
                // counter is already at zero.
                eventMonitorData.setNotificationDayOfSent(true);
            }
            else {
                eventMonitorData.setNotificationDayOfSent(false);
            }


            // A failed save shows a toast and keeps the screen open, so the user can apply again
            // or cancel.
            try {

                EventMonitorHelper.saveSettings(getApplicationContext(),
                        eventMonitorData, appWidgetId);
            } catch (Exception e) {
                Toast.makeText(this,
                        getString(R.string.problemSavingSettingsMessage),
                        Toast.LENGTH_LONG).show();
                return;
            }

            updateWidget();


            // The host needs RESULT_OK with EXTRA_APPWIDGET_ID to keep the widget it is
            // configuring.
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }

    }

    /**
     * Updates the widget
     */
    protected void updateWidget() {
        // Passes the runtime subclass rather than this abstract class.
        EventMonitorWidgetProvider.updateAppWidget(getApplicationContext(),appWidgetId, getClass());
    }

    /**
     * Gets an EventMonitorData object with the changes made in the configuration activity
     * @return the EventMonitorData
     */
    protected EventMonitorData getEventMonitorData() {

        EditText eventDesc = findViewById(R.id.eventDesc);
        TextView eventDateDisplay= findViewById(R.id.eventDateDisplay);
        TextView eventTimeDisplay= findViewById(R.id.eventTimeDisplay);


        CheckBox displayMonth = findViewById(R.id.displayMonth);
        CheckBox displayWeek = findViewById(R.id.displayWeek);
        CheckBox displayDay = findViewById(R.id.displayDay);
        CheckBox displayHour = findViewById(R.id.displayHour);
        CheckBox displayMinute = findViewById(R.id.displayMinute);
        Button customDescColorButton = findViewById(R.id.customDescColorButton);
        Button customLabelColorButton = findViewById(R.id.customLabelColorButton);
        Button customDataColorButton = findViewById(R.id.customDataColorButton);
        Button customBackgroundColorButton = findViewById(R.id.customBackgroundColorButton);
        Spinner transparency = findViewById(R.id.transparency);
        EditText notificationDaysBefore = findViewById(R.id.daysBefore);
        CheckBox notificationDayOf = findViewById(R.id.dayOf);

        // Date and time go in as display text in "YYYY-MM-DD" and "HH:MM" form. Colors are read
        // back from the buttons' backgrounds. The spinner's selected item id is the transparency
        // level. Argument order must match the EventMonitorData constructor.
        return new EventMonitorData(eventDesc.getText().toString(),
                eventDateDisplay.getText().toString(),
                eventTimeDisplay.getText().toString(),
                displayMonth.isChecked(),
                displayWeek.isChecked(),
                displayDay.isChecked(),
                displayHour.isChecked(),
                displayMinute.isChecked(),
                getBackgroundColor(customDescColorButton),
                getBackgroundColor(customLabelColorButton),
                getBackgroundColor(customDataColorButton),
                getBackgroundColor(customBackgroundColorButton),transparency.getSelectedItemId(),
                notificationDaysBefore.getText().toString(),
                notificationDayOf.isChecked());



    }

    /**
     * Sets the screen values
     */
    protected abstract void setScreenValues();

    /**
     * Close the configuration activity
     */
    public void cancel(View v) {
        // No setResult call here, so the activity result stays RESULT_CANCELED.
        finish();
    }

    /**
     * Allow the user to choose from a color palette
     * This is used for the description text.
     *
     * Note that this function does NOT do any rgb to hex conversions
     * @param v
     */
    public void customDescColor(View v) {
        final Button customButton = findViewById(R.id.customDescColorButton);
        // The picker opens on the button's current color. The chosen color lives only on the
        // button's background until Apply reads it back; the other three pickers work the same
        // way.
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this,
                getBackgroundColor(customButton), new ColorPickerDialog.OnColorSelectedListener() {
                @Override
                public void colorSelected(Integer color) {
                           customButton.setBackgroundColor(color);
                }
        });
        colorPickerDialog.setDefaultColorButton(EventData.getDefaultDescColorCode());
        colorPickerDialog.show();

    }

    /**
     * Allow the user to choose from a color palette
     * This is used for the label text (ie Month, Week, Day, Hour, Minute)
     *
     * Note that this function does NOT do any rgb to hex conversions
     * @param v
     */
    public void customLabelColor(View v) {
        final Button customButton = findViewById(R.id.customLabelColorButton);
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this,
                getBackgroundColor(customButton), new ColorPickerDialog.OnColorSelectedListener() {
                @Override
                public void colorSelected(Integer color) {
                    customButton.setBackgroundColor(color);
                }
        });
        colorPickerDialog.setDefaultColorButton(EventData.getDefaultLabelColorCode());
        colorPickerDialog.show();

    }

    /**
     * Allow the user to choose from a color palette
     * This is used for the data text (ie the value for Month, Week, Day, Hour, Minute)
     *
     * Note that this function does NOT do any rgb to hex conversions
     * @param v
     */
    public void customDataColor(View v) {
        final Button customButton = findViewById(R.id.customDataColorButton);
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this,
                getBackgroundColor(customButton),new ColorPickerDialog.OnColorSelectedListener() {
               @Override
                public void colorSelected(Integer color) {
                    customButton.setBackgroundColor(color);
                }
        });
        colorPickerDialog.setDefaultColorButton(EventData.getDefaultDataColorCode());
        colorPickerDialog.show();

    }

    /**
     * Allow the user to choose from a color palette
     * This is used for the background
     *
     * Note that this function does NOT do any rgb to hex conversions
     * @param v
     */
    public void customBackgroundColor(View v) {
        final Button customButton = findViewById(R.id.customBackgroundColorButton);
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this,
                getBackgroundColor(customButton), new ColorPickerDialog.OnColorSelectedListener() {
                @Override
                public void colorSelected(Integer color) {
                    customButton.setBackgroundColor(color);
                }
        });
        colorPickerDialog.setDefaultColorButton(EventData.getDefaultBackgroundColorCode());
        colorPickerDialog.show();

    }

    /**
     * Display the date picker dialog box
     * @param v
     */
    public void showDatePickerDialog(View v) {
        TextView eventDateDisplay= findViewById(R.id.eventDateDisplay);

        // Expects the "YYYY-MM-DD" text that setDate writes. Fewer than three tokens throws
        // NoSuchElementException, and non-digits throw NumberFormatException.
        StringTokenizer st = new StringTokenizer
                (eventDateDisplay.getText().toString(), "-", false);

        int year = Integer.valueOf(st.nextToken());
        // DatePicker months run 0-11, while the display text holds 1-12; setDate adds the 1 back.
        int month = Integer.valueOf(st.nextToken())-1;
        int day= Integer.valueOf(st.nextToken());

        DatePickerFragment newFragment = DatePickerFragment.newInstance(year, month, day);
        newFragment.show(getSupportFragmentManager(), "datePicker");

    }

    /**
     * Set the date in the text view
     * @param view
     * @param year
     * @param month - should be 0 - 11
     * @param day
     */
    public void setDate(DatePicker view, int year, int month, int day) {
        String stringYear = String.valueOf(year);
        // Month and day are padded to two digits, e.g. month 8, day 3 gives "-09-03" after the
        // year.
        String stringMonth = String.valueOf(month+1);
        String stringDay = String.valueOf(day);
        if (stringMonth.length() == 1) {
            stringMonth = "0"+stringMonth;
        }
        if (stringDay.length() == 1) {
            stringDay = "0" + stringDay;
        }
        TextView eventDateDisplay= findViewById(R.id.eventDateDisplay);
        eventDateDisplay.setText(stringYear + "-" + stringMonth + "-" + stringDay);
    }

    /**
     * Show the time picker dialog
     * @param v
     */
    public void showTimePickerDialog(View v) {
        TextView eventTimeDisplay= findViewById(R.id.eventTimeDisplay);

        // Expects the "HH:MM" text that setTime writes. A missing token or non-digits throw as in
        // showDatePickerDialog.
        StringTokenizer st = new StringTokenizer
                (eventTimeDisplay.getText().toString(), ":", false);

        int hour = Integer.valueOf(st.nextToken());
        int minute = Integer.valueOf(st.nextToken());

        TimePickerFragment newFragment = TimePickerFragment.newInstance(hour, minute);
        newFragment.show(getSupportFragmentManager(), "timePicker");

    }

    /**
     * Set the time in the time display text on the screen
     *
     * @param view - the picker view
     * @param hourOfDay - the hour of day (24 hour format)
     * @param minute - the minute
     */
    public void setTime(TimePicker view, int hourOfDay, int minute) {
        // Hour and minute are padded to two digits, e.g. 7 and 5 give "07:05", the form
        // EventData.setTime parses.
        String stringHour = String.valueOf(hourOfDay);
        String stringMinute = String.valueOf(minute);
        if (stringHour.length() == 1) {
            stringHour = "0"+stringHour;
        }
        if (stringMinute.length() == 1) {
            stringMinute = "0" + stringMinute;
        }
        TextView eventTimeDisplay= findViewById(R.id.eventTimeDisplay);
        eventTimeDisplay.setText(stringHour + ":" + stringMinute);
    }
}
