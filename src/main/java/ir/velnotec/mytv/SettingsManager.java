/*
 * Reads display preferences from the "settings" file, falling back to one column when nothing is
 * stored.
 */
package ir.velnotec.mytv;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

public class SettingsManager {

    private static final String PREF_NAME = "settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isColumnCountTwo(Context context) {
        return prefs(context).getBoolean("column_count_two", false);
    }

    public static int getScreenOrientation(Context context) {
        // With nothing stored, ActivityInfo's unspecified orientation is returned, which leaves
        // the choice to the system.
        return prefs(context).getInt("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
