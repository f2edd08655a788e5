/* Stand-in for the PersianDate library, which no registry here serves: the Jalali date from android.icu's persian calendar. */
package saman.zamani.persiandate;

import android.icu.text.SimpleDateFormat;

/**
 * Pattern letters: l weekday name, j day, F month name, Y year, m month and d day as two digits;
 * anything else is copied as it stands.
 */
public class PersianDateFormat {

    private final String pattern;

    public PersianDateFormat(String pattern) {
        this.pattern = pattern;
    }

    public String format(PersianDate date) {
        StringBuilder icu = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            switch (c) {
                case 'l': icu.append("EEEE"); break;
                case 'j': icu.append('d'); break;
                case 'F': icu.append("MMMM"); break;
                case 'Y': icu.append('y'); break;
                case 'm': icu.append("MM"); break;
                case 'd': icu.append("dd"); break;
                // Other letters, which the library reads (such as H, i and s for time), come out
                // literally here.
                default: icu.append('\'').append(c).append('\'');
            }
        }
        SimpleDateFormat format = new SimpleDateFormat(icu.toString(), PersianDate.PERSIAN);
        format.setCalendar(date.calendar);
        return format.format(date.calendar.getTime());
    }
}
