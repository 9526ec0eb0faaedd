/*
 * Builds a bottom tab bar in a horizontal LinearLayout: each TabInfo becomes an equal-width
 * vertical item with an icon over text, and the selected tab is kept in mCurrentTab and mirrored
 * to a ViewPager. A tab whose mappingFragment is false has no page; it is drawn larger and raised
 * above the bar, and it cannot be selected, so page and tab indices are translated around it. Any
 * change to the tab list rebuilds every item view in notifyTabsChanged, which then reapplies icons
 * and colors through updateTabSelection.
 */
package com.dallalix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部Tab栏: 每个Tab为图标加文字; 不对应fragment的Tab(最多一个)凸起显示, 点击不翻页。
 * 其余Tab按顺序对应ViewPager的页。
 */
public class BulgeTabLayout extends LinearLayout {

    /**
     * Ordered tab definitions; item views are rebuilt from this list, so after notifyTabsChanged
     * child i matches entry i.
     */
    private final List<TabInfo> mTabInfoList = new ArrayList<>();
    private ViewPager mViewPager;
    /**
     * A tab index, not a page index; when a raised tab exists, the two differ.
     */
    private int mCurrentTab = 0;

    private int mTextSelectColor = Color.parseColor("#1677ff");
    private int mTextUnSelectColor = Color.parseColor("#999999");
    /**
     * Field initializers call SystemUtil, which needs AppUtil.getApp() to be non-null when the
     * view is constructed.
     */
    private float mTextSizePx = SystemUtil.sp2px(11f);
    private float mTextViewMarginTopPx = SystemUtil.dp2px(2f);
    private final int mBulgeDistance = SystemUtil.dp2px(16f);
    private final Paint mBgPaint = new Paint();

    public BulgeTabLayout(Context context) {
        this(context, null);
    }

    public BulgeTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A ViewGroup skips onDraw by default; this turns it on so the background rectangle gets
        // drawn.
        setWillNotDraw(false);
        // Lets the raised icon, pushed above the top padding by a negative margin, render instead
        // of being clipped.
        setClipChildren(false);
        setClipToPadding(false);
        mBgPaint.setColor(Color.WHITE);
    }

    /**
     * 读取BulgeTabFragmentLayout中的文字属性
     */
    public void transformTypedArray(TypedArray typedArray) {
        // Each value falls back to the current field, and it reaches the views only at the next
        // rebuild.
        mTextSelectColor = typedArray.getColor(R.styleable.BulgeTabFragmentLayout_tl_textSelectColor, mTextSelectColor);
        mTextUnSelectColor = typedArray.getColor(R.styleable.BulgeTabFragmentLayout_tl_textUnselectColor, mTextUnSelectColor);
        mTextSizePx = typedArray.getDimension(R.styleable.BulgeTabFragmentLayout_tl_textsize, mTextSizePx);
    }

    /**
     * Text settings take effect at the next notifyTabsChanged or updateTabSelection, not at once.
     */
    public void setTextSelectColor(@ColorInt int color) {
        mTextSelectColor = color;
    }

    public void setTextUnSelectColor(@ColorInt int color) {
        mTextUnSelectColor = color;
    }

    public void setTextSizePx(float textSizePx) {
        mTextSizePx = textSizePx;
    }

    public void setTextViewMarginTopPx(float marginTopPx) {
        mTextViewMarginTopPx = marginTopPx;
    }

    /**
     * 有凸起Tab时, 高出Tab栏的距离
     */
    public int getBulgeDistance() {
        return isBulge() ? mBulgeDistance : 0;
    }

    public boolean isBulge() {
        return getNotMappingFragmentTabIndex() > -1;
    }

    /**
     * @return 不对应fragment的Tab的位置, 没有为-1
     */
    public int getNotMappingFragmentTabIndex() {
        // Linear scan that returns the first tab with mappingFragment false; it runs on every
        // index conversion and every layout rebuild.
        for (int i = 0; i < mTabInfoList.size(); i++) {
            if (!mTabInfoList.get(i).mappingFragment) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces the tab list with a copy of tabInfoList and rebuilds the views; each call adds one
     * more page listener to the pager.
     */
    public void setViewPager(ViewPager viewPager, List<TabInfo> tabInfoList) {
        mViewPager = viewPager;
        mTabInfoList.clear();
        mTabInfoList.addAll(tabInfoList);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages skip the raised tab, so the page position is shifted back to a tab index
                // before the selection is updated.
                mCurrentTab = toTabIndex(position);
                updateTabSelection();
            }
        });
        notifyTabsChanged();
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public void setCurrentItem(int tabIndex) {
        // Ignores out-of-range indices and the raised tab, so tapping the raised tab changes
        // neither the selection nor the page.
        if (tabIndex < 0 || tabIndex >= mTabInfoList.size() || !mTabInfoList.get(tabIndex).mappingFragment) {
            return;
        }
        mCurrentTab = tabIndex;
        if (mViewPager != null) {
            // Jumps without smooth scrolling; the pager's page-selected callback then works out
            // the same tab again.
            mViewPager.setCurrentItem(toFragmentIndex(tabIndex), false);
        }
        updateTabSelection();
    }

    public void addTabItem(int index, TabInfo tabInfo) {
        mTabInfoList.add(index, tabInfo);
        notifyTabsChanged();
    }

    public void updateTabItem(int index, TabInfo tabInfo) {
        mTabInfoList.set(index, tabInfo);
        notifyTabsChanged();
    }

    public void deleteTabItem(int index) {
        mTabInfoList.remove(index);
        // Keeps the same tab selected when an earlier one is removed: with four tabs and current
        // 3, deleting 1 gives current 2. If the current tab was the last one and is removed, the
        // selection falls back to 0.
        if (index < mCurrentTab) {
            mCurrentTab--;
        } else if (mCurrentTab >= mTabInfoList.size()) {
            mCurrentTab = 0;
        }
        notifyTabsChanged();
    }

    private int toFragmentIndex(int tabIndex) {
        int notMapping = getNotMappingFragmentTabIndex();
        // Tabs after the raised one sit one page earlier: with the raised tab at 2, tab 3 maps to
        // page 2 and tab 1 stays on page 1.
        return (notMapping > -1 && tabIndex > notMapping) ? tabIndex - 1 : tabIndex;
    }

    private int toTabIndex(int fragmentIndex) {
        int notMapping = getNotMappingFragmentTabIndex();
        // Inverse of toFragmentIndex: with the raised tab at 2, page 2 maps to tab 3 and page 1
        // stays tab 1, so no page ever maps to the raised tab.
        return (notMapping > -1 && fragmentIndex >= notMapping) ? fragmentIndex + 1 : fragmentIndex;
    }

    private void notifyTabsChanged() {
        removeAllViews();
        // The top padding reserves the bulge height above the bar when a raised tab exists, and is
        // 0 otherwise.
        setPadding(0, getBulgeDistance(), 0, 0);
        for (int i = 0; i < mTabInfoList.size(); i++) {
            final int tabIndex = i;
            TabInfo tabInfo = mTabInfoList.get(i);
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER);
            item.setClipChildren(false);

            ImageView imageView = new ImageView(getContext());
            // Raised icons are 44dp, page-tab icons 24dp.
            int iconSize = SystemUtil.dp2px(tabInfo.mappingFragment ? 24f : 44f);
            LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
            if (!tabInfo.mappingFragment) {
                // 凸起: 图标上移出Tab栏
                iconParams.topMargin = -mBulgeDistance;
            }
            item.addView(imageView, iconParams);

            TextView textView = new TextView(getContext());
            textView.setText(tabInfo.title);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizePx);
            LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textParams.topMargin = (int) mTextViewMarginTopPx;
            item.addView(textView, textParams);

            // Clicks go through setCurrentItem, which drops clicks on the raised tab.
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(tabIndex);
                }
            });
            // Zero width with weight 1 splits the bar evenly among all tabs, the raised one
            // included.
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabSelection();
    }

    private void updateTabSelection() {
        // Bounded by both counts, so a mismatch between the list and the children cannot index
        // past either one.
        for (int i = 0; i < getChildCount() && i < mTabInfoList.size(); i++) {
            TabInfo tabInfo = mTabInfoList.get(i);
            LinearLayout item = (LinearLayout) getChildAt(i);
            boolean selected = i == mCurrentTab;
            Drawable icon = selected ? tabInfo.imgDrawableSelect : tabInfo.imgDrawableUnSelect;
            ((ImageView) item.getChildAt(0)).setImageDrawable(icon);
            // A per-tab color wins when it is non-null; otherwise the layout-wide select or
            // unselect color is used.
            Integer color = selected ? tabInfo.textSelectColor : tabInfo.textUnSelectColor;
            ((TextView) item.getChildAt(1)).setTextColor(color != null ? color : (selected ? mTextSelectColor : mTextUnSelectColor));
        }
    }

    /**
     * Runs before the children are drawn, so the white band lies under the items, while the strip
     * above the bulge offset stays transparent and the raised icon shows over it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 背景只画在凸起区域以下
        canvas.drawRect(0, getBulgeDistance(), getWidth(), getHeight(), mBgPaint);
        super.onDraw(canvas);
    }

    /**
     * Plain holder whose fields the layout reads directly; mappingFragment defaults to true, so
     * every tab maps to a page unless it is set to false.
     */
    public static class TabInfo {
        String title;
        Drawable imgDrawableSelect;
        Drawable imgDrawableUnSelect;
        Integer textSelectColor;
        Integer textUnSelectColor;
        /**
         * false: 该Tab没有对应的fragment
         */
        boolean mappingFragment = true;

        public TabInfo setTitle(String title) {
            this.title = title;
            return this;
        }

        public TabInfo setImgDrawableSelect(Drawable imgDrawableSelect) {
            this.imgDrawableSelect = imgDrawableSelect;
            return this;
        }

        public TabInfo setImgDrawableUnSelect(Drawable imgDrawableUnSelect) {
            this.imgDrawableUnSelect = imgDrawableUnSelect;
            return this;
        }

        public TabInfo setTextSelectColor(Integer textSelectColor) {
            this.textSelectColor = textSelectColor;
            return this;
        }

        public TabInfo setTextUnSelectColor(Integer textUnSelectColor) {
            this.textUnSelectColor = textUnSelectColor;
            return this;
        }
    }
}
