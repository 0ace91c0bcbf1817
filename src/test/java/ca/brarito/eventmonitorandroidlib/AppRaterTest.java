/*
 * Checks the rating prompt as the countdown configuration screen triggers it. launch builds that
 * screen the given number of times under one widget id. answer presses a button of the latest
 * dialog and idles the looper, so the press's preference write lands before the next launch.
 * getShownDialogs keeps a running total within a test, so each count is compared against every
 * dialog shown so far.
 */
package ca.brarito.eventmonitorandroidlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    /** Opens the countdown configuration screen the given number of times; returns the last. */
    private static EventMonitorConfiguration launch(int times) {
        EventMonitorConfiguration screen = null;
        for (int i = 0; i < times; i++) {
            Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
            screen = Robolectric.buildActivity(EventMonitorConfiguration.class, intent).setup().get();
        }
        return screen;
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void asksOnTheFifthLaunchAgainAfterLaterAndNeverAfterRate() {
        launch(4);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        launch(1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rateMessage),
                EventMonitorConfigurationTest.dialogMessage(ShadowDialog.getLatestDialog()));
        // Later resets the count, so four more launches show nothing and the fifth shows the
        // second prompt.
        answer(DialogInterface.BUTTON_NEUTRAL);

        launch(4);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        EventMonitorConfiguration screen = launch(1);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rate now opens the store page for the test app's package name.
        assertEquals("market://details?id=ca.brarito.timesincefree", store.getDataString());

        // After Rate now, six more launches add no dialog.
        launch(6);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noThanksStopsAsking() {
        launch(5);
        // No thanks stops the prompts just as Rate now does.
        answer(DialogInterface.BUTTON_NEGATIVE);
        launch(6);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
