/*
 * Robolectric tests for the title bar, photo view, two tabbed fragment layouts, the breadcrumb
 * drill-down list and opening a file. Most tests build the widget in code and set it as the
 * activity's content so it is attached, measured and laid out before its children are clicked or
 * drawn. Checks then read the pager's current item, fragment lifecycle state, breadcrumb counts or
 * the intent the activity started. Events are appended to a shared list whose toString form fixes
 * their order. Pixel checks draw the laid-out views into an ARGB bitmap under native graphics
 * mode.
 */
package com.dallalix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.widget.nestedlevel.BreadCrumbsView;
import com.dallalix.widget.nestedlevel.NestedLevelView;
import com.dallalix.widget.nestedlevel.bean.IBreadcrumbsData;
import com.dallalix.widget.nestedlevel.listener.ILoadDataListener;
import com.dallalix.widget.photoview.PhotoView;
import com.dallalix.widget.titlebar.ImmerseTitleBar;
import com.dallalix.widget.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Title bar, tab layouts, the drill-down list and opening a file, used as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class WidgetLayoutTest {
    /**
     * Rebuilt by setUp before each test.
     */
    private AppCompatActivity activity;
    /**
     * A new list per test method, since JUnit creates a new instance for each.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Public static with an implicit no-argument constructor, which fragments created from their
     * class need.
     */
    public static class PageOne extends Fragment {
    }

    public static class PageTwo extends Fragment {
    }

    @Before
    public void setUp() {
        // setup takes the activity to resumed and visible, so content set later is laid out and
        // fragments can resume.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void titleBarShowsTitleAndRightItemRuns() {
        ImmerseTitleBar titleBar = new ImmerseTitleBar(activity);
        activity.setContentView(titleBar);
        titleBar.setTitle("Cameras");
        // Only item added, so it is index 0 on the right.
        titleBar.addRightViewItems(new ImmerseTitleBar.SimpleViewItem("Add", v -> events.add("add")));
        assertEquals("Cameras", ((TextView) titleBar.findViewById(R.id.tv_title)).getText().toString());
        titleBar.getRightViewItem(0).performClick();
        assertEquals("[add]", events.toString());
    }

    @Test
    public void photoViewShowsTheImageItsLayoutSets() {
        // The attribute set carries android:src as a drawable reference; a non-null drawable shows
        // the constructor reads it.
        PhotoView photoView = new PhotoView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@drawable/ico_left_top").build());
        assertTrue(photoView.getDrawable() != null);
    }

    @Test
    public void bulgeTabSwitchesFragment() {
        BulgeTabFragmentLayout layout = new BulgeTabFragmentLayout(activity);
        activity.setContentView(layout);
        Fragment one = new PageOne();
        Fragment two = new PageTwo();
        layout.setFragmentManager(activity.getSupportFragmentManager())
                .addTabItem("One", one).addTabItem("+", null).addTabItem("Two", two).build();
        idle();
        ViewPager pager = layout.findViewById(R.id.fast_viewpager);
        // Tab 2 maps to page 1 because the raised tab before it has no page, while getCurrentTab
        // still counts the raised tab.
        layout.getBulgeTabLayout().getChildAt(2).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, layout.getBulgeTabLayout().getCurrentTab());
        assertTrue(two.isResumed());
        // Clicking the raised tab leaves the pager on page 1.
        layout.getBulgeTabLayout().getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void bulgeTabAppendedAfterTheRaisedTabShowsItsPage() {
        BulgeTabFragmentLayout layout = new BulgeTabFragmentLayout(activity);
        activity.setContentView(layout);
        layout.setFragmentManager(activity.getSupportFragmentManager())
                .addTabItem("One", new PageOne()).addTabItem("+", null).addTabItem("Two", new PageTwo()).build();
        idle();
        Fragment three = new PageTwo();
        // Inserted at tab index 3, after "Two"; skipping the pageless raised tab, it becomes page
        // 2.
        layout.insert(3, "Three", three);
        idle();
        layout.getBulgeTabLayout().getChildAt(3).performClick();
        idle();
        assertEquals(2, ((ViewPager) layout.findViewById(R.id.fast_viewpager)).getCurrentItem());
        assertTrue(three.isResumed());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bulgeTabRisesWholeAboveTheBarAndLabelsFit() {
        BulgeTabFragmentLayout layout = new BulgeTabFragmentLayout(activity);
        activity.setContentView(layout);
        int icon = R.color.lib_dialog_loadingView_primaryColor;
        // The same colour resource is passed for both icon arguments, so the raised tab's image
        // paints one known colour.
        layout.setFragmentManager(activity.getSupportFragmentManager())
                .addTabItem("One", new PageOne()).addTabItem("Add", icon, icon, null).addTabItem("Two", new PageTwo()).build();
        idle();
        BulgeTabLayout bar = layout.getBulgeTabLayout();
        ViewGroup raised = (ViewGroup) bar.getChildAt(1);
        View image = raised.getChildAt(0);
        TextView label = (TextView) raised.getChildAt(1);
        Bitmap shot = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(shot));
        // Layout coordinates are summed through the tab bar and the raised item, assuming each is
        // a direct child of the one before.
        int imageTop = bar.getTop() + raised.getTop() + image.getTop();
        // The image must begin inside the bulge band measured down from the bar's top.
        assertTrue(imageTop < bar.getTop() + bar.getBulgeDistance());
        // The pixel one below the image's top edge must be the icon colour, so the image is drawn
        // there and not clipped.
        assertEquals(activity.getResources().getColor(icon), shot.getPixel(raised.getLeft() + image.getLeft() + image.getWidth() / 2, imageTop + 1));
        // A label at least as tall as its text layout shows its text without cutting it off.
        assertTrue(label.getHeight() >= label.getLayout().getHeight());
    }

    @Test
    public void slidingTabSwitchesFragment() {
        FragmentViewPagerTabLayout layout = new FragmentViewPagerTabLayout(activity);
        activity.setContentView(layout);
        // Tabs are given as fragment classes for the layout to create, and the fragment manager is
        // set before build.
        layout.addTabItem("One", PageOne.class).addTabItem("Two", PageTwo.class)
                .setFragmentManager(activity.getSupportFragmentManager()).build();
        idle();
        ((LinearLayout) layout.getSlidingTabLayout()).getChildAt(1).performClick();
        idle();
        assertEquals(1, layout.getViewPager().getCurrentItem());
        // The fragment behind tab 1 must be a PageTwo that has resumed.
        assertTrue(layout.getFragmentByIndex(1) instanceof PageTwo);
        assertTrue(layout.getFragmentByIndex(1).isResumed());
    }

    /**
     * Minimal tree node whose breadcrumb text is its name.
     */
    static class Folder implements IBreadcrumbsData {
        final String name;

        Folder(String name) {
            this.name = name;
        }

        @Override
        public String getBreadcrumbName() {
            return name;
        }
    }

    @Test
    public void drillDownGoesDownAndBackByBreadcrumbs() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        BreadCrumbsView<Folder> crumbs = new BreadCrumbsView<>(activity);
        NestedLevelView<Folder> list = new NestedLevelView<>(activity);
        // -1 is MATCH_PARENT; fixed heights of 100 and 600 px give both views room to lay out
        // their rows.
        root.addView(crumbs, new LinearLayout.LayoutParams(-1, 100));
        root.addView(list, new LinearLayout.LayoutParams(-1, 600));
        activity.setContentView(root);
        // Binds the breadcrumbs so each level change of the list is mirrored there.
        list.bindInteractiveListener(crumbs);
        list.setLoadDataListener(new ILoadDataListener<Folder>() {
            @Override
            public void loadData(Folder parent) {
                events.add(parent.name);
                // Finishing at once makes each load synchronous, so events holds one entry per
                // load in call order.
                list.onFinishLoadData(parent);
            }

            @Override
            public void loadDataByPage(Folder parent, int pageNo) {
            }
        });
        Folder home = new Folder("home");
        // Root plus two levels gives three loads and three breadcrumbs.
        list.setRoot(home);
        list.toNextLevel(new Folder("photos"));
        list.toNextLevel(new Folder("2024"));
        idle();
        assertEquals(3, crumbs.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = crumbs.findViewHolderForAdapterPosition(0);
        // Clicking crumb 0 reloads home and trims the trail and the list's parents back to that
        // one level.
        first.itemView.performClick();
        idle();
        assertEquals("[home, photos, 2024, home]", events.toString());
        assertEquals(1, crumbs.getAdapter().getItemCount());
        assertEquals(1, list.getParents().size());
        list.toNextLevel(new Folder("videos"));
        // Going back from videos returns true and reloads home, adding "videos, home" to the trace
        // and leaving one crumb.
        assertTrue(list.toPreLevel());
        assertEquals("[home, photos, 2024, home, videos, home]", events.toString());
        assertEquals(1, crumbs.getAdapter().getItemCount());
        // another root starts a fresh trail
        list.toNextLevel(new Folder("music"));
        // Setting a new root while a level is open resets the trail to a single crumb.
        list.setRoot(new Folder("shared"));
        assertEquals(1, crumbs.getAdapter().getItemCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "xxhdpi")
    public void breadcrumbSeparatorPointsForward() {
        BreadCrumbsView<Folder> crumbs = new BreadCrumbsView<>(activity);
        activity.setContentView(crumbs);
        // Two entries are added so the first row is followed by another.
        crumbs.onEnterNextLevel("Sites", new Folder("Sites"));
        crumbs.onEnterNextLevel("Plant A", new Folder("Plant A"));
        idle();
        View row = crumbs.findViewHolderForAdapterPosition(0).itemView;
        View split = row.findViewById(R.id.iv_bread);
        Bitmap shot = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(shot));
        // across its middle row a chevron pointing forward has its ink right of centre
        int y = split.getTop() + split.getHeight() / 2, ink = 0, sumX = 0;
        for (int x = split.getLeft(); x < split.getRight(); x++) {
            if (Color.alpha(shot.getPixel(x, y)) > 128) {
                ink++;
                sumX += x;
            }
        }
        // Example: a separator from x 100 to 140 has centre 120, and ink at 124 to 130 averages
        // 127, which passes; integer division truncates both sides.
        assertTrue(ink > 0 && sumX / ink > split.getLeft() + split.getWidth() / 2);
    }

    @Test
    public void fileOpensThroughProviderWithItsMimeType() throws Exception {
        File file = new File(activity.getFilesDir(), "manual.pdf");
        // Creates an empty file in the app's files directory.
        new FileOutputStream(file).close();
        // the test's class loader is not the app's PathClassLoader, so the authority is named as a host would
        WidgetLibSetting.setFileProviderAuthority("com.teldarix.vsee" + WidgetProvider.PROVIDER_AUTHORITY_SUFFIX);
        // A return of 0 goes with an ACTION_VIEW intent whose MIME type follows the .pdf extension
        // and whose URI maps the files directory to "files".
        assertEquals(0, Utils.INSTANCE.openFile(file, file.getName()));
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        assertEquals("content://com.teldarix.vsee.library.widgets.fileprovider/files/manual.pdf", intent.getData().toString());
    }
}
