package ca.brarito.timesincefree;

import ca.brarito.timesincelib.TimeSinceConfiguration;

/**
 * The free app's configuration screen for the Time Since widget. The widget update and the
 * widget's click intent name this class, so the widget reopens this screen.
 */
public class TimeSinceConfigurationFree extends TimeSinceConfiguration {

}
