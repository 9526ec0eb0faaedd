/*
 * Combines a bulging tab bar with a swipeable pager of fragments, keeping two parallel lists: one
 * TabInfo per tab and one Fragment per tab that has a page. Setters only record settings in
 * nullable fields, where null keeps the tab bar's default, and build() applies them, sizes the bar
 * for its bulge, clears stale restored pages and attaches the adapter. setFragmentManager must
 * come before build(), and the insert, replace and delete methods read the pager that build()
 * looks up, so they must come after it. A tab added without a fragment has no page, and
 * tab-to-page lookups shift later tabs past it by asking the tab bar for its index. Each list edit
 * is flagged on the inner adapter, so the next data-set update rebuilds or removes exactly the
 * pages whose positions or instances changed.
 */
package com.dallalix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dallalix.util.SystemUtil;
import com.dallalix.widget.BulgeTabLayout.TabInfo;
import com.dallalix.widget.tablayout.ScrollableViewPager;

import java.util.ArrayList;
import java.util.List;

public class BulgeTabFragmentLayout extends LinearLayout {
    BulgeTabLayout nBulgeTabLayout;
    /**
     * Assigned only in build(); until then setPageChangeListener and setOffscreenPageLimit just
     * store their values for build() to apply.
     */
    ScrollableViewPager nCustomViewPager;
    /**
     * Kept in dp so build() can re-apply the height after adding the bulge distance; null means no
     * height was set in code.
     */
    private Float nTabHeightDp = null;
    /**
     * One entry per tab in display order, including a tab that has no page.
     */
    List<TabInfo> nTabInfoList = new ArrayList<>();
    /**
     * Only tabs with a page contribute here, so this list can be one shorter than nTabInfoList;
     * the adapter is handed this same list object, so edits made here are what the pager sees.
     */
    List<Fragment> nFragmentList = new ArrayList<>();
    private ViewPager.OnPageChangeListener nOnPageChangeListener;
    /**
     * Null leaves the pager's own default limit in place.
     */
    private Integer nOffscreenPageLimit = null;
    boolean nIsViewPagerCanScroll = true;
    /**
     * Holds pixels whichever text size setter was used.
     */
    private Float nTextSize = null;
    private Integer nTextSelectColor = null;
    private Integer nTextUnselectColor = null;
    private Float nTextViewMarginTopPx = null;
    /**
     * Must be set before build(), which opens a transaction on it and hands it to the adapter.
     */
    FragmentManager nFragmentManager;
    private Integer nDividerLineColor;
    private Float nDividerLineHeightDp;

    public BulgeTabFragmentLayout(Context context) {
        this(context, null);
    }

    public BulgeTabFragmentLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BulgeTabFragmentLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BulgeTabFragmentLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Inflates the child layout straight into this view, then applies XML attributes:
     * tl_tab_height, when present, overrides the inflated bar height, and the same TypedArray is
     * then handed to the tab bar. Without attrs the inflated defaults stand.
     */
    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.lib_bulge_tab_fragment_layout, this);
        nBulgeTabLayout = view.findViewById(R.id.bulgelayout);
        if (null != attrs) {
            TypedArray nTypedArray = context.obtainStyledAttributes(attrs, R.styleable.BulgeTabFragmentLayout);
            // The -1 default marks the attribute as absent; the pixel dimension is truncated to an
            // int.
            int tabHeight = (int) nTypedArray.getDimension(R.styleable.BulgeTabFragmentLayout_tl_tab_height, -1);
            if (tabHeight > -1) {
                ViewGroup.LayoutParams layoutParams = nBulgeTabLayout.getLayoutParams();
                layoutParams.height = tabHeight;
                nBulgeTabLayout.setLayoutParams(layoutParams);
            }

            // The tab bar reads the array before it is recycled below, so this call has to stay
            // ahead of recycle().
            nBulgeTabLayout.transformTypedArray(nTypedArray);
            nTypedArray.recycle();
        }
    }

    public BulgeTabLayout getBulgeTabLayout() {
        return nBulgeTabLayout;
    }

    public BulgeTabFragmentLayout setFragmentManager(FragmentManager fragmentManager){
        nFragmentManager = fragmentManager;
        return this;
    }

    /**
     * A null fragment marks the tab as having no page and adds nothing to nFragmentList; adding A
     * with a page, B without and C with a page gives pages [A, C], so tab 2 maps to page 1.
     */
    public BulgeTabFragmentLayout addTabItem(String title, Fragment fragment) {
        TabInfo tabInfo = new TabInfo();
        tabInfo.setTitle(title);
        nTabInfoList.add(tabInfo);
        if (null == fragment) {
            tabInfo.mappingFragment = false;
        } else {
            nFragmentList.add(fragment);
        }
        return this;
    }

    /**
     * A resource id of 0 or less means no image for that state; otherwise the drawable is loaded
     * right away from this view's resources.
     */
    public BulgeTabFragmentLayout addTabItem(String title, @DrawableRes int imgIdUnSelect,
                                             @DrawableRes int imgIdSelect, Fragment fragment) {
        TabInfo tabInfo = new TabInfo();
        tabInfo.setTitle(title).setImgDrawableSelect(imgIdSelect > 0 ?
                getContext().getResources().getDrawable(imgIdSelect) : null)
                .setImgDrawableUnSelect(imgIdUnSelect > 0 ?
                        getContext().getResources().getDrawable(imgIdUnSelect) : null);

        nTabInfoList.add(tabInfo);
        if (null == fragment) {
            tabInfo.mappingFragment = false;
        } else {
            nFragmentList.add(fragment);
        }

        return this;
    }

    /**
     * Same as the four-argument form, with per-tab text colors stored in the TabInfo as given,
     * null included.
     */
    public BulgeTabFragmentLayout addTabItem(String title, @DrawableRes int imgIdUnSelect, @DrawableRes int imgIdSelect,
                                             Fragment fragment, Integer textSelectColor, Integer textUnSelectColor) {
        TabInfo tabInfo = new TabInfo();
        tabInfo.setTitle(title).setImgDrawableSelect(imgIdSelect > 0 ?
                getContext().getResources().getDrawable(imgIdSelect) : null)
                .setImgDrawableUnSelect(imgIdUnSelect > 0 ?
                        getContext().getResources().getDrawable(imgIdUnSelect) : null)
                .setTextSelectColor(textSelectColor)
                .setTextUnSelectColor(textUnSelectColor);


        nTabInfoList.add(tabInfo);
        if (null == fragment) {
            tabInfo.mappingFragment = false;
        } else {
            nFragmentList.add(fragment);
        }

        return this;
    }

    /**
     * Stored only; build() is the one place that passes it to the tab bar.
     */
    public BulgeTabFragmentLayout setTextSelectColor(@ColorInt int textSelectedColor) {
        nTextSelectColor = textSelectedColor;
        return this;
    }

    public BulgeTabFragmentLayout setTextUnSelectColor(@ColorInt int textUnSelectedColor) {
        nTextUnselectColor = textUnSelectedColor;
        return this;
    }

    /**
     * Converts sp to pixels now through SystemUtil, so nTextSize holds pixels either way.
     */
    public BulgeTabFragmentLayout setTextSizeSp(float textSize) {
        nTextSize = (float) SystemUtil.sp2px(textSize);
        return this;
    }

    public BulgeTabFragmentLayout setTextSizePx(float textSize) {
        nTextSize = textSize;
        return this;
    }

    /**
     * Used only when the tab bar is not bulging, since that is the only case where build() shows
     * the divider line.
     */
    public BulgeTabFragmentLayout setDividerLineColor(int dividerLineColor) {
        nDividerLineColor = dividerLineColor;
        return this;
    }

    public BulgeTabFragmentLayout setDividerLineHeightDp(float dividerLineHeightDp) {
        nDividerLineHeightDp = dividerLineHeightDp;
        return this;
    }


    /**
     * Both margin setters store pixels; this one converts from dp first.
     */
    public BulgeTabFragmentLayout setTextViewMarginTopDp(float textViewMarginTop) {
        nTextViewMarginTopPx = (float) SystemUtil.dp2px(textViewMarginTop);
        return this;
    }

    public BulgeTabFragmentLayout setTextViewMarginTopPx(float textViewMarginTop) {
        nTextViewMarginTopPx = textViewMarginTop;
        return this;
    }


    /**
     * Applied to the bar at once and also kept, because build() later resets the height to this
     * value plus the bulge distance.
     */
    public BulgeTabFragmentLayout setTabHeightDp(float tabHeightDp) {
        nTabHeightDp = tabHeightDp;
        int tabHeight = SystemUtil.dp2px(nTabHeightDp);
        ViewGroup.LayoutParams layoutParams = nBulgeTabLayout.getLayoutParams();
        layoutParams.height = tabHeight;
        nBulgeTabLayout.setLayoutParams(layoutParams);
        return this;
    }

    /**
     * Before build() the listener is only stored and build() attaches it; after build() it is
     * attached to the pager straight away.
     */
    public BulgeTabFragmentLayout setPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        nOnPageChangeListener = onPageChangeListener;
        if (null != nCustomViewPager) nCustomViewPager.addOnPageChangeListener(nOnPageChangeListener);
        return this;
    }

    /**
     * 参考viewpager.
     */
    public BulgeTabFragmentLayout setOffscreenPageLimit(int limit) {
        nOffscreenPageLimit = limit;
        if (null != nCustomViewPager) nCustomViewPager.setOffscreenPageLimit(nOffscreenPageLimit);
        return this;
    }

    /**
     * Read only by build(), which passes it to the pager.
     */
    public BulgeTabFragmentLayout setCanScroll(boolean isViewPagerCanScroll) {
        nIsViewPagerCanScroll = isViewPagerCanScroll;
        return this;
    }

    /**
     * Applies the stored text settings to the tab bar, hands it the pager and the tab list, then
     * sizes the bar for its bulge. Stale pager fragments restored by the FragmentManager are
     * removed before the adapter is attached, and the first tab is selected last.
     */
    public void build() {
        //色彩设置
        if (null != nTextSelectColor) nBulgeTabLayout.setTextSelectColor(nTextSelectColor);
        if (null != nTextUnselectColor) nBulgeTabLayout.setTextUnSelectColor(nTextUnselectColor);
        if (null != nTextSize) nBulgeTabLayout.setTextSizePx(nTextSize);
        if (null != nTextViewMarginTopPx) nBulgeTabLayout.setTextViewMarginTopPx(nTextViewMarginTopPx);
        nCustomViewPager = findViewById(R.id.fast_viewpager);
        // The tabs go in first, as the bulge below is read from them.
        nBulgeTabLayout.setViewPager(nCustomViewPager, nTabInfoList);
        //margin
        int bulgeDistance = nBulgeTabLayout.getBulgeDistance();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) nBulgeTabLayout
                .getLayoutParams();
        // The negative top margin pulls the tab bar up by the bulge distance so the bulge overlaps
        // the view above it; the bar grows by as much, so its tabs keep the full height.
        layoutParams.topMargin = -bulgeDistance;
        layoutParams.height += bulgeDistance;
        // A bar without a bulge gets the plain divider line instead.
        if (!nBulgeTabLayout.isBulge()) {
            initDivider();
        }

        // A height set in code replaces the grown height: 50dp at a density of 2 is 100px, and
        // with a 20px bulge the bar becomes 120px tall with a top margin of -20px.
        if (null != nTabHeightDp) {
            int tabHeight = SystemUtil.dp2px(nTabHeightDp);
            ViewGroup.LayoutParams params = nBulgeTabLayout.getLayoutParams();
            params.height = tabHeight + bulgeDistance;
            nBulgeTabLayout.setLayoutParams(params);
        }
        nCustomViewPager.setCanSroll(nIsViewPagerCanScroll);
        // 重建时恢复的旧页面tag里是旧实例的hash,不会再被匹配到,先移除
        FragmentTransaction staleTransaction = nFragmentManager.beginTransaction();
        for (Fragment fragment : nFragmentManager.getFragments()) {
            // FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<item id>, and
            // this adapter's item id is the fragment's hashCode; String.valueOf turns a null tag
            // into the text null, which never matches the prefix.
            if (String.valueOf(fragment.getTag()).startsWith("android:switcher:" + nCustomViewPager.getId() + ":")
                    && !nFragmentList.contains(fragment)) {
                staleTransaction.remove(fragment);
            }
        }
        // Committed synchronously so the removals are finished before the adapter below populates
        // the pager.
        staleTransaction.commitNowAllowingStateLoss();
        nCustomViewPager.setAdapter(new FragmentAdapter(nFragmentManager, nFragmentList));
        if (null != nOnPageChangeListener) nCustomViewPager.addOnPageChangeListener(nOnPageChangeListener);
        if (null != nOffscreenPageLimit) nCustomViewPager.setOffscreenPageLimit(nOffscreenPageLimit);

        // Selection goes through the tab bar, the same path setViewPagerCurrentItem uses.
        nBulgeTabLayout.setCurrentItem(0);
    }

    /**
     * Shows the divider line, recoloring it and setting its height from dp only for values set in
     * code.
     */
    private void initDivider() {
        View dividerLine = findViewById(R.id.divider_line);
        dividerLine.setVisibility(VISIBLE);
        if (null != nDividerLineColor) dividerLine.setBackgroundColor(nDividerLineColor);
        if (null != nDividerLineHeightDp) {
            ViewGroup.LayoutParams params = dividerLine.getLayoutParams();
            params.height = SystemUtil.dp2px(nDividerLineHeightDp);
        }

    }

    /**
     * index 当前index 对应的fragment currentindex 也会加一
     */
    public BulgeTabFragmentLayout insert(int index, TabInfo tabInfo, Fragment fragment) {
        // An index equal to the tab count appends and a larger one is ignored; a negative index
        // reaches List.add, which throws IndexOutOfBoundsException.
        if (index > nTabInfoList.size()) return this;
        // Computed before the new tab shifts the tab without a page.
        int fragmentIndex = getFragmentIndexFromTabIndex(index);
        if (null == fragment) tabInfo.mappingFragment = false;
        nTabInfoList.add(index, tabInfo);
        // Read before the tab bar gains the new tab, so it still names the tab that was selected.
        int current = nBulgeTabLayout.getCurrentTab();
        nBulgeTabLayout.addTabItem(index, tabInfo);

        // A null fragment adds only the tab, though the adapter is still told to rebuild pages
        // from fragmentIndex on.
        if (null != fragment) nFragmentList.add(fragmentIndex, fragment);
        // Fragments from fragmentIndex onward return POSITION_NONE in the next update, so the pager
        // rebuilds them at their shifted positions.
        if (nCustomViewPager.getAdapter() instanceof FragmentAdapter)
            ((FragmentAdapter) nCustomViewPager.getAdapter()).setAddIndex(fragmentIndex);

        nCustomViewPager.getAdapter().notifyDataSetChanged();

        // Keeps the same tab selected when the insert lands at or before it: with tab 2 selected,
        // inserting at 1 selects tab 3.
        if (index <= current) nBulgeTabLayout.setCurrentItem(current + 1);

        return this;
    }

    /**
     * Builds a TabInfo with optional images, where ids of 0 or less mean none, plus text colors,
     * then delegates to insert(int, TabInfo, Fragment).
     */
    public BulgeTabFragmentLayout insert(int index, String title, @DrawableRes int imgIdUnSelect,
                                         @DrawableRes int imgIdSelect, Fragment fragment,
                                         Integer textSelectColor, Integer textUnSelectColor) {
        TabInfo tabInfo = new TabInfo();
        tabInfo.setTitle(title).setImgDrawableSelect(imgIdSelect > 0 ?
                getContext().getResources().getDrawable(imgIdSelect) : null)
                .setImgDrawableUnSelect(imgIdUnSelect > 0 ?
                        getContext().getResources().getDrawable(imgIdUnSelect) : null)
                .setTextSelectColor(textSelectColor)
                .setTextUnSelectColor(textUnSelectColor);
        insert(index, tabInfo, fragment);
        return this;
    }

    public BulgeTabFragmentLayout insert(int index, String title, @DrawableRes int imgIdUnSelect,
                                         @DrawableRes int imgIdSelect, Fragment fragment) {
        TabInfo tabInfo = new TabInfo();
        tabInfo.setTitle(title).setImgDrawableSelect(imgIdSelect > 0 ?
                getContext().getResources().getDrawable(imgIdSelect) : null)
                .setImgDrawableUnSelect(imgIdUnSelect > 0 ?
                        getContext().getResources().getDrawable(imgIdUnSelect) : null);
        insert(index, tabInfo, fragment);
        return this;
    }

    public BulgeTabFragmentLayout insert(int index, String title, Fragment fragment) {
        TabInfo tabInfo = new TabInfo();
        tabInfo.setTitle(title);
        insert(index, tabInfo, fragment);
        return this;
    }

    public BulgeTabFragmentLayout insert(int index, String title, Fragment fragment, Integer textSelectColor,
                                         Integer textUnSelectColor) {
        TabInfo tabInfo = new TabInfo();
        tabInfo.setTitle(title)
                .setTextSelectColor(textSelectColor)
                .setTextUnSelectColor(textUnSelectColor);
        insert(index, tabInfo, fragment);
        return this;
    }


    //不会重载复用 destroy 与 create 的 fragment
    public BulgeTabFragmentLayout replaceTabByIndex(int replacedTabIndex, String title,
                                                    @DrawableRes int imgIdUnSelect,
                                                    @DrawableRes int imgIdSelect, Fragment fragment) {
        // Out-of-range indexes are ignored here and again in the TabInfo overload, which does the
        // actual swap.
        if (replacedTabIndex < 0 || replacedTabIndex >= nTabInfoList.size()) return this;
        TabInfo tabInfo = new TabInfo();
        tabInfo.setTitle(title).setImgDrawableSelect(imgIdSelect > 0 ?
                getContext().getResources().getDrawable(imgIdSelect) : null)
                .setImgDrawableUnSelect(imgIdUnSelect > 0 ?
                        getContext().getResources().getDrawable(imgIdUnSelect) : null);
        replaceTabByIndex(replacedTabIndex, tabInfo, fragment);
        return this;
    }

    public BulgeTabFragmentLayout replaceTabByIndex(int replacedTabIndex, String title, @DrawableRes int imgIdUnSelect,
                                                    @DrawableRes int imgIdSelect, Fragment fragment,
                                                    Integer textSelectColor, Integer textUnSelectColor) {
        if (replacedTabIndex < 0 || replacedTabIndex >= nTabInfoList.size()) return this;
        TabInfo tabInfo = new TabInfo();
        tabInfo.setTitle(title).setImgDrawableSelect(imgIdSelect > 0 ?
                getContext().getResources().getDrawable(imgIdSelect) : null)
                .setImgDrawableUnSelect(imgIdUnSelect > 0 ?
                        getContext().getResources().getDrawable(imgIdUnSelect) : null)
                .setTextUnSelectColor(textUnSelectColor)
                .setTextSelectColor(textSelectColor);
        replaceTabByIndex(replacedTabIndex, tabInfo, fragment);
        return this;
    }

    public BulgeTabFragmentLayout replaceTabByIndex(int replacedTabIndex, String title, Fragment fragment) {
        if (replacedTabIndex < 0 || replacedTabIndex >= nTabInfoList.size()) return this;
        TabInfo tabInfo = new TabInfo();
        tabInfo.setTitle(title);
        replaceTabByIndex(replacedTabIndex, tabInfo, fragment);
        return this;
    }

    /**
     * Swaps the tab's TabInfo and, for a tab with a page, its fragment. The old fragment is
     * flagged on the adapter, so getItemPosition returns POSITION_NONE for it and the adapter
     * removes it from the FragmentManager; the new instance has a different hashCode, hence a new
     * item id and tag, so the pager creates it through getItem instead of reattaching the old one.
     */
    public BulgeTabFragmentLayout replaceTabByIndex(int replacedTabIndex, TabInfo tabInfo, Fragment fragment) {
        if (replacedTabIndex < 0 || replacedTabIndex >= nTabInfoList.size()) return this;
        nTabInfoList.set(replacedTabIndex, tabInfo);
        // The new TabInfo replaces the old one even for the page-less tab, whose fragment argument
        // is then ignored.
        if (replacedTabIndex == nBulgeTabLayout.getNotMappingFragmentTabIndex()) {
            // This tab has no page, so only the tab itself is updated.
            tabInfo.mappingFragment = false;
            nBulgeTabLayout.updateTabItem(replacedTabIndex, tabInfo);
            return this;
        }
        int fragmentIndex = getFragmentIndexFromTabIndex(replacedTabIndex);
        Fragment replacedFragment = nFragmentList.get(fragmentIndex);
        nFragmentList.set(fragmentIndex, fragment);
        if (nCustomViewPager.getAdapter() instanceof FragmentAdapter)
            ((FragmentAdapter) nCustomViewPager.getAdapter()).setReplacedFragment(replacedFragment);
        nCustomViewPager.getAdapter().notifyDataSetChanged();
        nBulgeTabLayout.updateTabItem(replacedTabIndex, tabInfo);
        return this;
    }

    /**
     * Removes a tab and its page, keeping the selection on the same tab where it can. The tab bar
     * keeps the old tabs until deleteTabItem runs, so its page-less index and
     * getFragmentIndexFromTabIndex still describe positions from before the delete.
     */
    public BulgeTabFragmentLayout deleteTabByIndex(int index) {
        if (index < 0 || index >= nTabInfoList.size()) return this;
        nTabInfoList.remove(index);
        int notMappingIndex = nBulgeTabLayout.getNotMappingFragmentTabIndex();
        // Deleting the page-less tab touches neither the pages nor the selection.
        if (notMappingIndex == index) {
            nBulgeTabLayout.deleteTabItem(index);
            return this;
        }

        int fragmentIndex = getFragmentIndexFromTabIndex(index);
        Fragment fragment = nFragmentList.remove(fragmentIndex);
        // Flags both the instance and its old position: the instance is removed from the
        // FragmentManager, and every page from that position on is rebuilt at its shifted
        // position.
        if (nCustomViewPager.getAdapter() instanceof FragmentAdapter) {
            ((FragmentAdapter) nCustomViewPager.getAdapter()).setDeletedFragment(fragment);
            ((FragmentAdapter) nCustomViewPager.getAdapter()).setDeletedIndex(fragmentIndex);
        }
        // Read before deleteTabItem shifts the tab indexes.
        int currentTabIndex = nBulgeTabLayout.getCurrentTab();
        nBulgeTabLayout.deleteTabItem(index);
        nCustomViewPager.getAdapter().notifyDataSetChanged();
        // Deleting the selected tab falls back to tab 0, and deleting one before it shifts the
        // selection down, so with tab 3 selected, deleting 1 selects 2; deleting one after it
        // reselects the same index.
        if (index == currentTabIndex) {
            nBulgeTabLayout.setCurrentItem(0);
        } else if (index < currentTabIndex) {
            nBulgeTabLayout.setCurrentItem(currentTabIndex - 1);
        } else {
            nBulgeTabLayout.setCurrentItem(currentTabIndex);
        }
        return this;
    }

    /**
     * Tabs after the page-less tab sit one ahead of their page: with the page-less tab at 1, tab 3
     * maps to page 2 and tab 0 to page 0. A value of -1 from the tab bar means every tab has a
     * page, so the index comes back unchanged; the page-less tab maps to its own index, so callers
     * handle it first.
     */
    private int getFragmentIndexFromTabIndex(int tabIndex) {
        int notMappingIndex = nBulgeTabLayout.getNotMappingFragmentTabIndex();
        int fragmentIndex = tabIndex;
        if (notMappingIndex > -1 && tabIndex > notMappingIndex) {
            fragmentIndex = tabIndex - 1;
        }
        return fragmentIndex;
    }

    /**
     * Takes a page index, not a tab index, and gives null when it is out of range.
     */
    @Nullable
    public Fragment getFragmentByIndex(int index) {
        if (index > -1 && index < nFragmentList.size()) {
            return nFragmentList.get(index);
        }
        return null;
    }

    public BulgeTabFragmentLayout setViewPagerCurrentItem(int index) {
        nBulgeTabLayout.setCurrentItem(index);
        return this;
    }

    /**
     * Pager adapter over the outer class's page list that supports edits in place. Before
     * notifyDataSetChanged the outer class sets one-shot markers, the replaced or deleted instance
     * and the first shifted index, which getItemPosition turns into POSITION_NONE; destroyItem and
     * finishUpdate turn a removed instance into a FragmentManager remove that is committed at the
     * end of the update.
     */
    static class FragmentAdapter extends FragmentPagerAdapter {
        Fragment replacedFragment, deletedFragment;
        /**
         * -1 means no insert or delete is pending; both are reset at the end of every update.
         */
        int deletedIndex = -1, addIndex = -1;
        /**
         * Pending removal transaction, separate from the detach transaction the superclass keeps.
         */
        private FragmentTransaction mCurTransaction = null;
        private final FragmentManager mFragmentManager;

        List<Fragment> mFragmentList;

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            mFragmentManager = fm;
            mFragmentList = fragmentList;
        }

        public void setReplacedFragment(Fragment replacedFragment) {
            this.replacedFragment = replacedFragment;
        }

        public void setDeletedFragment(Fragment deletedFragment) {
            this.deletedFragment = deletedFragment;
        }

        public void setAddIndex(int index) {
            addIndex = index;
        }

        public void setDeletedIndex(int index) {
            deletedIndex = index;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Queues a removal only when no removal transaction is pending yet.
            if ((object == replacedFragment) || (object == deletedFragment)) {
                if (mCurTransaction == null) {
                    mCurTransaction = mFragmentManager.beginTransaction();
                    mCurTransaction.remove((Fragment) object);
                }
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // The superclass commits its own pending attach and detach work first.
            super.finishUpdate(container);
            // A replaced or deleted fragment already detached outside the offscreen range gets no
            // destroyItem call, so its removal is queued here.
            if (mCurTransaction == null) {
                mCurTransaction = FragmentViewPagerTabLayout.removeDetached(mFragmentManager, replacedFragment, deletedFragment);
            }
            // The fragment markers are cleared only once a removal has been committed, while the
            // index markers below are cleared after every update.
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
            // Reads the shared list, so after an outer edit the positions already reflect the
            // change.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * POSITION_NONE makes the pager destroy the page and instantiate it again at its new
         * position. With [a, b, c] and x inserted at 1 the list is [a, x, b, c] and addIndex is 1,
         * so b and c are rebuilt while a stays; deleting b from [a, b, c] leaves [a, c] with
         * deletedIndex 1, so c is rebuilt, while b itself matched deletedFragment.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            if (object == replacedFragment) return POSITION_NONE;
            if (object == deletedFragment) return POSITION_NONE;

            if (addIndex > -1) {
                int index = findIndex(object);
                if (index >= addIndex) return POSITION_NONE;
            }
            if (deletedIndex > -1) {
                int index = findIndex(object);
                if (index >= deletedIndex) return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }

        /**
         * Using hashCode as the id gives each instance its own FragmentPagerAdapter tag; this is
         * what lets a replacement fragment be created fresh and what leaves restored pages
         * unmatched in build().
         */
        @Override
        public long getItemId(int position) {
            // Give an ID different from position when position has been changed
            Fragment fragment = getItem(position);
            long itemId = fragment.hashCode();
            return itemId;
        }


        /**
         * Compares by identity and gives -1 for an instance that is no longer in the list.
         */
        private int findIndex(Object instance) {
            for (int i = 0; i < mFragmentList.size(); i++) {
                if (mFragmentList.get(i) == instance) {
                    return i;
                }
            }
            return -1;
        }
    }
}
