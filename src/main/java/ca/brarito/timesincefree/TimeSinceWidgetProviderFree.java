/*
 * Free-edition widget provider that overrides the shared provider's hooks with its own update
 * action and class, and redraws widgets when they update.
 */
package ca.brarito.timesincefree;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import ca.brarito.timesincelib.TimeSinceWidgetProvider;

public class TimeSinceWidgetProviderFree extends TimeSinceWidgetProvider {

	public String getActionUpdate() {
		return "ca.brarito.timesincefree.action.update";
	}

	@Override
	public Class getProviderClass() {
		return TimeSinceWidgetProviderFree.class;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
        	// Each id is redrawn on its own with the free configuration class; an empty id array
        	// does nothing.
        	TimeSinceWidgetProvider.updateTimeSinceWidget(context, id, TimeSinceConfigurationFree.class);
        }        
		
	}

}
