/*
 * Builds a tab bar of equal-width items, each an optional icon plus text, with an optional fixed
 * center view placed among them, and keeps the selected tab in step with a ViewPager whose page
 * index equals the tab index. Any list change rebuilds all children in notifyTabsChanged;
 * updateTabSelection then sets icons and colors, and onDraw paints an indicator under the selected
 * tab. The center view takes a child slot, so tabs are found through getTabView rather than by
 * child index. Style setters take effect only at the next rebuild or selection update.
 */
package com.dallalix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
 * 与ViewPager联动的Tab栏: Tab平分宽度, 当前Tab下画指示条; 可在中间放一个固定的View。
 */
public class SlidingTabLayout extends LinearLayout {

    /**
     * Values for setTextIconOrientation: vertical stacks the icon above the text, and horizontal
     * puts the icon to the left of the text.
     */
    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    private final List<TabInfo> mTabInfoList = new ArrayList<>();
    private ViewPager mViewPager;
    private int mCurrentTab = 0;

    /**
     * Not a tab: it takes a child slot but is skipped when tab indices are mapped to views.
     */
    private View mCenterMainView;
    /**
     * Top margin for each tab item, not for the center view; it is 0 until setCenterMainView sets
     * it.
     */
    private int mTabItemMarginTopPx;

    private int mTextSelectColor = Color.parseColor("#1677ff");
    private int mTextUnselectColor = Color.parseColor("#666666");
    private float mTextsizePx = SystemUtil.sp2px(14f);
    private float mTextViewMarginTopPx = 0;
    private float mTextViewMarginLeftPx = SystemUtil.dp2px(4f);
    private boolean mIconVisible = false;
    private int mTextIconOrientation = ORIENTATION_VERTICAL;

    private final Paint mIndicatorPaint = new Paint();
    /**
     * Indicator thickness, a 2dp strip along the bottom edge.
     */
    private final int mIndicatorHeight = SystemUtil.dp2px(2f);

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        // The indicator starts in the default select color; the text color setters do not change
        // it later.
        mIndicatorPaint.setColor(mTextSelectColor);
    }

    /**
     * 中间固定的View(不是Tab), tabItemMarginTopPx为各Tab的上边距
     */
    public void setCenterMainView(View centerMainView, int tabItemMarginTopPx) {
        // Only stored; the view appears at the next notifyTabsChanged.
        mCenterMainView = centerMainView;
        mTabItemMarginTopPx = tabItemMarginTopPx;
    }

    /**
     * 读取FragmentViewPagerTabLayout的属性, typedArray可为null
     */
    public void setTypedArray(TypedArray typedArray) {
        if (typedArray == null) {
            return;
        }
        mTextSelectColor = typedArray.getColor(R.styleable.FragmentViewPagerTabLayout_tl_textSelectColor, mTextSelectColor);
        mTextUnselectColor = typedArray.getColor(R.styleable.FragmentViewPagerTabLayout_tl_textUnselectColor, mTextUnselectColor);
        mTextsizePx = typedArray.getDimension(R.styleable.FragmentViewPagerTabLayout_tl_textsize, mTextsizePx);
        // The indicator defaults to the select color just read, so a select color given in XML
        // also colors the indicator unless an indicator color is given too.
        mIndicatorPaint.setColor(typedArray.getColor(R.styleable.FragmentViewPagerTabLayout_tl_indicator_color, mTextSelectColor));
    }

    public void setTextSelectColor(@ColorInt int color) {
        mTextSelectColor = color;
    }

    public void setTextUnselectColor(@ColorInt int color) {
        mTextUnselectColor = color;
    }

    /**
     * @param textsize 单位sp
     */
    public void setTextsize(float textsize) {
        // Converted to px at call time with the current font scale.
        mTextsizePx = SystemUtil.sp2px(textsize);
    }

    public void setTextViewMarginTopDp(float marginTop) {
        mTextViewMarginTopPx = SystemUtil.dp2px(marginTop);
    }

    public void setTextViewMarginLeftDp(float marginLeft) {
        mTextViewMarginLeftPx = SystemUtil.dp2px(marginLeft);
    }

    public void setIconVisible(boolean iconVisible) {
        mIconVisible = iconVisible;
    }

    /**
     * @param orientation {@link #ORIENTATION_VERTICAL} 图标在文字上方, {@link #ORIENTATION_HORIZONTAL} 图标在文字左边
     */
    public void setTextIconOrientation(int orientation) {
        mTextIconOrientation = orientation;
    }

    public void setIndicatorColor(@ColorInt int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    /**
     * Copies the list, so later changes to the caller's list need another call; all views are
     * rebuilt.
     */
    public void setTabItemInfoList(List<? extends TabInfo> tabInfoList) {
        mTabInfoList.clear();
        mTabInfoList.addAll(tabInfoList);
        notifyTabsChanged();
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Each call adds one more listener; the page position is used directly as the tab index.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentTab = position;
                updateTabSelection();
            }
        });
        notifyTabsChanged();
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    /**
     * Ignores out-of-range indices; the pager jumps without smooth scrolling, and its
     * page-selected callback then applies the same selection again.
     */
    public void setCurrentTab(int index) {
        if (index < 0 || index >= mTabInfoList.size()) {
            return;
        }
        mCurrentTab = index;
        if (mViewPager != null) {
            mViewPager.setCurrentItem(index, false);
        }
        updateTabSelection();
    }

    public void addTabItem(TabInfo tabInfo, int index) {
        mTabInfoList.add(index, tabInfo);
        notifyTabsChanged();
    }

    public void deleteTabItem(int index) {
        mTabInfoList.remove(index);
        // The selection resets to 0 only when it falls past the end: with three tabs and current
        // 2, deleting any tab leaves size 2, so current becomes 0. Otherwise mCurrentTab keeps its
        // number.
        if (mCurrentTab >= mTabInfoList.size()) {
            mCurrentTab = 0;
        }
        notifyTabsChanged();
    }

    public void updateTabItem(int index, TabInfo tabInfo) {
        mTabInfoList.set(index, tabInfo);
        notifyTabsChanged();
    }

    /**
     * Rebuilds every tab, which picks up changes made to a TabInfo in place.
     */
    public void updateTabItem(int index) {
        notifyTabsChanged();
    }

    /**
     * Reapplies icons and colors without rebuilding, for example after the select or unselect
     * colors change.
     */
    public void updateTabTextColor() {
        updateTabSelection();
    }

    private void notifyTabsChanged() {
        // removeAllViews also detaches the center view, so it is added again below.
        removeAllViews();
        for (int i = 0; i < mTabInfoList.size(); i++) {
            // The center view goes before tab size/2: four tabs give t0 t1 C t2 t3 and five give
            // t0 t1 C t2 t3 t4; with no tabs it is not added.
            if (mCenterMainView != null && i == mTabInfoList.size() / 2) {
                // A view can have only one parent; the cast assumes that parent is a LinearLayout.
                if (mCenterMainView.getParent() != null) {
                    ((LinearLayout) mCenterMainView.getParent()).removeView(mCenterMainView);
                }
                // Weight 1 gives the center view the same width as each tab.
                addView(mCenterMainView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            final int tabIndex = i;
            TabInfo tabInfo = mTabInfoList.get(i);
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(mTextIconOrientation == ORIENTATION_HORIZONTAL ? HORIZONTAL : VERTICAL);
            item.setGravity(Gravity.CENTER);

            ImageView imageView = new ImageView(getContext());
            // GONE removes the icon from the layout so the text centers alone, while the view
            // stays at child 0 for updateTabSelection.
            imageView.setVisibility(mIconVisible ? VISIBLE : GONE);
            int iconSize = SystemUtil.dp2px(24f);
            item.addView(imageView, new LayoutParams(iconSize, iconSize));

            TextView textView = new TextView(getContext());
            textView.setText(tabInfo.getTitle());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextsizePx);
            LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The gap between icon and text applies only when the icon shows, on the side where
            // the orientation puts it.
            if (mIconVisible) {
                if (mTextIconOrientation == ORIENTATION_HORIZONTAL) {
                    textParams.leftMargin = (int) mTextViewMarginLeftPx;
                } else {
                    textParams.topMargin = (int) mTextViewMarginTopPx;
                }
            }
            item.addView(textView, textParams);

            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(tabIndex);
                }
            });
            LayoutParams itemParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            // Zero width and weight 1 split the width evenly; the top margin applies to tabs only.
            itemParams.topMargin = mTabItemMarginTopPx;
            addView(item, itemParams);
        }
        updateTabSelection();
    }

    private View getTabView(int tabIndex) {
        // Counts only children that are not the center view: with t0 t1 C t2 t3, tab 2 is child 3.
        // Returns null past the last tab.
        for (int i = 0, tab = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mCenterMainView) {
                continue;
            }
            if (tab++ == tabIndex) {
                return child;
            }
        }
        return null;
    }

    private void updateTabSelection() {
        for (int i = 0; i < mTabInfoList.size(); i++) {
            LinearLayout item = (LinearLayout) getTabView(i);
            // Stops at the first tab that has no view.
            if (item == null) {
                return;
            }
            TabInfo tabInfo = mTabInfoList.get(i);
            boolean selected = i == mCurrentTab;
            ((ImageView) item.getChildAt(0)).setImageDrawable(selected ? tabInfo.imgDrawableSelect : tabInfo.imgDrawableUnSelect);
            // A per-tab color wins when it is non-null; otherwise the layout-wide color for that
            // state is used.
            Integer color = selected ? tabInfo.textSelectColor : tabInfo.textUnSelectColor;
            ((TextView) item.getChildAt(1)).setTextColor(color != null ? color : (selected ? mTextSelectColor : mTextUnselectColor));
        }
        // Redraws so that onDraw moves the indicator to the new tab.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDraw runs before the children are drawn, so the bar lies beneath them; when no view
        // matches the index, nothing is drawn.
        View current = getTabView(mCurrentTab);
        if (current != null) {
            // Spans the tab's horizontal bounds across the bottom mIndicatorHeight pixels.
            canvas.drawRect(current.getLeft(), getHeight() - mIndicatorHeight, current.getRight(), getHeight(), mIndicatorPaint);
        }
    }

    /**
     * Tab的标题、各状态图片与文字颜色; T为子类自身, 便于链式调用
     */
    public static class TabInfo<T extends TabInfo> {
        /**
         * The layout reads these fields directly; null colors fall back to the layout's colors.
         */
        String title;
        Drawable imgDrawableSelect;
        Drawable imgDrawableUnSelect;
        Integer textSelectColor;
        Integer textUnSelectColor;
        Fragment fragment;
        Class<? extends Fragment> fragmentClass;
        Bundle args;

        public String getTitle() {
            return title;
        }

        /**
         * The cast is unchecked: it returns this typed as T, so T must be the actual subclass for
         * chained calls to keep their type.
         */
        @SuppressWarnings("unchecked")
        public T setTitle(String title) {
            this.title = title;
            return (T) this;
        }

        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }

        @SuppressWarnings("unchecked")
        public T setFragmentClass(Class<? extends Fragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
            return (T) this;
        }

        public Bundle getArgs() {
            return args;
        }

        @SuppressWarnings("unchecked")
        public T setArgs(Bundle args) {
            this.args = args;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setImgDrawableSelect(Drawable imgDrawableSelect) {
            this.imgDrawableSelect = imgDrawableSelect;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setImgDrawableUnSelect(Drawable imgDrawableUnSelect) {
            this.imgDrawableUnSelect = imgDrawableUnSelect;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setTextSelectColor(Integer textSelectColor) {
            this.textSelectColor = textSelectColor;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setTextUnSelectColor(Integer textUnSelectColor) {
            this.textUnSelectColor = textUnSelectColor;
            return (T) this;
        }
    }
}
