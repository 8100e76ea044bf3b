/*
 * Checks under Robolectric that DateTextWatcher, bound to an EditText, turns eight typed digits in
 * day, month, year order into dd-MM-yyyy. It also checks that a day past the month's end drops to
 * that month's last day, after the watcher's own calendar is moved to a 31st by reflection.
 */
package widget;

import static org.junit.Assert.assertEquals;

import android.content.ContextWrapper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DateTextWatcherTest {

    /** A screen that takes the watcher's calls, as the profile screen does. */
    private static class Screen extends ContextWrapper implements DateTextWatcher.DateInputListener {
        Screen() {
            super(RuntimeEnvironment.getApplication());
        }

        /**
         * Left empty: the test reads only the EditText's text, never what the watcher reports
         * here.
         */
        @Override
        public void onDateFormatted(String date, int cursor) {
        }

        @Override
        public void onDateChanged(String date, int cursor) {
        }
    }

    @Test
    public void onThe31stADayPastTheEndOfAShortMonthIsCapped() {
        Screen screen = new Screen();
        EditText dob = new EditText(screen);
        DateTextWatcher watcher = new DateTextWatcher(dob, screen);
        // Today is the 31st of a month.
        Calendar today = ReflectionHelpers.getField(watcher, "calendar");
        today.set(2026, Calendar.DECEMBER, 31);

        // April has 30 days, so the typed day 31 is expected to drop to 30.
        dob.setText("31042000");
        assertEquals("30-04-2000", dob.getText().toString());

        // 2001 is not a leap year, so 28 is February's last day.
        dob.setText("30022001");
        assertEquals("28-02-2001", dob.getText().toString());
    }
}
