/*
 * Builds a tab strip and a swipeable pager of fragments inside this LinearLayout. Callers chain
 * setters and addTabItem calls, which only record values into fields and nTabInfoList, and then
 * call build. build inflates a top or bottom tab layout, passes the recorded values to the
 * SlidingTabLayout, removes leftover pager fragments and connects the ViewPager to an adapter.
 * nTabInfoList is shared by this class, the tab strip and FragmentAdapter; each entry holds a
 * tab's title, icons, colors, fragment class, args and its lazily created fragment. After build,
 * the add, delete and replace methods edit that list, leave index or fragment markers on
 * FragmentAdapter and call notifyDataSetChanged, so the adapter's callbacks can rebuild or remove
 * the affected pages.
 */
package com.dallalix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dallalix.util.SystemUtil;
import com.dallalix.widget.tablayout.ScrollableViewPager;

import java.util.ArrayList;
import java.util.List;

public class FragmentViewPagerTabLayout extends LinearLayout {
    private static final int TEXT_BOLD_BOTH = 2;
    private static final int TEXT_BOLD_NONE = 0;
    private static final int TEXT_BOLD_WHEN_SELECT = 1;

    /**
     * Each builder field below stays null until its setter runs, and build forwards only non-null
     * ones, so calling one of these setters after build stores the value but has no visible
     * effect.
     */
    @ColorInt
    private Integer nTextSelectColor = null;
    @ColorInt
    private Integer nTextUnselectColor = null;
    private Float nTextsize = null;
    private Float nTextViewMarginTop = null;
    private Float nTextViewMarginLeft = null;
    private Float nTabHeight = null;
    private Boolean nIconVisible = null;
    private Integer nTextIconOrientation = null;
    private Integer nTabBackgroundColor = null;
    private DividerMode nDividerMode = null;
    private Float nDividerLineHeightDp;
    private Integer nDividerLineColor;

    /**
     * Created in build as a FragmentAdapter unless setFragmentAdapter supplied one; the insert,
     * delete and replace markers are only set when it is a FragmentAdapter.
     */
    PagerAdapter nFragmentAdapter;
    /**
     * Null means no explicit choice, so build falls back to the tl_tabOnTop attribute, and to the
     * top layout when there are no attributes.
     */
    Boolean nIsTabOnTop;
    private Integer nOffscreenPageLimit = null;
    private ViewPager.OnPageChangeListener nOnPageChangeListener;
    /**
     * Passed to ScrollableViewPager.setCanSroll in build; as a primitive boolean it is false when
     * setCanSroll is never called.
     */
    boolean nIsViewPagerisCanScroll;
    SlidingTabLayout nSlidingTabLayout;
    Context nContext;
    ScrollableViewPager nCustomViewPager;
    FragmentManager nFragmentManager;
    /**
     * Ordered tab list whose positions are both the pager positions and the tab strip indexes;
     * FragmentAdapter reads it directly for the count, titles and fragments.
     */
    List<TabFragmentInfo> nTabInfoList;
    /**
     * Only set when the view is inflated with attributes, otherwise null, in which case build uses
     * its own defaults.
     */
    TypedArray nTypedArray;

    /**
     * Passed to SlidingTabLayout.setCenterMainView in build even when no center view was set, so
     * the call then gets a null view and 0.
     */
    private int mTabItemMarginTopPx = 0;

    private View mFixedCenterView;

    public enum DividerMode {
        Line, Shadow
    }

    public FragmentViewPagerTabLayout(Context context) {
        super(context);
        init(context, null);
    }

    public FragmentViewPagerTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FragmentViewPagerTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FragmentViewPagerTabLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
    /**
     * Runs from every constructor; the attribute array is kept rather than read here, so XML
     * values are only resolved when build runs.
     */
    private void init(Context context, AttributeSet attrs) {
        nContext = context;
        nTabInfoList = new ArrayList<>();
        if (attrs != null) {
            nTypedArray = context.obtainStyledAttributes(attrs, R.styleable.FragmentViewPagerTabLayout);
        }
    }

    /**
     * Null until build has inflated the layout.
     */
    public SlidingTabLayout getSlidingTabLayout() {
        return nSlidingTabLayout;
    }

    /**
     * 设置tab是否在顶部
     *
     * @param isTabOnTop
     * @return
     */
    public FragmentViewPagerTabLayout setIsTabOnTop(boolean isTabOnTop) {
        nIsTabOnTop = isTabOnTop;
        return this;
    }

    /**
     * 设置tab选中颜色
     *
     * @param textSelectedColor
     * @return
     */
    public FragmentViewPagerTabLayout setTextSelectColor(@ColorInt int textSelectedColor) {
        nTextSelectColor = textSelectedColor;
        return this;
    }

    /**
     * 设置tab未选中颜色
     *
     * @param textUnSelectedColor
     * @return
     */
    public FragmentViewPagerTabLayout setTextUnSelectColor(@ColorInt int textUnSelectedColor) {
        this.nTextUnselectColor = textUnSelectedColor;
        return this;
    }

    /**
     * 设置tab文本字号
     *
     * @param textsize
     * @return
     */
    public FragmentViewPagerTabLayout setTextsize(float textsize) {
        nTextsize = textsize;
        return this;
    }

    /**
     * 设置tab文本离上边缘距离
     *
     * @param textViewMarginTop
     * @return
     */
    public FragmentViewPagerTabLayout setTextViewMarginTopDp(float textViewMarginTop) {
        nTextViewMarginTop = textViewMarginTop;
        return this;
    }

    /**
     * 设置tab背景色
     *
     * @param color
     * @return
     */
    public FragmentViewPagerTabLayout setTabBackgroundColor(@ColorInt int color) {
        nTabBackgroundColor = color;
        return this;
    }

    /**
     * 设置tab的高度
     *
     * @param tabHeightDp
     * @return
     */
    public FragmentViewPagerTabLayout setTabHeight(float tabHeightDp) {
        nTabHeight = tabHeightDp;
        return this;
    }

    /**
     * 设置tab是否有icon
     *
     * @param iconVisible
     * @return
     */
    public FragmentViewPagerTabLayout setIconVisible(boolean iconVisible) {
        nIconVisible = iconVisible;
        return this;
    }

    /**
     * 设置tab文本和icon的orientation
     *
     * @return
     */
    public FragmentViewPagerTabLayout setTextIconOrientation(int textIconOrientation) {
        nTextIconOrientation = textIconOrientation;
        return this;
    }

    /**
     * 设置tab文本离左边缘距离
     *
     * @return
     */
    public FragmentViewPagerTabLayout setTextViewMarginLeftDp(float textViewMarginLeft) {
        nTextViewMarginLeft = textViewMarginLeft;
        return this;
    }

    /**
     * 设置底部中间的主按钮
     *
     * @return
     */
    public FragmentViewPagerTabLayout setTabCenterMainView(View centerView, int tabItemMarginTopPx) {
        this.mFixedCenterView = centerView;
        this.mTabItemMarginTopPx = tabItemMarginTopPx;
        return this;
    }

    /**
     * 设置tab与内容之间的分隔符样式（底部生效，顶部无效）,配合setDividerLineColor，setDividerLineHeightDp设置线样式
     *
     * @param dividerMode
     * @return
     */
    public FragmentViewPagerTabLayout setDividerMode(DividerMode dividerMode) {
        this.nDividerMode = dividerMode;
        return this;
    }

    /**
     * 设置tab与内容之间的分隔符颜色（底部生效，顶部无效）,setDividerMode之后才生效
     *
     * @param dividerLineColor
     * @return
     */
    public FragmentViewPagerTabLayout setDividerLineColor(int dividerLineColor) {
        this.nDividerLineColor = dividerLineColor;
        return this;
    }

    /**
     * 设置tab与内容之间的分隔符高度（底部生效，顶部无效）,setDividerMode之后才生效
     *
     * @param dividerLineHeightDp
     * @return
     */
    public FragmentViewPagerTabLayout setDividerLineHeightDp(float dividerLineHeightDp) {
        this.nDividerLineHeightDp = dividerLineHeightDp;
        return this;
    }

    /**
     * 页面切换监听
     *
     * @return
     */
    public FragmentViewPagerTabLayout setPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        nOnPageChangeListener = onPageChangeListener;
        // Works before or after build: before, the listener is stored and build adds it; after, it
        // is added to the live pager at once.
        if (nCustomViewPager != null) {
            nCustomViewPager.addOnPageChangeListener(nOnPageChangeListener);
        }
        return this;
    }

    /**
     * 设置页面缓存数量,不设置的话, 默认为1
     *
     * @param limit
     * @return
     */
    public FragmentViewPagerTabLayout setOffscreenPageLimit(int limit) {
        nOffscreenPageLimit = limit;
        // Same pattern as the listener: stored for build, or applied directly once the pager
        // exists. Without either, ViewPager keeps its default of 1.
        if (nCustomViewPager != null) {
            nCustomViewPager.setOffscreenPageLimit(limit);
        }
        return this;
    }

    /**
     * 获取ViewPager
     *
     * @return
     */
    public ViewPager getViewPager() {
        // Null until build has found the pager in the inflated layout.
        return nCustomViewPager;
    }

    /**
     * 在添加了listener, fragment列表, 内部mFragmentManager之后,调用build构造
     */
    public void build() {
        // An explicit setIsTabOnTop value wins over the tl_tabOnTop attribute, which itself
        // defaults to true, so with neither the tabs go on top.
        int layoutId = R.layout.lib_fragment_viewpager_tab_top;
        if (nIsTabOnTop == null) {
            boolean isTabOnTop = nTypedArray == null
                    || nTypedArray.getBoolean(R.styleable.FragmentViewPagerTabLayout_tl_tabOnTop, true);
            layoutId = isTabOnTop ? R.layout.lib_fragment_viewpager_tab_top : R.layout.lib_fragment_viewpager_tab_bottom;
        } else {
            layoutId = nIsTabOnTop ? R.layout.lib_fragment_viewpager_tab_top : R.layout.lib_fragment_viewpager_tab_bottom;
        }
        // With a non-null root, inflate attaches the layout to this view and returns this view, so
        // the lookups below search this layout's new children.
        View view = LayoutInflater.from(nContext).inflate(layoutId, this);
        nSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.fast_sliding_tabLayout);
        nSlidingTabLayout.setCenterMainView(mFixedCenterView, mTabItemMarginTopPx);
        // Height precedence is the dp setter value, then the tl_tab_height dimension (already in
        // pixels), else -1, which keeps the height from the inflated layout. For example,
        // setTabHeight(48) passes 48 through SystemUtil.dp2px before it is applied.
        int tabHeight;
        if (nTabHeight != null) {
            tabHeight = SystemUtil.dp2px(nTabHeight);
        } else if (nTypedArray != null) {
            tabHeight = (int) nTypedArray.getDimension(R.styleable.FragmentViewPagerTabLayout_tl_tab_height, -1);
        } else {
            tabHeight = -1;
        }
        if (tabHeight > -1) {
            ViewGroup.LayoutParams params = nSlidingTabLayout.getLayoutParams();
            params.height = tabHeight;
            nSlidingTabLayout.setLayoutParams(params);
        }
        // The typed array is handed over before the builder values below are applied, so those
        // calls come after whatever the tab strip reads from it.
        nSlidingTabLayout.setTypedArray(nTypedArray);
        // Needs nSlidingTabLayout to be found first, because Line mode clears its elevation.
        initDivider(view);
        nCustomViewPager = (ScrollableViewPager) view.findViewById(R.id.fast_viewpager);
        if (nTextSelectColor != null) {
            nSlidingTabLayout.setTextSelectColor(nTextSelectColor);
        }
        if (nTextUnselectColor != null) {
            nSlidingTabLayout.setTextUnselectColor(nTextUnselectColor);
        }
        if (nTextsize != null) {
            nSlidingTabLayout.setTextsize(nTextsize);
        }
        if (nTextViewMarginTop != null) {
            nSlidingTabLayout.setTextViewMarginTopDp(nTextViewMarginTop);
        }
        if (nIconVisible != null) {
            nSlidingTabLayout.setIconVisible(nIconVisible);
        }
        if (nTabBackgroundColor != null) {
            nSlidingTabLayout.setBackgroundColor(nTabBackgroundColor);
        }
        if (nTextIconOrientation != null) {
            nSlidingTabLayout.setTextIconOrientation(nTextIconOrientation);
        }
        if (nTextViewMarginLeft != null) {
            nSlidingTabLayout.setTextViewMarginLeftDp(nTextViewMarginLeft);
        }
        nCustomViewPager.setCanSroll(nIsViewPagerisCanScroll);
        // A caller-supplied adapter is kept. Otherwise nFragmentManager must already be set, and
        // it is also used without a null check in the stale-fragment pass just below.
        if (nFragmentAdapter == null) {
            nFragmentAdapter = new FragmentAdapter(nFragmentManager);
        }
        nSlidingTabLayout.setTabItemInfoList(nTabInfoList);
        // 重建时恢复的旧页面tag里是旧实例的hash,不会再被匹配到,先移除
        FragmentTransaction staleTransaction = nFragmentManager.beginTransaction();
        for (Fragment fragment : nFragmentManager.getFragments()) {
            if (String.valueOf(fragment.getTag()).startsWith("android:switcher:" + nCustomViewPager.getId() + ":")
                    && findIndex(fragment) < 0) {
                staleTransaction.remove(fragment);
            }
        }
        staleTransaction.commitNowAllowingStateLoss();
        // Creates the missing fragments up front so findIndex and getFragmentByIndex see every
        // tab's instance before any page is shown; otherwise getItem would create them lazily.
        instantiateFragments(nTabInfoList);
        nCustomViewPager.setAdapter(nFragmentAdapter);
        nSlidingTabLayout.setViewPager(nCustomViewPager);
        if (nOnPageChangeListener != null) {
            nCustomViewPager.addOnPageChangeListener(nOnPageChangeListener);
        }
        if (nOffscreenPageLimit != null) {
            nCustomViewPager.setOffscreenPageLimit(nOffscreenPageLimit);
        }
        // Starts on the first tab after each build.
        nCustomViewPager.setCurrentItem(0);
    }

    /**
     * Walks the list in order and creates a fragment, from the tab's class name and args, only for
     * entries that have none; entries given a fragment through the deprecated addTabItem keep it.
     */
    private void instantiateFragments(List<TabFragmentInfo> tabInfoList) {
        int index = 0;
        for (TabFragmentInfo tabInfo : tabInfoList) {
            if (tabInfo.fragment == null) {
                tabInfo.fragment = Fragment.instantiate(nContext, tabInfo.fragmentClass.getName(), tabInfo.getArgs());
            }
            index++;
        }
    }

    /**
     * Line mode shows the divider, applies the optional color and dp height, and on API 21 and up
     * removes the tab strip's elevation and translationZ so only the line separates tabs from
     * content. Any other mode, including null, makes the divider visible only on API 21 or lower
     * and otherwise leaves it as inflated.
     */
    private void initDivider(View view) {
        View divider = view.findViewById(R.id.divider_line);
        if (nDividerMode == DividerMode.Line) {
            divider.setVisibility(VISIBLE);
            if (nDividerLineColor != null) {
                divider.setBackgroundColor(nDividerLineColor);
            }

            if (nDividerLineHeightDp != null) {
                ViewGroup.LayoutParams layoutParams = divider.getLayoutParams();
                layoutParams.height = SystemUtil.dp2px(nDividerLineHeightDp);
            }
            if (Build.VERSION.SDK_INT >= 21) {
                //5.0及以上禁用阴影
                nSlidingTabLayout.setElevation(0);
                nSlidingTabLayout.setTranslationZ(0);
            }
        } else {
            if (Build.VERSION.SDK_INT <= 21) {
                //5.0及以下显示线条
                divider.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Only records the tab. Before build it appears at build; after build the list grows but the
     * tab strip and adapter are not notified, unlike with addTabItemDynamic.
     */
    public FragmentViewPagerTabLayout addTabItem(String title, Class fragmentClass) {
        TabFragmentInfo tabFragmentInfo = new TabFragmentInfo(title, fragmentClass);
        nTabInfoList.add(tabFragmentInfo);
        return this;
    }

    /**
     * @param title
     * @param fragmentClass 要创建的fragment类
     * @param toFragmentArgs
     * @return
     */
    public FragmentViewPagerTabLayout addTabItem(String title, Class fragmentClass, Bundle toFragmentArgs) {
        TabFragmentInfo tabFragmentInfo = new TabFragmentInfo(title, fragmentClass);
        tabFragmentInfo.setArgs(toFragmentArgs);
        nTabInfoList.add(tabFragmentInfo);
        return this;
    }

    /**
     * @param title
     * @param fragmentClass
     * @param textSelectColor 选中文字颜色
     * @param textUnSelectColor 未选中文字颜色
     * @return
     */
    public FragmentViewPagerTabLayout addTabItem(String title, Class fragmentClass, Bundle toFragmentArgs,
                                                 @ColorInt Integer textSelectColor, @ColorInt Integer textUnSelectColor) {
        TabFragmentInfo tabFragmentInfo = new TabFragmentInfo(title, fragmentClass);
        tabFragmentInfo.setArgs(toFragmentArgs);
        tabFragmentInfo.setTextSelectColor(textSelectColor);
        tabFragmentInfo.setTextUnSelectColor(textUnSelectColor);
        nTabInfoList.add(tabFragmentInfo);

        return this;
    }

    public FragmentViewPagerTabLayout addTabItem(String title, int imgIdSelect, int imgIdUnSelect, Class fragmentClass, Bundle toFragmentArgs) {
        TabFragmentInfo tabFragmentInfo = new TabFragmentInfo(title, fragmentClass);
        // Both icons are resolved right away from the layout's context resources, so the ids must
        // be valid drawables at call time.
        tabFragmentInfo.setImgDrawableSelect(nContext.getResources().getDrawable(imgIdSelect));
        tabFragmentInfo.setImgDrawableUnSelect(nContext.getResources().getDrawable(imgIdUnSelect));
        tabFragmentInfo.setArgs(toFragmentArgs);
        nTabInfoList.add(tabFragmentInfo);

        return this;
    }

    public FragmentViewPagerTabLayout addTabItem(String title, int imgIdSelect, int imgIdUnSelect, Class fragmentClass) {
        // Same as the five-argument form with no fragment arguments.
        return addTabItem(title, imgIdSelect, imgIdUnSelect, fragmentClass, null);
    }

    /**
     * @param title
     * @param imgIdSelect
     * @param imgIdUnSelect
     * @param fragmentClass
     * @param textSelectColor 选中文字颜色
     * @param textUnSelectColor 未选中文字颜色
     * @return
     */
    public FragmentViewPagerTabLayout addTabItem(String title, int imgIdSelect, int imgIdUnSelect, Class fragmentClass,
                                                 Bundle toFragmentArgs, Integer textSelectColor, Integer textUnSelectColor) {
        TabFragmentInfo tabFragmentInfo = new TabFragmentInfo(title, fragmentClass);
        tabFragmentInfo.setImgDrawableSelect(nContext.getResources().getDrawable(imgIdSelect));
        tabFragmentInfo.setImgDrawableUnSelect(nContext.getResources().getDrawable(imgIdUnSelect));
        tabFragmentInfo.setArgs(toFragmentArgs);
        tabFragmentInfo.setTextSelectColor(textSelectColor);
        tabFragmentInfo.setTextUnSelectColor(textUnSelectColor);
        nTabInfoList.add(tabFragmentInfo);

        return this;
    }

    @Deprecated
    public FragmentViewPagerTabLayout addTabItem(SlidingTabLayout.TabInfo tabInfo) {
        // The TabInfo constructor copies only the display fields, so fragment, class and args are
        // copied separately here.
        TabFragmentInfo tabFragmentInfo = new TabFragmentInfo(tabInfo);
        tabFragmentInfo.setFragment(tabInfo.fragment);
        tabFragmentInfo.setFragmentClass(tabInfo.getFragmentClass());
        tabFragmentInfo.setArgs(tabInfo.args);
        nTabInfoList.add(tabFragmentInfo);
        return this;
    }

    public FragmentViewPagerTabLayout addTabItem(TabFragmentInfo tabFragmentInfo) {
        // Stores the caller's object itself, so later replace or update calls edit that same
        // instance.
        nTabInfoList.add(tabFragmentInfo);
        return this;
    }

    public FragmentViewPagerTabLayout replaceTabByIndex(int replacedIndex, String title, Class fragmentClass, Bundle args) {
        // An out-of-range index is ignored and the call just returns this; the same check guards
        // each replace variant.
        if (replacedIndex < 0 || replacedIndex >= nTabInfoList.size()) {
            return this;
        }
        // Edits the existing entry in place, so icons and colors not passed here are kept;
        // replaceTabInfo then swaps its fragment.
        TabFragmentInfo tabFragmentInfo = nTabInfoList.get(replacedIndex).setArgs(args)
                .setTitle(title).setFragmentClass(fragmentClass);
        replaceTabInfo(replacedIndex, tabFragmentInfo);
        return this;
    }

    public FragmentViewPagerTabLayout replaceTabByIndex(int replacedIndex, Class fragmentClass, Bundle args) {
        if (replacedIndex < 0 || replacedIndex >= nTabInfoList.size()) {
            return this;
        }
        TabFragmentInfo tabFragmentInfo = nTabInfoList.get(replacedIndex).setArgs(args)
                .setFragmentClass(fragmentClass);
        replaceTabInfo(replacedIndex, tabFragmentInfo);
        return this;
    }

    public FragmentViewPagerTabLayout replaceTabByIndex(int replacedIndex, String title, int imgIdSelect,
                                                        int imgIdUnSelect, Class fragmentClass, Bundle args) {
        if (replacedIndex < 0 || replacedIndex >= nTabInfoList.size()) {
            return this;
        }
        TabFragmentInfo tabFragmentInfo = nTabInfoList.get(replacedIndex)
                .setTitle(title)
                .setArgs(args)
                .setImgDrawableSelect(nContext.getResources().getDrawable(imgIdSelect))
                .setImgDrawableUnSelect(nContext.getResources().getDrawable(imgIdUnSelect))
                .setFragmentClass(fragmentClass);
        replaceTabInfo(replacedIndex, tabFragmentInfo);
        return this;
    }

    public FragmentViewPagerTabLayout replaceTabByIndex(int replacedIndex, String title, int imgIdSelect,
                                                                 int imgIdUnSelect, Class fragmentClass, Bundle args, int textSelectColor, int textUnSelectColor) {
        if (replacedIndex < 0 || replacedIndex >= nTabInfoList.size()){
            return this;
        }
        TabFragmentInfo tabFragmentInfo = nTabInfoList.get(replacedIndex)
                .setTitle(title).setArgs(args)
                .setImgDrawableSelect(nContext.getResources().getDrawable(imgIdSelect))
                .setImgDrawableUnSelect(nContext.getResources().getDrawable(imgIdUnSelect))
                .setTextSelectColor(textSelectColor).setTextUnSelectColor(textUnSelectColor)
                .setFragmentClass(fragmentClass);
        replaceTabInfo(replacedIndex, tabFragmentInfo);
        return this;
    }

    public FragmentViewPagerTabLayout deleteTabByIndex(int index) {
        // Needs build to have run, since nSlidingTabLayout is used without a null check.
        if (index < 0 || index >= nTabInfoList.size()) {
            return this;
        }
        // Order matters: the entry leaves the list and the adapter receives the removed fragment
        // and index before notifyDataSetChanged, so getItemPosition can mark that fragment and
        // every later page for rebuilding.
        TabFragmentInfo deltedTab = nTabInfoList.remove(index);
        if (nFragmentAdapter instanceof FragmentAdapter) {
            ((FragmentAdapter) nFragmentAdapter).setDeletedFragment(deltedTab.fragment);
            ((FragmentAdapter) nFragmentAdapter).setDeletedIndex(index);
        }
        onDeleteTabByIndex(index);
        // The current tab is read before the tab strip drops the item. Example: with current tab
        // 3, deleting index 1 selects 2, which is the same page; deleting index 3 itself selects
        // 0; deleting index 4 keeps 3.
        int currentTabIndex = nSlidingTabLayout.getCurrentTab();
        nSlidingTabLayout.deleteTabItem(index);
        nFragmentAdapter.notifyDataSetChanged();
        //控制current tab往前移一位
        if (index == currentTabIndex) {
            nSlidingTabLayout.setCurrentTab(0);
        } else if (index < currentTabIndex) {
            nSlidingTabLayout.setCurrentTab(currentTabIndex - 1);
        } else {
            nSlidingTabLayout.setCurrentTab(currentTabIndex);
        }
        return this;
    }

    /**
     * 在某个index下面添加单个Tab
     *
     * @param tabFragmentInfo
     * @param index           index 2, 如果index为2,之前已经有3个tab, 那么idnex2,3,4处的tab就会都往后移, 原来的那个tab就不会再显示在屏幕上
     * @return
     */
    public FragmentViewPagerTabLayout addTabItemDynamic(TabFragmentInfo tabFragmentInfo, int index) {
        // Only an index above the list size is rejected; an index equal to the size appends at the
        // end.
        if (index > nTabInfoList.size()) {
            return this;
        }
        nTabInfoList.add(index, tabFragmentInfo);
        int current = nSlidingTabLayout.getCurrentTab();
        nSlidingTabLayout.addTabItem(tabFragmentInfo, index);
        onAddTabItemDynamic(index);
        // The insert index makes getItemPosition rebuild every page at or after the insertion
        // point during this notifyDataSetChanged.
        if (nFragmentAdapter instanceof FragmentAdapter) {
            ((FragmentAdapter) nFragmentAdapter).setAddIndex(index);
        }
        nFragmentAdapter.notifyDataSetChanged();
        // Keeps the same page selected when it has shifted right. Example: with current tab 2,
        // inserting at 1 moves the selection to 3; inserting at 3 leaves it at 2.
        if (index <= current) {
            nSlidingTabLayout.setCurrentTab(current + 1);
        }
        return this;
    }

    private void onAddTabItemDynamic(int index) {

    }

    private void onDeleteTabByIndex(int index) {

    }

    /**
     * 设置当前显示的tab
     *
     * @param index
     * @return
     */
    public FragmentViewPagerTabLayout setCurrentTab(int index) {
        // Needs build; before build nSlidingTabLayout is null.
        nSlidingTabLayout.setCurrentTab(index);
        return this;
    }

    /**
     * 更新单个item的各状态颜色
     *
     * @param tabIndex
     * @param textSelectColor
     * @param textUnSelectColor
     * @return
     */
    public FragmentViewPagerTabLayout updateTabTextColor(int tabIndex, int textSelectColor, int textUnSelectColor) {
        // List.get throws IndexOutOfBoundsException for a bad index. The updated entry itself is
        // passed to the tab strip along with the index.
        TabFragmentInfo tabInfo = nTabInfoList.get(tabIndex);
        tabInfo.setTextSelectColor(textSelectColor);
        tabInfo.setTextUnSelectColor(textUnSelectColor);
        nSlidingTabLayout.updateTabItem(tabIndex, tabInfo);
        return this;
    }

    /**
     * 更新单个item的各状态图片
     *
     * @param tabIndex
     * @param imgSelect
     * @param imgUnSelect
     * @return
     */
    public FragmentViewPagerTabLayout updateTabImage(int tabIndex, Drawable imgSelect, Drawable imgUnSelect) {
        TabFragmentInfo tabInfo = nTabInfoList.get(tabIndex);
        tabInfo.setImgDrawableSelect(imgSelect);
        tabInfo.setImgDrawableUnSelect(imgUnSelect);
        nSlidingTabLayout.updateTabItem(tabIndex, tabInfo);
        return this;
    }

    /**
     * 更新单个item的title
     *
     * @param tabIndex
     * @param newTitle
     * @return
     */
    public FragmentViewPagerTabLayout updateTabTitle(int tabIndex, String newTitle) {
        TabFragmentInfo tabInfo = nTabInfoList.get(tabIndex);
        tabInfo.setTitle(newTitle);
        // Only the index is passed here, while the color and image updates also pass the entry.
        nSlidingTabLayout.updateTabItem(tabIndex);
        return this;
    }

    /**
     * 更新tablayout的默认颜色设置
     *
     * @param textSelectColor
     * @param textUnSelectColor
     * @return
     */
    public FragmentViewPagerTabLayout updateDefaultTextColor(int textSelectColor, int textUnSelectColor) {
        // Changes the strip-wide defaults on the live tab strip after build, whereas
        // setTextSelectColor only affects a later build.
        nSlidingTabLayout.setTextSelectColor(textSelectColor);
        nSlidingTabLayout.setTextUnselectColor(textUnSelectColor);
        nSlidingTabLayout.updateTabTextColor();
        return this;
    }

    /**
     * The old fragment is recorded before the field is cleared; otherwise the adapter could not
     * recognize it. After notifyDataSetChanged, getItemPosition reports it gone, destroyItem
     * removes it, and getItem instantiates the new class with the new args. That new instance's
     * hash gives a new item id and tag, so FragmentPagerAdapter does not reattach the old
     * fragment.
     */
    private void replaceTabInfo(int replacedIndex, TabFragmentInfo tabInfo) {
        if (nFragmentAdapter instanceof FragmentAdapter) {
            ((FragmentAdapter) nFragmentAdapter).setRepalcedFragment(tabInfo.fragment);
        }
        tabInfo.fragment = null;
        nFragmentAdapter.notifyDataSetChanged();
        nSlidingTabLayout.updateTabItem(replacedIndex, tabInfo);
    }


    public FragmentViewPagerTabLayout setFragmentManager(FragmentManager fragmentManager) {
        nFragmentManager = fragmentManager;
        return this;
    }

    public FragmentViewPagerTabLayout setCanSroll(boolean isViewPagerisCanScroll) {
        nIsViewPagerisCanScroll = isViewPagerisCanScroll;
        return this;
    }

    public Fragment getFragmentByIndex(int index) {
        // Returns null for a tab whose fragment is not created yet, for example before build or
        // right after a replace until the pager asks for that page.
        TabFragmentInfo tabInfo = nTabInfoList.get(index);
        return tabInfo.fragment;
    }

    public FragmentViewPagerTabLayout setFragmentAdapter(FragmentPagerAdapter fragmentAdapter) {
        // A custom adapter turns off the insert, delete and replace markers, because they are only
        // set on FragmentAdapter.
        nFragmentAdapter = fragmentAdapter;
        return this;
    }

    /**
     * Queues the removal of each given fragment that is detached. Returns the transaction, or null
     * when none of them is.
     */
    static FragmentTransaction removeDetached(FragmentManager fragmentManager, Fragment... fragments) {
        FragmentTransaction transaction = null;
        for (Fragment stale : fragments) {
            // Null entries are skipped, which covers finishUpdate passing markers that were never
            // set; FragmentPagerAdapter detaches the pages it destroys, hence the detached check.
            if (stale != null && stale.isDetached()) {
                if (transaction == null) {
                    transaction = fragmentManager.beginTransaction();
                }
                transaction.remove(stale);
            }
        }
        return transaction;
    }

    private int findIndex(Object tag) {
        for (int i = 0; i < nTabInfoList.size(); i++) {
            // Compares by reference, so only the exact instance stored in a tab matches; returns
            // -1 when none does.
            if (nTabInfoList.get(i).getFragment() == tag) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Per-tab record kept in nTabInfoList: the display fields inherited from
     * SlidingTabLayout.TabInfo plus the fragment class, its args and the fragment once created.
     * Setters return this so calls can be chained.
     */
    public static class TabFragmentInfo extends SlidingTabLayout.TabInfo<TabFragmentInfo> {
        String title;

        /**
         * Null until instantiateFragments or getItem creates it, and reset to null by
         * replaceTabInfo.
         */
        protected Fragment fragment;
        Class<? extends Fragment> fragmentClass;

        Bundle args;

        public TabFragmentInfo(String title) {
            this.title = title;
        }

        public TabFragmentInfo(String title, Class<? extends Fragment> fragmentClass) {
            this.title = title;
            this.fragmentClass = fragmentClass;
        }

        public TabFragmentInfo(SlidingTabLayout.TabInfo tabInfo) {
            // Copies only the title, icons and colors; fragment, class and args stay null here.
            title = tabInfo.title;
            imgDrawableSelect = tabInfo.imgDrawableSelect;
            imgDrawableUnSelect = tabInfo.imgDrawableUnSelect;
            textSelectColor = tabInfo.textSelectColor;
            textUnSelectColor = tabInfo.textUnSelectColor;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public TabFragmentInfo setTitle(String title) {
            this.title = title;
            return this;
        }

        @Override
        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }

        @Override
        public TabFragmentInfo setFragmentClass(Class<? extends Fragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
            return this;
        }

        protected Fragment getFragment() {
            return fragment;
        }

        protected TabFragmentInfo setFragment(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }

        @Override
        public Bundle getArgs() {
            return args;
        }

        @Override
        public TabFragmentInfo setArgs(Bundle args) {
            this.args = args;
            return this;
        }
    }

    /**
     * Declared as an inner class so it reads the enclosing layout's nTabInfoList and nContext
     * directly, and calls its findIndex.
     */
    class FragmentAdapter extends FragmentPagerAdapter {
        /**
         * Markers set by the outer class right before notifyDataSetChanged; a fragment equal to
         * either one is reported gone and removed instead of only detached.
         */
        Fragment replacedFragment, deletedFragment;
        /**
         * -1 means no pending delete or insert; finishUpdate resets both after each update pass.
         */
        int deletedIndex = -1;
        int addIndex = -1;
        /**
         * Removal transaction started in destroyItem or finishUpdate and committed in
         * finishUpdate.
         */
        private FragmentTransaction mCurTransaction = null;
        private final FragmentManager mFragmentManager;

        public void setRepalcedFragment(Fragment replacedFragment) {
            this.replacedFragment = replacedFragment;
        }

        public void setDeletedFragment(Fragment deletedFragment) {
            this.deletedFragment = deletedFragment;
        }

        public void setAddIndex(int index) {
            this.addIndex = index;
        }

        public void setDeletedIndex(int deletedIndex) {
            this.deletedIndex = deletedIndex;
        }

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
            this.mFragmentManager = fm;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After the superclass detaches the page, a replaced or deleted fragment is queued for
            // removal in a new transaction when none is pending, so it leaves the manager instead
            // of staying detached.
            super.destroyItem(container, position, object);
            if (object == replacedFragment || object == deletedFragment) {
                if (mCurTransaction == null) {
                    mCurTransaction = mFragmentManager.beginTransaction();
                    mCurTransaction.remove((Fragment) object);
                }
            }
        }

        /**
         * A replaced or deleted fragment that was already detached outside the offscreen range gets
         * no destroyItem call, so its removal is queued here.
         * Commits the queued removal immediately, even after state has been saved. The markers are
         * then cleared so that a later notifyDataSetChanged does not rebuild unrelated pages.
         * addIndex and deletedIndex are reset on every update, whether or not a removal was
         * queued.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            if (mCurTransaction == null) {
                mCurTransaction = removeDetached(mFragmentManager, replacedFragment, deletedFragment);
            }
            if (mCurTransaction != null) {
                mCurTransaction.commitNowAllowingStateLoss();
                mCurTransaction = null;
                replacedFragment = null;
                deletedFragment = null;
            }
            addIndex = -1;
            deletedIndex = -1;
        }

        @Override
        public Fragment getItem(int position) {
            // Creates the fragment on first request and caches it in the tab entry, so later calls
            // and getItemId see the same instance.
            TabFragmentInfo tabInfo = nTabInfoList.get(position);
            if (tabInfo.fragment == null) {
                tabInfo.fragment = Fragment.instantiate(nContext, tabInfo.fragmentClass.getName(), tabInfo.getArgs());
            }
            return tabInfo.fragment;
        }

        @Override
        public int getCount() {
            return nTabInfoList.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the ViewPager destroy the page and call getItem again. Insert
            // example: A,B,C becomes A,X,B,C with addIndex 1, so B (now at 2) and C are rebuilt
            // and A is kept. Delete example: removing index 1 from A,B,C leaves A,C, so the
            // deleted B and C (now at 1) are dropped or rebuilt.
            if (object == replacedFragment) {
                return POSITION_NONE;
            } else if (object == deletedFragment) {
                return POSITION_NONE;
            } else if (addIndex > -1) {
                int index = findIndex(object);
                if (index >= addIndex) {
                    return POSITION_NONE;
                }
            }
            if (deletedIndex > -1) {
                int index = findIndex(object);
                if (index >= deletedIndex) {
                    return POSITION_NONE;
                }
            }
            // A fragment not found in the list gets -1 and ends up here too; the superclass
            // returns POSITION_UNCHANGED, so untouched pages keep their place.
            return super.getItemPosition(object);
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter builds the fragment tag from this id, so a new instance after a
            // replace gets a new tag. Calling getItem also creates the fragment if it does not
            // exist yet.
            Fragment fragment = getItem(position);
            return fragment.hashCode();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Read straight from the shared list, so updateTabTitle changes what this returns.
            return nTabInfoList.get(position).title;
        }
    }
}
