/*
 * Drives the calendar picker through Robolectric. Each picker test builds the activity from an
 * Intent carrying CalendarPickerOptions and idles the main looper so the month list is laid out.
 * It then taps day cells by computing their pixel centres on a MonthView, and reads the result the
 * activity finishes with. Two tests instead place a CalendarRecyclerView inside a plain host
 * activity, and one checks the date helpers' month numbering directly.
 */
package com.dallalix.widget.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dallalix.util.DatetimeUtil;
import com.dallalix.widget.R;
import com.dallalix.widget.calendar.data.CalendarUtils;
import com.dallalix.widget.calendar.view.CalendarRecyclerView;
import com.dallalix.widget.calendar.view.MonthView;
import com.dallalix.widget.pop.bean.DateTime;
import com.dallalix.widget.pop.util.DatePickerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** CalendarPickerActivity as a caller starts it, days tapped on its month views. */
@RunWith(RobolectricTestRunner.class)
public class CalendarPickerTest {
    /**
     * Shared by date() and the assertions, so parsed and formatted days use one pattern and the
     * JVM's default time zone.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

    private Date date(String s) throws Exception {
        return day.parse(s);
    }

    private Activity start(CalendarPickerOptions options) {
        // The activity reads its options and title from these extras, so both must be on the
        // intent before it is built.
        Intent intent = new Intent().putExtra(CalendarPickerActivity.EXTRA_NAME_OPTIONS, options)
                .putExtra(CalendarPickerActivity.EXTRA_NAME_TITLE, "Pick");
        // setup() runs create, start and resume; idling the looper afterwards runs posted layout
        // work, so the RecyclerView has view holders to tap.
        ActivityController<CalendarPickerActivity> controller =
                Robolectric.buildActivity(CalendarPickerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Taps row/col (0-based, Sunday first) of the month at adapter position. */
    private void tap(RecyclerView rv, int position, int row, int col) {
        // Scrolling and idling first make findViewHolderForAdapterPosition return a laid-out
        // holder; for a month never laid out it would return null.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        MonthView month = (MonthView) rv.findViewHolderForAdapterPosition(position).itemView;
        int line = rv.getResources().getDimensionPixelSize(R.dimen.lib_calendar_divider_line_height);
        int title = rv.getResources().getDimensionPixelSize(R.dimen.lib_calendar_month_titlebar_height);
        // x is the centre of the column: in a 700 px wide view, col 5 gives 5.5 * 700 / 7 = 550.
        float x = (col + 0.5f) * month.getWidth() / 7;
        // Rows sit below the title bar and a divider, and each row is followed by its own divider;
        // with a 50 px row and a 1 px line, row 3 lands 3 * 51 + 25 = 178 px below the first
        // divider.
        float y = title + line + row * (month.getRowHeight() + line) + month.getRowHeight() / 2f;
        // Only an up event is sent, at the cell's centre, and the tests expect it alone to select
        // the day.
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CalendarPickerResult result(Activity activity) {
        // Checked before the extra is read, so a picker that stays open fails here rather than
        // with a null result.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return (CalendarPickerResult) shadowOf(activity).getResultIntent()
                .getSerializableExtra(CalendarPickerActivity.EXTRA_NAME_RESULT);
    }

    @Test
    public void singleModeReturnsTheDayTappedButNotOneOutsideTheRange() throws Exception {
        // Position 0 is January 2024 because the shown range starts there, so position 1 is
        // February, whose 1st falls on a Thursday (column 4).
        Activity activity = start(new CalendarPickerOptions().pickMode(1)
                .showDateRange(date("2024-01-01"), date("2024-12-31"))
                .selectableDateRange(date("2024-02-05"), date("2024-06-30"))
                .selectedSingleDate(date("2024-02-10")));
        RecyclerView rv = activity.findViewById(R.id.rv_calendar);
        tap(rv, 1, 0, 5); // Friday 2024-02-02, before the selectable range
        // A day outside the selectable range leaves the picker open.
        assertFalse(activity.isFinishing());
        tap(rv, 1, 3, 2); // Tuesday 2024-02-20
        // In single mode one valid tap finishes the activity, and the tapped day replaces the
        // preselected 2024-02-10.
        assertEquals("2024-02-20", day.format(result(activity).getSinglePickDate()));
    }

    @Test
    public void rangeModeConfirmsStartAndEndAcrossAMonth() throws Exception {
        Activity activity = start(new CalendarPickerOptions().pickMode(2)
                .showDateRange(date("2024-01-01"), date("2024-12-31"))
                .selectableDateRange(date("2024-01-01"), date("2024-06-30")));
        RecyclerView rv = activity.findViewById(R.id.rv_calendar);
        android.view.View confirm = activity.findViewById(R.id.btnConfirm);
        // Confirm stays disabled until both ends of the range are chosen.
        assertFalse(confirm.isEnabled());
        // January 2024 starts on a Monday, so row 4 runs from Jan 28 to Feb 3 and column 2 is the
        // 30th.
        tap(rv, 0, 4, 2); // Tuesday 2024-01-30
        assertFalse(confirm.isEnabled());
        tap(rv, 1, 0, 5); // Friday 2024-02-02
        assertTrue(confirm.isEnabled());
        // Unlike single mode, range mode returns only when confirm is clicked.
        confirm.performClick();
        CalendarPickerResult result = result(activity);
        assertEquals("2024-01-30", day.format(result.getStartDate()));
        assertEquals("2024-02-02", day.format(result.getEndDate()));
    }

    @Test
    public void backReturnsCancelled() {
        // No ranges are set; only the cancel path is exercised.
        Activity activity = start(new CalendarPickerOptions().pickMode(3));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void embeddedPagerGoesToADateAndReportsTheMonthsItShows() throws Exception {
        // A plain host activity with a fixed 600 x 600 frame gives the embedded calendar a real
        // size to lay out in.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarRecyclerView calendar = new CalendarRecyclerView(host);
        host.setContentView(calendar, new FrameLayout.LayoutParams(600, 600));
        List<String> months = new ArrayList<>();
        // Each switch reports the month as a yyyy-MM string, collected in order.
        calendar.setOnMonthSwitchListener(months::add);
        calendar.setCalendarPickerOptions(new CalendarPickerOptions().pickMode(1)
                .showDateRange(date("2024-01-01"), date("2024-12-31")), LinearLayoutManager.HORIZONTAL);
        calendar.gotoDate(date("2024-03-15"));
        shadowOf(Looper.getMainLooper()).idle();
        calendar.gotoNext();
        shadowOf(Looper.getMainLooper()).idle();
        // March 15 and then one step forward lands on April, which must be the last month
        // reported.
        assertEquals("2024-04", months.get(months.size() - 1));
        // From month pages this switches to week pages.
        calendar.toggleViewType();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calendar.isWeek());
    }

    @Test
    public void weekViewPagesEveryWeekOfAYearWhoseLastWeekEndsInTheNext() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarRecyclerView calendar = new CalendarRecyclerView(host);
        host.setContentView(calendar, new FrameLayout.LayoutParams(600, 600));
        calendar.setCalendarPickerOptions(new CalendarPickerOptions().pickMode(1)
                .showDateRange(date("2026-01-01"), date("2026-12-31")), LinearLayoutManager.HORIZONTAL);
        // 2026 starts and ends on a Thursday; with Sunday-first weeks the pages run from the week
        // of 2025-12-28 to the week of 2026-12-27, 364 days apart, so 52 + 1 = 53 pages.
        calendar.toggleViewType();
        assertEquals(53, calendar.getAdapter().getItemCount());
    }

    @Test
    public void dateHelpersNumberMonthsOneToTwelve() throws Exception {
        // monthDiff counts both end months: January to December gives 12, and March 2022 to
        // February 2024 gives 24.
        assertEquals(12, CalendarUtils.monthDiff(date("2024-01-01"), date("2024-12-31")));
        assertEquals(24, CalendarUtils.monthDiff(date("2022-03-01"), date("2024-02-01")));
        // Month 2 is February, so leap-year 2024 gives 29 days.
        assertEquals(29, DatePickerUtil.getDayListByYearMonth(2024, 2, new DateTime(2000), new DateTime(2030), "").size());
        // This holds only if months are zero-padded, since an unpadded 9 would sort after 10.
        assertTrue(DatetimeUtil.dateToDayStr(date("2024-09-30")).compareTo(DatetimeUtil.dateToDayStr(date("2024-10-01"))) < 0);
    }
}
