/*
 * Configuration screen for one home-screen widget instance. onCreate reads the widget id from the
 * launching intent and closes at once when it is invalid. Otherwise it shows the setup layout,
 * fills it through setScreenValues and presets a canceled result. setScreenValues asks
 * EventMonitorHelper.retrieveSettings for that id's stored settings. It copies them into the views
 * or, when none exist, fills in the current date and time with default display options and
 * colours.
 */
package ca.brarito.eventmonitorandroidlib;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EventMonitorConfiguration extends AbstractEventMonitorConfiguration {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent startIntent = getIntent();
		Bundle extras = startIntent.getExtras();
		// With no extras, the widget id keeps the value already held in the inherited field.
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		} else {
			setContentView(R.layout.event_monitor_setup);
			setScreenValues();
			AppRater.app_launched(this);

			// Cancel out - in case user presses the Cancel button without
			// entering anything
			Intent cancelResultValue = new Intent();
			// The widget id goes into the result because the widget host matches the result to the
			// widget being configured by that extra.
			cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			setResult(RESULT_CANCELED, cancelResultValue);
		}
	}

	/**
	 * Any exception while loading settings or filling the views is caught and reported with a long
	 * toast. Views set before the failure keep their new values; the rest stay as the layout
	 * defines them.
	 */
	@Override
	protected void setScreenValues() {
		try {
			EventMonitorData eventMonitorData = EventMonitorHelper.retrieveSettings(getApplicationContext(), appWidgetId);

			EditText eventDesc = findViewById(R.id.eventDesc);
			TextView eventDateDisplay = findViewById(R.id.eventDateDisplay);
			TextView eventTimeDisplay = findViewById(R.id.eventTimeDisplay);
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

			// A null result means nothing is stored yet for this widget. These defaults match the
			// fallbacks EventMonitorData uses when reading: day, hour and minute shown, month and
			// week not, default colours and transparency 5.
			if (eventMonitorData == null) {
				Date myDate = new Date();
				// Both formats use the device's default locale and time zone, so the fields show
				// local date and time, such as 14:05 in the time field.
				Format formatter = new SimpleDateFormat("yyyy-MM-dd");
				eventDateDisplay.setText(formatter.format(myDate));

				formatter = new SimpleDateFormat("HH:mm");
				eventTimeDisplay.setText(formatter.format(myDate));

				displayDay.setChecked(true);
				displayHour.setChecked(true);
				displayMinute.setChecked(true);

				customDescColorButton.setBackgroundColor(EventData.getDefaultDescColorCode());
				customLabelColorButton.setBackgroundColor(EventData.getDefaultLabelColorCode());
				customDataColorButton.setBackgroundColor(EventData.getDefaultDataColorCode());
				customBackgroundColorButton.setBackgroundColor(EventData.getDefaultBackgroundColorCode());
				// Selects spinner position 5 (zero-based, so the sixth entry), the same value
				// EventMonitorData falls back to for transparency.
				transparency.setSelection(5);
			} else {
				eventDesc.setText(eventMonitorData.getEventDesc());
				eventDateDisplay.setText(eventMonitorData.getStringDate());
				eventTimeDisplay.setText(eventMonitorData.getStringTime());
				displayMonth.setChecked(eventMonitorData.isDisplayMonth());
				displayWeek.setChecked(eventMonitorData.isDisplayWeek());
				displayDay.setChecked(eventMonitorData.isDisplayDay());
				displayHour.setChecked(eventMonitorData.isDisplayHour());
				displayMinute.setChecked(eventMonitorData.isDisplayMinute());
				customDescColorButton.setBackgroundColor(eventMonitorData.getDescriptionColorCode());
				customLabelColorButton.setBackgroundColor(eventMonitorData.getLabelColorCode());
				customDataColorButton.setBackgroundColor(eventMonitorData.getDataColorCode());
				customBackgroundColorButton.setBackgroundColor(eventMonitorData.getBackgroundColorCode());
				// The stored transparency is used directly as a zero-based spinner position.
				transparency.setSelection(eventMonitorData.getTransparency());
				// The days-before value is kept as text, so it is shown exactly as stored,
				// including an empty string.
				notificationDaysBefore.setText(eventMonitorData.getNotificationDaysBefore());
				notificationDayOf.setChecked(eventMonitorData.isNotificationDayOf());
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.problemRetrievingSettingsMessage), Toast.LENGTH_LONG).show();
		}
	}

}
