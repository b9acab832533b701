/*
 * Checks that the US-order year/month/day wheel popup keeps its day wheel in step with the month.
 * It opens on 2024-01-31 with a listener that records the three chosen strings. It drags the month
 * wheel up by one item, then confirms, and reads back the day count and the strings the listener
 * got.
 */
package com.zenmeno.bracelet.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;

import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.view.widget.WheelView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The date wheels: the day wheel holds the days of the year and month the other two wheels show. */
@RunWith(RobolectricTestRunner.class)
public class PopupWindow4WheelTest {

    /** drags the wheel up by one item, as a finger does */
    private static void dragUpOneItem(WheelView wheel) {
        // 36 dp in pixels, taken as the height of one wheel item.
        float item = 36 * wheel.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 200, 0));
        // The finger moves 1.1 items upward, so the drag covers a little more than one whole item.
        wheel.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 200 - item * 1.1f, 0));
        wheel.onTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 50, 200 - item * 1.1f, 0));
    }

    @Test
    public void dayWheelShrinksToTheMonthChosen() {
        // English language code, so the month wheel shows short names such as "Feb", which the
        // last assertion expects.
        AppConstants.lanCode = "en-us";
        // The array lets the anonymous listener hand its results back to the test.
        final String[] chosen = new String[3];
        View popup = PopupWindow4Wheel.createPopupWheelYearMonthDayForUS(
                new ContextThemeWrapper(Host.app(), Host.app().getApplicationInfo().theme), 2024, 1, 31,
                new PopupWindow4Wheel.PopupWheelLinster() {
                    @Override
                    public void cancel() {
                    }

                    @Override
                    public void choice(int one, String oneString, int two, String twoString, int three, String threeString) {
                        chosen[0] = oneString;
                        chosen[1] = twoString;
                        chosen[2] = threeString;
                    }
                }).getContentView();
        WheelView day = popup.findViewById(R.id.wheel_three);
        // January 2024 has 31 days.
        assertEquals(31, day.getAdapter().getItemsCount());

        dragUpOneItem(popup.findViewById(R.id.wheel_two));
        // One item up moves the month from January to February, and February 2024 has 29 days.
        assertEquals(29, day.getAdapter().getItemsCount());
        popup.findViewById(R.id.popup_wheel_confirm).performClick();
        // The day 31 chosen at the start is confirmed as 29, the last day of February.
        assertEquals(Arrays.asList("2024", "Feb", "29"), Arrays.asList(chosen));
    }
}
