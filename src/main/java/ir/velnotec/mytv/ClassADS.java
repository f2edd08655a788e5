/*
 * Looks up ad switches in a named preference file and counts calls to decide when an ad shows.
 * getStatus compares with "1" exactly, so "true" or a missing key reads as off. ReadPref_folder
 * opens whichever file name it is passed, not only prefsName.
 */
package ir.velnotec.mytv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the ad settings from the preference file it is given (the players pass their package
 * name). A setting is on when its value is "1".
 */
public class ClassADS {

    private final Context context;
    private final String prefsName;

    public ClassADS(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    public boolean getStatus(String key) {
        return "1".equals(ReadPref_folder(prefsName, key, "0"));
    }

    public String ReadPref_folder(String PackageName, String key, String defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PackageName, Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    /**
     * Counts each call and answers true on every third one, starting the count again.
     */
    public boolean shouldShowAd(Context context) {
        // A fresh AdsManager is built on each call, so the count persists only through
        // AdsManager's own storage. With threshold 3, the calls give false, false, true, and then
        // repeat.
        AdsManager adsManager = new AdsManager(context, 3);
        adsManager.incrementCounter();
        if (adsManager.shouldShowAds()) {
            adsManager.resetCounter();
            return true;
        }
        return false;
    }
}
