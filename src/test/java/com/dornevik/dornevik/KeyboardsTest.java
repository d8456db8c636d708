/*
 * Exercises the calendar picker and the numeric keypad opened from steps of app 0, by dragging and
 * tapping their views and reading what lands in the step's text box. openCalendar writes the
 * system 12 or 24 hour setting before the app starts, opens the Visit Date calendar and draws it;
 * scroll moves a scroller by whole rows of the calendar's rectHeight; tab switches between the
 * date and time modes or ends with Done. The keypad helpers find keys by label in the keyboard's
 * key list and tap their centres.
 */
package com.dornevik.dornevik;

import static com.dornevik.dornevik.CurrentAppTest.box;
import static com.dornevik.dornevik.CurrentAppTest.function;
import static com.dornevik.dornevik.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.dornevik.dornevik.activities.JMFCalendarKeyboard;
import com.dornevik.dornevik.activities.JMFCurrentAppActivity;
import com.dornevik.dornevik.numberkeypad.CustomNumpadActivity;
import com.dornevik.dornevik.numberkeypad.CustomNumpadView;
import com.dornevik.start.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KeyboardsTest {

    /** From the start: the date step's calendar button, with the keyboard drawn. */
    static Activity openCalendar(String clock) {
        // The clock setting is written before the app starts, so the calendar opened next shows 12
        // or 24 hour times.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, clock);
        AppsTest.startApp(0);
        Activity calendar = function("Visit Date");
        assertTrue(calendar instanceof JMFCalendarKeyboard);
        View root = root(calendar);
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return calendar;
    }

    /** Drags a scroller by whole rows: up (positive) picks the following values. */
    static void scroll(Activity calendar, String scroller, int rows) {
        View view = find(calendar, scroller);
        // Each move shifts by exactly one row height, so a scroll of -1 moves the finger down one
        // row and picks the previous value.
        int rowHeight = ReflectionHelpers.getField(calendar, "rectHeight");
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 0; i < Math.abs(rows); i++) {
            // signum makes y fall for positive rows: with rows 2 and a row height of 40, the
            // finger moves from the centre to 80 above it in two steps.
            y -= Math.signum(rows) * rowHeight;
            touch(view, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** The tab's left link (Date or Time) or right one (Done). */
    static Activity tab(Activity calendar, boolean right) {
        View tab = find(calendar, "CalendarTab");
        // x 12 hits the left link and four pixels from the right edge hits Done; the activity on
        // top after the tap is returned.
        return tap(tab, right ? tab.getWidth() - 4 : 12, tab.getHeight() / 2f);
    }

    @Test
    public void calendarStoresThePickedDateAndTime() {
        Activity calendar = openCalendar("24");
        // From the start value 2026-12-14 15:30, month minus one gives 11, day plus two 16, year
        // plus one 2027, and in time mode hour plus two gives 17 and minute plus one 31.
        scroll(calendar, "MonthScroller", -1);
        scroll(calendar, "DayScroller", 2);
        scroll(calendar, "YearScroller", 1);
        tab(calendar, false);
        scroll(calendar, "HourScroller", 2);
        scroll(calendar, "MinuteScroller", 1);
        tab(calendar, true);
        assertEquals("2027-11-16 17:31", box("Visit Date").getText().toString());

        // A touch outside the panel closes it and keeps the value.
        calendar = function("Visit Date");
        // tap returns the activity on top afterwards, which is the app page again.
        assertTrue(tap(root(calendar), 4, 4) instanceof JMFCurrentAppActivity);
        assertEquals("2027-11-16 17:31", box("Visit Date").getText().toString());
    }

    @Test
    public void monthsWrapWithinTheYearAndTimeDragsLeaveTheDate() {
        Activity calendar = openCalendar("24");
        // December, then the next month is January, not a blank thirteenth row.
        scroll(calendar, "MonthScroller", 1);
        // In time mode the right column holds no time scroller: the hidden year stays.
        tab(calendar, false);
        scroll(calendar, "YearScroller", 1);
        // Midnight keeps the day.
        scroll(calendar, "HourScroller", 9);
        tab(calendar, true);
        // Traced from 15:30 on 2026-12-14: month plus one wraps to 01 with the year unchanged, the
        // year drag in time mode changes nothing, and hour plus nine goes from 15 to 00 with the
        // day still 14.
        assertEquals("2026-01-14 00:30", box("Visit Date").getText().toString());
    }

    @Test
    public void twelveHourClockKeepsPmTimesAndNoon() {
        Activity calendar = openCalendar("12");
        tab(calendar, true);
        // Done with no drags stores the start value, and under a 12 hour display 3 PM is still
        // written as 15.
        assertEquals("2026-12-14 15:30", box("Visit Date").getText().toString());

        // 12:05 is just past noon, which under a 12 hour clock must not come back as 00:05.
        box("Visit Date").setText("2026-12-14 12:05");
        CurrentAppTest.tapStep("Inspector");
        calendar = function("Visit Date");
        View root = root(calendar);
        // This is a new calendar activity, drawn again as in openCalendar before its tabs are
        // tapped.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        tab(calendar, true);
        assertEquals("2026-12-14 12:05", box("Visit Date").getText().toString());
    }

    /** The page's Keypad button opens the numeric keypad on the Quantity step. */
    static Activity openKeypad() {
        Activity screen = CurrentAppTest.tapStep("Keypad");
        assertTrue(screen instanceof CustomNumpadActivity);
        return screen;
    }

    /** Taps the keypad's keys by their labels. */
    static void type(Activity keypad, String... labels) {
        CustomNumpadView view = find(keypad, CustomNumpadView.class);
        for (String label : labels) {
            for (Keyboard.Key key : view.getKeyboard().getKeys()) {
                // Every key whose label matches is tapped; the padding is added because key
                // positions are measured inside the view's padding.
                if (label.equals(key.label.toString())) {
                    tap(view, view.getPaddingLeft() + key.x + key.width / 2f, view.getPaddingTop() + key.y + key.height / 2f);
                }
            }
        }
    }

    @Test
    public void numericKeypadTypesAndStoresOnDoneAndTouchButNotOnCancel() {
        AppsTest.startApp(0);
        Activity keypad = openKeypad();
        // DEL removes the 0 just typed, so the 5 follows the point.
        type(keypad, "1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0", "DEL", "5");
        EditText digits = find(keypad, EditText.class);
        assertEquals("123456789.5", digits.getText().toString());
        digits.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppStart.follow();
        assertEquals("123456789.5", box("Quantity").getText().toString());

        // A touch outside the keys stores too; Cancel keeps the stored value.
        keypad = openKeypad();
        type(keypad, "DEL");
        long now = SystemClock.uptimeMillis();
        // A raw ACTION_DOWN near the bottom left of the keypad's root falls outside the keys; DEL
        // has removed the 5, so 123456789. is stored.
        keypad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 4, root(keypad).getHeight() - 4, 0));
        AppStart.follow();
        assertEquals("123456789.", box("Quantity").getText().toString());
        keypad = openKeypad();
        type(keypad, "9");
        // The keypad's first Button is Cancel: the tap returns to the page and the 9 is dropped.
        assertTrue(tap(find(keypad, Button.class), 2, 2) instanceof JMFCurrentAppActivity);
        assertEquals("123456789.", box("Quantity").getText().toString());
    }
}
