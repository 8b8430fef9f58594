/*
 * Checks DateHelper's date parsing and its formatting under the "dateFormat" preference.
 */
package beltarix.biomech.Model.device;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DateHelperTest {

    @Test
    public void unreadableDateFallsBackInsteadOfThrowing() {
        // An unparseable string yields the epoch, time 0, instead of an exception.
        assertEquals(0, new DateHelper().parseDate("no date").getTime());
    }

    @Test
    public void usOrderIsMonthDayYearInBothFormatters() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("dateFormat", "us").commit();

        // The input is ordered year.month.day; with "us", both methods return it as
        // month-day-year.
        assertEquals("03-18-2023", new DateHelper().formatDateByPreference("2023.03.18", context));
        assertEquals("03-18-2023", new DateHelper().convertDateByPreference("2023.03.18", context));
    }

    @Test
    public void anExamAtNoonIsDatedAtNoon() {
        Calendar at = Calendar.getInstance();
        at.setTime(new DateHelper().parseDate("2023.03.18 12.30.00"));
        // Hour 12 shows that "12.30.00" is read on a 24-hour clock; a 12-hour reading without
        // AM/PM would give 0:30.
        assertEquals(12, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
    }
}
