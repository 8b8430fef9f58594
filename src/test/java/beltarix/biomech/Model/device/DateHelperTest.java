package beltarix.biomech.Model.device;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateHelperTest {

    @Test
    public void unreadableDateFallsBackInsteadOfThrowing() {
        assertEquals(0, new DateHelper().parseDate("no date").getTime());
    }

    @Test
    public void usOrderIsMonthDayYearInBothFormatters() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("dateFormat", "us").commit();

        assertEquals("03-18-2023", new DateHelper().formatDateByPreference("2023.03.18", context));
        assertEquals("03-18-2023", new DateHelper().convertDateByPreference("2023.03.18", context));
    }
}
