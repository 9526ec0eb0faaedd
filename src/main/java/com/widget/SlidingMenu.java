/*
 * Turns a horizontal scroll view into a slide-out side menu. Its one LinearLayout child holds a
 * menu panel and a screen-wide content frame, so scrollX 0 shows the menu and scrollX mMenuWidth
 * shows only the content. dispatchTouchEvent measures finger velocity, onInterceptTouchEvent
 * decides which view gets a touch, and on release onUp snaps the menu open or closed. openMenu and
 * closeMenu set isOpen along with each scroll target, and onScrollChanged scales and fades both
 * panels from scrollX.
 */
package com.widget;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.teldarix.R;
import com.nineoldandroids.view.ViewHelper;
import com.utils.L;
import com.utils.ScreenUtils;
import com.utils.VelocityTrackerTool;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends HorizontalScrollView implements View.OnClickListener, View.OnTouchListener {
    /**
     * True after openMenu and false after closeMenu; it is set when the smooth scroll starts, not
     * when it ends.
     */
    public boolean isOpen;

    private ViewGroup mMenu;
    private FrameLayout mContent;
    private int mHalfMenuWidth;

    public int mScreenWidth;
    public int mMenuWidth;
    public int mMenuRightPadding; // 菜单与屏幕右侧的内边距
    public List<Fragment> fragments;

    public int horizontalScrollOffset;

    /**
     * Horizontal finger speed in pixels per 100 ms, taken at the last ACTION_UP; a positive value
     * means the finger moved right, toward opening.
     */
    float speed = 0;

    VelocityTrackerTool trackerTool;
    VelocityTracker mTracker;
    Context context;
    boolean isTouching = false;

    boolean isPortrait = true;

    private boolean enableScroll = true;


    public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        fragments = new ArrayList<Fragment>();
        this.context = context;
        this.mScreenWidth = ScreenUtils.getScreenWidth(context);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SlidingMenu, defStyle, 0);
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0:
                    mMenuRightPadding = typedArray.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 50f, getResources().getDisplayMetrics()));// 默认50
                    break;
            }
        }
        typedArray.recycle();
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        fragments = new ArrayList<Fragment>();
    }

    public SlidingMenu(Context context) {
        this(context, null, 0);
        fragments = new ArrayList<Fragment>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }


    /**
     * In landscape every scrollTo lands on mMenuWidth, the closed position, so the menu stays
     * hidden whatever x is asked for; isPortrait is kept by onConfigurationChanged.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(isPortrait ? x : mMenuWidth, y);
    }

    @Override
    public void scrollBy(int x, int y) {
        super.scrollBy(x, y);
    }

    /**
     * Expects the first child to be a LinearLayout whose two children are a ViewGroup menu and a
     * FrameLayout content; with any other child count nothing is sized. Widths go into the layout
     * params before super.onMeasure, so this same pass uses them. Example: a 1080 px screen with
     * 150 px padding gives mMenuWidth 930 and mHalfMenuWidth 465.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (!isInEditMode()) {  //判断是否处于编辑模式

            mScreenWidth = ScreenUtils.getScreenWidth(context);
            /**
             * 显示的设置一个宽度
             */
            LinearLayout wrapper = (LinearLayout) getChildAt(0);
            if (wrapper.getChildCount() == 2) {
                mMenu = (ViewGroup) wrapper.getChildAt(0);
                mContent = (FrameLayout) wrapper.getChildAt(1);
                ViewCompat.setElevation(mContent, 10);
                mMenuWidth = mScreenWidth - mMenuRightPadding;
                mHalfMenuWidth = mMenuWidth / 2;
                mMenu.getLayoutParams().width = mMenuWidth;
                mContent.getLayoutParams().width = mScreenWidth;

                mContent.setOnClickListener(this);
                // Each measure while closed scrolls back to mMenuWidth, so a resize keeps the menu
                // hidden.
                if (!isOpen) {
                    closeMenu();
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置水平滑动菜单的宽度
     *
     * @param w
     */
    public void setLeftMenuWidth(int w) {
        // A width set here lasts only until the next onMeasure with a two-child wrapper, which
        // recomputes mMenuWidth from the screen width; mHalfMenuWidth is not updated here.
        this.mMenuWidth = w;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // 将菜单隐藏; closeMenu() also stops the smooth scroll that a closeMenu() before this
            // first layout started toward 0.
            closeMenu();
            this.setHorizontalFadingEdgeEnabled(false);
        }
    }

    /**
     * A speed over 200 px per 100 ms decides by direction alone; otherwise the scroll position
     * decides. Example: with mHalfMenuWidth 465, a slow release at scrollX 300 opens the menu,
     * since more than half of it shows, while a speed of -250 closes it from any position.
     */
    private void onUp(MotionEvent ev, float speed) {
        int scrollX = getScrollX();
        if (Math.abs(speed) > 200) {
            if (speed > 0) {
                openMenu();
            } else {
                closeMenu();
            }
        } else {
            if (scrollX < mHalfMenuWidth) {
                openMenu();
            } else {
                closeMenu();
            }
        }
    }


    /**
     * Records down and move events before children or the intercept see them. On up, velocity is
     * computed per 100 ms into speed for onUp and the tracker is released; the next down or move
     * obtains a new one.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                /** 获取速率 */
                if (mTracker == null) {
                    mTracker = VelocityTracker.obtain();
                }
                mTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_UP:
                mTracker.computeCurrentVelocity(100);
                speed = mTracker.getXVelocity();
                mTracker.clear();
                mTracker.recycle();
                mTracker = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracker == null) {
                    mTracker = VelocityTracker.obtain();
                }
                mTracker.addMovement(ev);
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * super is never called, so the scroll view's own drag detection never takes events from
     * children. With scrolling disabled or several fingers moving, children keep the gesture, and
     * a down is taken only within 30 px of the left edge. While open, other events past
     * mMenuWidth, on the content, close the menu and are consumed, and an up there also clicks the
     * content.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableScroll) {
            return false;
        }
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() > 1) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                return ev.getX() < 30;
        }

        if (isOpen) {
            if (ev.getX() > mMenuWidth) {
                if (action == MotionEvent.ACTION_UP)
                    mContent.performClick();
                closeMenu();
                return true;
            } else {
                L.e("点击了侧边菜单");
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // The scroll view ends the drag as on a cancel: its own release would fling, and the
                // fling (with the scroll to the view it focuses) stops onUp's smooth scroll. onUp then
                // opens or closes by the drag's distance and speed.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                onUp(ev, speed);
                L.e("onTouchEvent  doTouchUp========");
                return true;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * 是否允许侧滑
     *
     * @param enableScroll
     */
    public void setEnableScroll(boolean enableScroll) {
        // With false, onInterceptTouchEvent returns false at once, so no touch starts a drag;
        // openMenu, closeMenu and toggle still work.
        this.enableScroll = enableScroll;
    }

    public void setFragments(List<Fragment> fragments) {
        // The list is stored by reference, not copied, and nothing in this class reads it.
        this.fragments = fragments;
    }

    //打开菜单
    public void openMenu() {
        L.d("openMenu");
        this.smoothScrollTo(0, 0);
        isOpen = true;
    }

    //关闭菜单
    public void closeMenu() {
        this.smoothScrollTo(mMenuWidth, 0);
        isOpen = false;
    }

    public void toggle() {
        if (isOpen) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    /**
     * Any fling through here travels at a quarter of the requested velocity, so 4000 px/s becomes
     * 1000.
     */
    @Override
    public void fling(int velocityX) {
        super.fling(velocityX / 4);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = false;

        } else {
            isPortrait = true;
        }
    }

    /**
     * scale runs from 1 when closed to 0 when open. At l = mMenuWidth / 2 it is 0.5: the menu gets
     * scale 0.85, alpha 0.8 and a shift of 0.35 × mMenuWidth, and the content gets scale 0.9.
     * Fully open, the content shrinks to 0.8 about its left edge at mid-height.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        L.d("onScrollChanged l:" + l + " t:" + t + " oldl:" + oldl + " oldt:" + oldt);

        float scale = 1f * l / mMenuWidth; //1~0
        float leftScale = 1f - 0.3f * scale;
        float rightScale = 0.8f + scale * 0.2f;
        ViewHelper.setScaleX(mMenu, leftScale);
        ViewHelper.setScaleY(mMenu, leftScale);
        ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
        ViewHelper.setTranslationX(mMenu, mMenuWidth * scale * 0.7f);

        ViewHelper.setPivotX(mContent, 0);
        ViewHelper.setPivotY(mContent, mContent.getHeight() / 2);
        ViewHelper.setScaleX(mContent, rightScale);
        ViewHelper.setScaleY(mContent, rightScale);
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        horizontalScrollOffset = super.computeHorizontalScrollOffset();
        return horizontalScrollOffset;
    }

    @Override
    public void onClick(View view) {
        closeMenu();
    }

    /**
     * When set as another view's touch listener, it closes the menu and consumes the touch while
     * the menu is open; while closed it passes the touch on.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        L.e("onTouch");
        if (isOpen) {
            closeMenu();
            return true;
        }
        return false;
    }


}
