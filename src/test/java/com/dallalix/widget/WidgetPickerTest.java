/*
 * Robolectric tests, at a fixed 360x640dp xxhdpi screen, for wheel pickers in bottom dialogs, the
 * level picker and the search bar. The scroll helper flings a wheel by a distance measured in item
 * heights and drives the looper, scroll computation and a draw until the wheel rests, and
 * clickRight presses the confirm view. Each dialog reports through a listener that appends a
 * string to results, so the list's toString form checks both the picked values and how many
 * reports arrived. Date and time tests set ranges and selections that put clamping and range
 * limits to the test.
 */
package com.dallalix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallalix.widget.levelpicker.IData;
import com.dallalix.widget.levelpicker.LevelPickerAdapter;
import com.dallalix.widget.levelpicker.LevelPickerDialog;
import com.dallalix.widget.picker.PickerView;
import com.dallalix.widget.pop.BottomPopDialog;
import com.dallalix.widget.pop.DateTimePickerDialog;
import com.dallalix.widget.pop.OptionsPickerDialog;
import com.dallalix.widget.pop.TimePickerDialog;
import com.dallalix.widget.pop.bean.Time;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Wheel pickers, bottom-sheet pickers, the level picker and the search bar, used as a caller would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class WidgetPickerTest {
    /**
     * Rebuilt by setUp before each test.
     */
    private AppCompatActivity activity;
    /**
     * A new list per test method, since JUnit creates a new instance for each.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls a wheel by a number of items, as a fling would, and lets it settle. */
    private static void scroll(PickerView picker, int items) {
        // Example: an item height of 40 px and 2 items give a fling of -80, which moves the wheel
        // two items on toward later entries.
        float itemHeight = picker.getResources().getDimension(R.dimen.lib_wheelview_item_height);
        picker.smoothScrollFling((int) (-items * itemHeight));
        // Two seconds of looper time lets the fling's posted frames run to their end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        picker.computeScroll();
        // Calling computeScroll around a draw into a throwaway bitmap advances the wheel as frames
        // would, and the last idle runs what that posts, so the wheel has stopped on an item
        // before it is read.
        picker.draw(new Canvas(Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888)));
        picker.computeScroll();
        idle();
    }

    private static void clickRight(View root) {
        // tv_right is the dialog's confirm view.
        root.findViewById(R.id.tv_right).performClick();
        idle();
    }

    @Test
    public void optionsPickerReturnsChosenIndexes() {
        OptionsPickerDialog dialog = new OptionsPickerDialog.Builder().optionsViewCount(2)
                .onFinishOptionsViewSelectListener(result -> results.add(Arrays.toString(result))).build();
        dialog.setOptionsData(Arrays.asList("a", "b", "c"), Arrays.asList("x", "y", "z"));
        dialog.show(activity);
        idle();
        // Moving wheel 0 two places from "a" and wheel 1 one place from "x" gives indexes 2 and 1.
        scroll(dialog.getPickerViewByIndex(0), 2);
        scroll(dialog.getPickerViewByIndex(1), 1);
        clickRight(dialog.getView());
        assertEquals("[[2, 1]]", results.toString());
    }

    @Test
    public void bottomSheetContentHasTheLibraryBackground() {
        BottomPopDialog dialog = new BottomPopDialog.Builder().build();
        dialog.show(activity);
        idle();
        // The content background must be a ColorDrawable, or the cast throws.
        ColorDrawable background = (ColorDrawable) dialog.getView().findViewById(R.id.fl_content).getBackground();
        assertEquals(activity.getResources().getColor(R.color.lib_bottomPopDialog_content_bg), background.getColor());
    }

    private DateTimePickerDialog dateTimePicker(SimpleDateFormat format, String selected) throws Exception {
        // Builds a picker limited to January 10 through March 20 23:59 with the given selection,
        // shows it and idles.
        DateTimePickerDialog dialog = new DateTimePickerDialog.Builder()
                .startDate(format.parse("2024-01-10 00:00")).endDate(format.parse("2024-03-20 23:59"))
                .selectedDate(format.parse(selected))
                .onDateTimePickListener(date -> results.add(format.format(date))).build();
        dialog.show(activity);
        idle();
        return dialog;
    }

    @Test
    public void dateTimePickerReturnsDateWithinItsRange() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        DateTimePickerDialog dialog = dateTimePicker(format, "2024-01-15 10:30");
        // One step on wheel 1 moves the month from January to February; day and time stay 15 and
        // 10:30.
        scroll(dialog.getPickerViewByIndex(1), 1);
        clickRight(dialog.getView());
        // March offers days up to the end date only: five days on from the 15th is the last one
        dialog = dateTimePicker(format, "2024-03-15 10:30");
        // Five steps from the 15th reach the 20th, which is the end date, while the time stays
        // 10:30.
        scroll(dialog.getPickerViewByIndex(2), 5);
        clickRight(dialog.getView());
        assertEquals("[2024-02-15 10:30, 2024-03-20 10:30]", results.toString());
    }

    @Test
    public void dateTimePickerOffersNoHourAfterASameDayEnd() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        DateTimePickerDialog dialog = new DateTimePickerDialog.Builder()
                .startDate(format.parse("2024-01-10 08:00")).endDate(format.parse("2024-01-10 10:30"))
                .selectedDate(format.parse("2024-01-10 08:15"))
                .onDateTimePickListener(date -> results.add(format.format(date))).build();
        dialog.show(activity);
        idle();
        // Hours run only from 8 to 10 on this day, so five steps from 8 stop at 10; the minute
        // stays 15, giving 10:15 inside the end.
        scroll(dialog.getPickerViewByIndex(3), 5);
        clickRight(dialog.getView());
        assertEquals("[2024-01-10 10:15]", results.toString());
    }

    @Test
    public void timePickerReturnsHourMinuteSecond() {
        TimePickerDialog dialog = new TimePickerDialog.Builder().selectedTime(new Time(8, 30, 15))
                .onTimePickListener((h, m, s) -> results.add(h + ":" + m + ":" + s)).build();
        dialog.show(activity);
        idle();
        // Two steps on wheel 0 move the hour from 8 to 10, with minute and second unchanged.
        scroll(dialog.getPickerViewByIndex(0), 2);
        clickRight(dialog.getView());
        assertEquals("[10:30:15]", results.toString());
    }

    @Test
    public void timePickerRangeStaysWithItsOwnPicker() {
        // Another picker with a 10 to 12 range is shown first; the check that follows passes only
        // if that range does not carry over to a new picker.
        new TimePickerDialog.Builder().startTime(new Time(10, 0, 0)).endTime(new Time(12, 0, 0)).build().show(activity);
        idle();
        timePickerReturnsHourMinuteSecond();
    }

    @Test
    public void timePickerShownAgainKeepsItsStart() {
        // The selection 8:30:15 lies before the 10:00 start, so confirming reports the start, and
        // showing the same dialog again reports it once more.
        TimePickerDialog dialog = new TimePickerDialog.Builder().startTime(new Time(10, 0, 0)).endTime(new Time(12, 0, 0))
                .selectedTime(new Time(8, 30, 15))
                .onTimePickListener((h, m, s) -> results.add(h + ":" + m + ":" + s)).build();
        dialog.show(activity);
        idle();
        clickRight(dialog.getView());
        dialog.show(activity);
        idle();
        clickRight(dialog.getView());
        assertEquals("[10:0:0, 10:0:0]", results.toString());
    }

    /**
     * Tree node for the level picker: a name and its child places.
     */
    static class Place implements IData {
        final String name;
        final List<Place> children = new ArrayList<>();

        Place(String name, Place... children) {
            this.name = name;
            this.children.addAll(Arrays.asList(children));
        }

        @Override
        public String getShowName() {
            return name;
        }

        @Override
        public String getPinYin() {
            // Returns the first character of the name; an empty name would throw
            // StringIndexOutOfBoundsException.
            return name.substring(0, 1);
        }
    }

    /**
     * Levels come from the given names, the first level from the root's children and each deeper
     * level from the chosen parent's children, each handed out as a new list so changes to it do
     * not reach the tree.
     */
    private static LevelPickerAdapter placeAdapter(Place root, boolean mustPickAll, String... levels) {
        return new LevelPickerAdapter() {
            @Override
            public List<String> getLevelList() {
                return Arrays.asList(levels);
            }

            @Override
            public List<IData> getRootDataList() {
                return new ArrayList<>(root.children);
            }

            @Override
            public List<IData> getChildDataList(int parentLevel, IData parent) {
                return new ArrayList<>(((Place) parent).children);
            }

            @Override
            public boolean mustPickAllLevel() {
                return mustPickAll;
            }
        };
    }

    /**
     * Only rows attached to the RecyclerView are searched, so a name outside the laid-out rows
     * fails with the AssertionError.
     */
    private static void pick(View root, String name) {
        RecyclerView rv = root.findViewById(R.id.rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(R.id.tv_name);
            if (tv != null && name.contentEquals(tv.getText())) {
                rv.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void levelPickerReturnsThreeLevelsAndRefusesTwoWhenAllAreNeeded() {
        Place root = new Place("root", new Place("Anhui", new Place("Hefei", new Place("Baohe"), new Place("Shushan"))),
                new Place("Beijing", new Place("Beijing City", new Place("Chaoyang"))));
        LevelPickerAdapter adapter = placeAdapter(root, true, "province", "city", "district");
        // A 1200 px height gives the list room to lay out the rows that pick looks for.
        LevelPickerDialog dialog = new LevelPickerDialog.Builder().title("Area").levelPickerAdapter(adapter)
                .dialogHeightPx(1200).onLevelPickedListener(list -> {
                    StringBuilder picked = new StringBuilder();
                    for (com.dallalix.widget.levelpicker.PickedData data : list) {
                        picked.append(data.getData().getShowName()).append('@').append(data.getPosition()).append(' ');
                    }
                    results.add(picked.toString().trim());
                }).build();
        dialog.show(activity);
        idle();
        View view = dialog.getView();
        pick(view, "Anhui");
        pick(view, "Hefei");
        // With every level required, confirming after only two levels reports nothing and keeps
        // the dialog open.
        clickRight(view);
        assertTrue(results.isEmpty());
        assertTrue(dialog.isShowing());
        // Picking the third and last level reports at once, without confirming; each position is
        // the index within its own level's list.
        pick(view, "Shushan");
        assertEquals("[Anhui@0 Hefei@0 Shushan@1]", results.toString());
    }

    @Test
    public void levelPickerReportsPositionsSetWhileItIsShown() {
        Place root = new Place("root", new Place("Anhui", new Place("Hefei"), new Place("Wuhu")), new Place("Beijing"));
        LevelPickerAdapter adapter = placeAdapter(root, false, "province", "city");
        LevelPickerDialog dialog = new LevelPickerDialog.Builder().levelPickerAdapter(adapter)
                .onLevelPickedListener(list -> results.add(list.size() + ":" + (list.isEmpty() ? "" : list.get(list.size() - 1).getData().getShowName())))
                .build();
        dialog.show(activity);
        idle();
        // Positions 0 and 1 select Anhui, then its second city Wuhu, so the report has two levels
        // ending in Wuhu.
        dialog.setPickedPositionList(Arrays.asList(0, 1));
        dialog.returnPickedData();
        assertEquals("[2:Wuhu]", results.toString());
    }

    @Test
    public void searchBarReportsTypedTextAndClear() {
        SearchEditTextBar bar = new SearchEditTextBar(activity);
        activity.setContentView(bar);
        bar.setOnEditTextChangeListener(new SearchEditTextBar.OnEditTextChangeListener() {
            @Override
            public void onInput(String text) {
                results.add("input:" + text);
            }

            @Override
            public void onImeActionSearch(String text) {
                results.add("search:" + text);
            }

            @Override
            public void onEditTextClear() {
                results.add("clear");
            }
        });
        // Typing text shows the clear button and sends onInput with it.
        bar.getEditText().setText("cam");
        View clear = bar.findViewById(R.id.iv_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Clearing empties the text, which sends onInput with an empty string before
        // onEditTextClear, and hides the button again.
        clear.performClick();
        assertEquals("[input:cam, input:, clear]", results.toString());
        assertEquals(View.GONE, clear.getVisibility());
    }
}
