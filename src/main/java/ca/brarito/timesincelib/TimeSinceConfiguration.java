/*
 * Configuration screen for one widget. onCreate reads the widget id, loads the layout, fills the
 * fields through setScreenValues and sets a cancel result up front. apply turns the current fields
 * into a TimeSinceData via getTimeSinceData and refuses events in the future. It then stamps the
 * notification-sent time as now, computes the next notification date, saves, redraws the widget
 * and returns OK. setScreenValues and getTimeSinceData read the same view ids, and refreshDate and
 * refreshTime write the same date and time patterns used for the defaults.
 */
package ca.brarito.timesincelib;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ca.brarito.eventmonitorandroidlib.AbstractEventMonitorConfiguration;
import ca.brarito.eventmonitorandroidlib.AppRater;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeSinceConfiguration extends AbstractEventMonitorConfiguration {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        
        if (extras != null) {
        	// appWidgetId is inherited; it stays invalid when the intent has no extras.
        	appWidgetId = extras.getInt(
        			AppWidgetManager.EXTRA_APPWIDGET_ID, 
        			AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
		
		setContentView(R.layout.time_since_setup);
		setScreenValues();
		
	    AppRater.app_launched(this);
		
		// Set before any user action, so leaving without apply reports RESULT_CANCELED with the id
		// to the widget host; apply replaces it with RESULT_OK.
		Intent cancelResultValue = new Intent();
		cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_CANCELED, cancelResultValue);
	}

	@Override 
	protected void setScreenValues() {
		try {
			TimeSinceData timeSinceData = TimeSinceHelper.retrieveSettings(getApplicationContext(), appWidgetId);
			
			EditText eventDesc = findViewById(R.id.eventDesc);
			TextView eventDateDisplay = findViewById(R.id.eventDateDisplay);
			TextView eventTimeDisplay = findViewById(R.id.eventTimeDisplay);
			CheckBox displayYear = findViewById(R.id.displayYear);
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
			Spinner periodicNotification = findViewById(R.id.periodicNotification);
			
			// A null lookup result means no settings were saved for this id, so the form gets
			// defaults instead of stored values.
			if (timeSinceData == null) 
			{
				// Defaults are the current date and time, day, hour and minute checked, the
				// default colors, transparency position 5 and no periodic notification.
				Date date = new Date();
				
				Format formatter = new SimpleDateFormat("yyyy-MM-dd");
			    eventDateDisplay.setText(formatter.format(date));
			    
			    formatter = new SimpleDateFormat("HH:mm");
			    eventTimeDisplay.setText(formatter.format(date));
			    
			    displayDay.setChecked(true);
			    displayHour.setChecked(true);
			    displayMinute.setChecked(true);
			    
			    customDescColorButton.setBackgroundColor(TimeSinceData.getDefaultDescColorCode());
			    customLabelColorButton.setBackgroundColor(TimeSinceData.getDefaultLabelColorCode());
			    customDataColorButton.setBackgroundColor(TimeSinceData.getDefaultDataColorCode());
			    customBackgroundColorButton.setBackgroundColor(TimeSinceData.getDefaultBackgroundColorCode());
			    transparency.setSelection(5);
			    periodicNotification.setSelection(TimeSinceData.NONE);
			} 
			else 
			{
				eventDesc.setText(timeSinceData.getEventDesc());
				eventDateDisplay.setText(timeSinceData.getStringDate());
				eventTimeDisplay.setText(timeSinceData.getStringTime());
				displayYear.setChecked(timeSinceData.isDisplayYear());
				displayMonth.setChecked(timeSinceData.isDisplayMonth());
				displayWeek.setChecked(timeSinceData.isDisplayWeek());
				displayDay.setChecked(timeSinceData.isDisplayDay());
				displayHour.setChecked(timeSinceData.isDisplayHour());
				displayMinute.setChecked(timeSinceData.isDisplayMinute());
				
				customDescColorButton.setBackgroundColor(timeSinceData.getDescriptionColorCode());
				customLabelColorButton.setBackgroundColor(timeSinceData.getLabelColorCode());
				customDataColorButton.setBackgroundColor(timeSinceData.getDataColorCode());
				customBackgroundColorButton.setBackgroundColor(timeSinceData.getBackgroundColorCode());
				// Stored ints are used straight as spinner positions and read back in
				// getTimeSinceData as selected item ids, so the spinner entries must stay in the
				// order of the stored values, for periodic notification NONE to YEARLY.
				transparency.setSelection(timeSinceData.getTransparency());
				periodicNotification.setSelection(timeSinceData.getPeriodicNotification());
			}
		} catch (Exception exception) {
			// If loading fails, the toast appears and the fields keep whatever the layout set.
			Toast
				.makeText(this, getString(R.string.problemRetrievingSettingsMessage), Toast.LENGTH_LONG)
				.show();		
		}
		
	}
	
	/**
	 * The View argument is not used. Nothing is saved when the event lies after the current
	 * moment; an event exactly at the current moment passes.
	 */
	public void apply(View v) {
		
		TimeSinceData timeSinceData = getTimeSinceData();
		Date now = new Date();
		if (timeSinceData.getDate().getTime() > now.getTime()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.invalidEvent);
			builder.setMessage(R.string.notPassedEvent);
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				// No action is needed; OK only dismisses the dialog, and the form stays open for
				// editing.
				public void onClick(DialogInterface dialog, int id) {
				}
				
			});
			AlertDialog alert = builder.create();
			alert.show();
			
		} else {			
			// Set before getNextNotificationDate runs, so the helper sees this moment as the last
			// notification sent.
			timeSinceData.setDateNotificationSent(Calendar.getInstance());
			timeSinceData.setNextNotificationDate(TimeSinceHelper.getNextNotificationDate(timeSinceData));
			try {
				TimeSinceHelper.saveSettings(getApplicationContext(), timeSinceData, appWidgetId);
			} catch (Exception exception) {
				// A failed save shows the toast and keeps the screen open, so the user can apply
				// again or cancel.
				Toast
					.makeText(this, getString(R.string.problemSavingSettingsMessage), Toast.LENGTH_LONG)
					.show();		
				return;
			}
	    	
	    	// Reached only after a successful save.
	    	updateWidget();
	    	
			// RESULT_OK with the id replaces the cancel result set in onCreate, so the host keeps
			// the widget.
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();	
		}
	}

	@Override
	protected void updateWidget() {
		// getClass gives the runtime class, so a subclass screen passes itself rather than this
		// base class.
		TimeSinceWidgetProvider.updateTimeSinceWidget(getApplicationContext(), appWidgetId, this.getClass());			
	}
	
	/**
	 * Builds a new record from what the form shows right now. Colors are taken from each color
	 * button through getBackgroundColor, matching setScreenValues, which paints those buttons with
	 * the stored colors. The spinner ids come back as long and are narrowed in the constructor.
	 */
	protected TimeSinceData getTimeSinceData() {
		EditText eventDesc = findViewById(R.id.eventDesc);
		TextView eventDateDisplay = findViewById(R.id.eventDateDisplay);
		TextView eventTimeDisplay = findViewById(R.id.eventTimeDisplay);
		CheckBox displayYear = findViewById(R.id.displayYear);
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
		Spinner periodicNotification = findViewById(R.id.periodicNotification);
		
		return new TimeSinceData(
			eventDesc.getText().toString(), 
			eventDateDisplay.getText().toString(), 
			eventTimeDisplay.getText().toString(), 
			displayYear.isChecked(), 
			displayMonth.isChecked(),
			displayWeek.isChecked(),
			displayDay.isChecked(), 
			displayHour.isChecked(), 
			displayMinute.isChecked(),
			getBackgroundColor(customDescColorButton), 
			getBackgroundColor(customLabelColorButton), 
			getBackgroundColor(customDataColorButton),
			getBackgroundColor(customBackgroundColorButton), 
			transparency.getSelectedItemId(),
			periodicNotification.getSelectedItemId());
	}
	
	/**
	 * Resets the date field to today in yyyy-MM-dd, the pattern setScreenValues also uses; the
	 * View argument is not used.
	 */
	public void refreshDate(View v) {
		
		Date date = new Date();
		
		Format formatter = new SimpleDateFormat("yyyy-MM-dd");
		TextView eventDateDisplay = findViewById(R.id.eventDateDisplay);
	    eventDateDisplay.setText(formatter.format(date));
	}
	
	/**
	 * Resets the time field to the current HH:mm, matching the default in setScreenValues.
	 */
	public void refreshTime(View v) {
		
		Date date = new Date();
		
		Format formatter = new SimpleDateFormat("HH:mm");
		TextView eventTimeDisplay = findViewById(R.id.eventTimeDisplay);
		eventTimeDisplay.setText(formatter.format(date));
	}

}
