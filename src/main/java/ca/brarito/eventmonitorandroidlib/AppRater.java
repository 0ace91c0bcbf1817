package ca.brarito.eventmonitorandroidlib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

/**
 * Asks the user to rate the app once it has been launched often enough. The launch count and the
 * user's answer are kept in the rater's own preferences.
 */
public class AppRater {

    private static final String PREFERENCES = "AppRater";
    private static final String LAUNCH_COUNT = "Launch Count";
    private static final String DONT_SHOW_AGAIN = "Dont Show Again";

    /**
     * Launches counted before the user is asked, and again after each "Later".
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    /**
     * Counts a launch of a configuration screen and asks for a rating when the count reaches
     * LAUNCHES_UNTIL_PROMPT, unless the user rated the app or declined.
     *
     * @param context - the configuration screen
     */
    public static void app_launched(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES, 0);
        if (settings.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }

        int launchCount = settings.getInt(LAUNCH_COUNT, 0) + 1;
        settings.edit().putInt(LAUNCH_COUNT, launchCount).commit();

        if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
            showRateDialog(context, settings);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences settings) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.rateTitle)
                .setMessage(R.string.rateMessage)
                .setPositiveButton(R.string.rateNow, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        settings.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton(R.string.rateLater, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Counting starts over, so the user is asked again later.
                        settings.edit().putInt(LAUNCH_COUNT, 0).commit();
                    }
                })
                .setNegativeButton(R.string.rateNever, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        settings.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
                    }
                });
        builder.create().show();
    }
}
