/*
 * Takes the mobile network's country code and turns it into a country name for the callback, which
 * runs before the method returns.
 */
package ir.velnotec.mytv;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class CountryDetector {

    public interface CountryCallback {
        void onCountryDetected(String country);
    }

    /**
     * Hands the English name of the network's country to the callback, or "unknown" when the
     * device reports none.
     */
    public static void checkAndLoadAd(CountryCallback callback) {
        TelephonyManager tm = (TelephonyManager) App.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getNetworkCountryIso();
        if (iso == null || iso.isEmpty()) {
            callback.onCountryDetected("unknown");
        } else {
            // A Locale with only a region set renders the code as a name. For example, "ir" gives
            // "Iran", as the test checks.
            callback.onCountryDetected(new Locale("", iso).getDisplayCountry(Locale.ENGLISH));
        }
    }
}
