/* Stand-in for the PersianDate library, which no registry here serves: the Jalali date from android.icu's persian calendar. */
package saman.zamani.persiandate;

import android.icu.util.Calendar;
import android.icu.util.ULocale;

public class PersianDate {

    static final ULocale PERSIAN = new ULocale("fa_IR@calendar=persian");

    final Calendar calendar = Calendar.getInstance(PERSIAN);

    public int getShYear() {
        return calendar.get(Calendar.YEAR);
    }

    public int getShMonth() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getShDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
