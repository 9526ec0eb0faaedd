/*
 * A scrollable wheel picker that draws a list of options in rows and highlights the row inside a
 * fixed selection band. setOptionData fills the list and resets the scroll. onMeasure sizes the
 * view from the row height and visible count, and places mSelectedRect at row mSelectedPosition.
 * onDraw turns totalScrollY into row rectangles, and drawItem picks the paint for each row by how
 * its text overlaps the band, recording the row drawn fully inside it as mSelectedItem. Dragging
 * moves totalScrollY directly. On release or fling a Scroller snaps it to a row boundary, and
 * computeScroll reports mSelectedItem to the listener when that animation ends.
 */
package com.dallalix.widget.picker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.dallalix.widget.R;
import com.dallalix.widget.WidgetLibSetting;
import com.dallalix.widget.picker.bean.OptionsPickerAttrBean;
import com.dallalix.widget.picker.interfaces.IPickerViewData;
import com.dallalix.widget.picker.listener.OnOptionSelectListener;
import com.dallalix.widget.picker.util.AttrUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 可选择的View数组，中间有个选择区,可以指定它的图片背景。
 * 自定义View，选择区由一个rect对象选择区域大小。文本框绘制，按照滑动的offsetY计算需要需要
 * 不去绘制的item
 */
public class PickerView extends View {
    /**
     * Horizontal gap in pixels between an item's text and its mark text; drawing and both width
     * measurements add the same value, so measured widths match drawn ones.
     */
    private static final float TEXTSPACING = 33;

    /**
     * Content width (view width minus left and right padding), set in onMeasure; text wider than
     * this is drawn at a reduced size.
     */
    private int mRealWidth;
    private Drawable mSelectedBg;
    /**
     * Row height in pixels; the 120 default is replaced by the style in initViewStyle, and every
     * scroll bound and snap target is a multiple of it.
     */
    private float itemHeight = 120;
    /**
     * Full-width band covering row mSelectedPosition, rebuilt on each measure; drawItem compares
     * text positions against its top and bottom.
     */
    private RectF mSelectedRect = new RectF();
    private Paint mPaintUnSelectedText = new Paint();
    /**
     * Paint for text inside the band; fake bold is set only here, so selected text stays heavier
     * than the other two paints.
     */
    private Paint mPaintSelectedText = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
    private Paint mPaintMarkText = new Paint();
    private Typeface typeface = Typeface.MONOSPACE;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Widest item width including any mark and spacing; used only to line up LEFT text as one
     * block when the layout gravity is CENTER.
     */
    private int mMaxTextWith;
    /**
     * Text height shared by all rows, from measureTextWidthHeight; drawItem uses it to decide
     * whether a row's text lies inside, across or outside the band.
     */
    private int maxTextHeight;
    private GestureDetector mGestureDetector = null;
    /**
     * Y of the band top; with zero scroll the first item is drawn here, so item 0 sits in the
     * band.
     */
    private int mBaseY = 0;
    private OnOptionSelectListener mOnOptionSelectListener;
    /**
     * Null means the list size stands in for the visible count in makeSelectedItemPositon and
     * onMeasure.
     */
    private Integer mVisibleItemCout = null;
    /**
     * Upper limit on rows used for the measured height and for choosing a band row of 2.
     */
    private int mMaxVisibleItemCount = 5;
    /**
     * When set, its text and mark alone give mMaxTextWith, instead of a scan of every item.
     */
    private IPickerViewData mFixedStandardDataForWidth;
    /**
     * Active style; with no XML attributes this is the same object as mDefaultUiBean.
     */
    private OptionsPickerAttrBean mCustomUiBean;
    private OptionsPickerAttrBean mDefaultUiBean = new OptionsPickerAttrBean();
    private EnumOptionTextGravity mOptionTextGravity = EnumOptionTextGravity.CENTER;
    /**
     * Only consulted when the text gravity is LEFT: CENTER then centres the widest item and
     * left-aligns every item at that block's edge.
     */
    private EnumOptionTextGravity mOptionLayoutGravity = EnumOptionTextGravity.CENTER;
    private OnSelectedItemRectChangeListener mOnSelectedItemRectChangeListener;
    /**
     * 供外部监听其选中项区域变化
     */
    interface OnSelectedItemRectChangeListener {
        /**
         * Receives the view's own mSelectedRect instance, which later measures overwrite in place.
         */
        void onSelectedItemRectChange(RectF rectF);
    }
    /**
     * 滚动动画
     */
    private Scroller mScroller;
    /**
     * 列表数据
     */
    private List mItemList = new ArrayList(0);

    /**
     * wheelview 中心下标
     */
    private int mSelectedPosition = 1;
    // 允许滑动到的最小距离
    private float mMintop;

    /**
     * 都是从0开始的
     */
    private int mSelectedItem = 0;
    /**
     * Wrap-around scrolling; onDraw, onTouchEvent and onFling each treat a one-item list as
     * non-looping whatever this flag holds.
     */
    private boolean mIsLoop = false;
    // 滑动的距离
    private float totalScrollY;
    // item的绘制区域
    private RectF mItemRect = new RectF();
    // 允许滑动到的最大距离
    private float maxBottom;
    /**
     * Raw screen Y of the last touch event, so each move adds only the change since the previous
     * event.
     */
    private float previousY;
    /**
     * Time of ACTION_DOWN; on release, more than 120 ms since then counts as a drag that needs
     * snapping.
     */
    private long startTime;
    // 标记是否滚动
    private boolean mScrollFlag = false;

    public PickerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickerView(Context context) {
        this(context, null);
    }

    /**
     * All constructors lead here; init must run after super so getContext and getResources are
     * available.
     */
    public PickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Order matters: XML attributes and defaults are read first, the global style id is applied on
     * top of that bean, then initViewStyle copies the result into fields and paints.
     */
    private void init(AttributeSet attrs) {
        handleStyle(attrs);
        if (WidgetLibSetting.pickerViewStyleId != null) {
            mCustomUiBean = AttrUtil.obtainStyleForOptionsPicker(getContext(), WidgetLibSetting.pickerViewStyleId, mCustomUiBean);
        }
        initViewStyle();
        mScroller = new Scroller(getContext());
        mGestureDetector = new GestureDetector(getContext(), new WheelViewGestureListener());
    }
    private void handleStyle(AttributeSet attrs) {
        // The default bean is filled from resources before the attributes are read, because it is
        // passed to obtainAttrsForOptionsPicker together with the new bean.
        AttrUtil.makeDefaultOptionsPickerAttrBean(mDefaultUiBean, getResources());
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.OptionsPicker);
            mCustomUiBean = new OptionsPickerAttrBean();
            AttrUtil.obtainAttrsForOptionsPicker(ta, mCustomUiBean, mDefaultUiBean);
            ta.recycle();
        } else {
            mCustomUiBean = mDefaultUiBean;
        }
    }

    private void initViewStyle() {
        mSelectedBg = mCustomUiBean.getOptionSelectedBg();
        itemHeight = mCustomUiBean.getOptionHeight();
        // The stored gravity is an int ordinal: 0 gives LEFT, 1 gives CENTER, and any other value
        // throws IndexOutOfBoundsException from valueOf.
        mOptionTextGravity = EnumOptionTextGravity.valueOf(mCustomUiBean.getOptionTextGravity());
        mOptionLayoutGravity = EnumOptionTextGravity.valueOf(mCustomUiBean.getOptionLayoutGravity());

        initPaints();
    }
    /**
     * 初始化画笔颜色
     */
    private void initPaints() {
        // The three paints differ only in colour and size, and all align LEFT because
        // getTextAndMarkBaseX returns left edges. The mark paint takes fixed resources, not the
        // style bean. measureTextWidthHeight runs last because it needs the selected text size
        // already set.
        mPaintUnSelectedText.setColor(mCustomUiBean.getUnSelectedTextColor());
        mPaintUnSelectedText.setTextSize(mCustomUiBean.getUnSelectedTextSize());
        mPaintUnSelectedText.setAntiAlias(true);
        mPaintUnSelectedText.setTypeface(typeface);
        mPaintUnSelectedText.setTextAlign(Paint.Align.LEFT);

        mPaintSelectedText.setColor(mCustomUiBean.getSelectedTextColor());
        mPaintSelectedText.setTextSize(mCustomUiBean.getSelectedTextSize());
        mPaintSelectedText.setAntiAlias(true);
        mPaintSelectedText.setTypeface(typeface);
        mPaintSelectedText.setTextAlign(Paint.Align.LEFT);

        mPaintMarkText.setColor(getResources().getColor(R.color.lib_wheelview_textcolor_mark));
        mPaintMarkText.setTextSize(getResources().getDimension(R.dimen.lib_wheelview_text_mark));
        mPaintMarkText.setAntiAlias(true);
        mPaintMarkText.setTypeface(typeface);
        mPaintMarkText.setTextAlign(Paint.Align.LEFT);
        measureTextWidthHeight();
    }

    public PickerView setStyle(@StyleRes int styleId) {
        // Applies the style on top of the current bean and reapplies row height and paints;
        // returns this for chaining.
        mCustomUiBean = AttrUtil.obtainStyleForOptionsPicker(getContext(), styleId, mCustomUiBean);
        initViewStyle();
        return this;
    }
    /**
     * 设置一个固定宽度的显示数据
     * 如果展示的数据有数字，比如从1-10000。正常情况下（假如高完全展示），如果直接去获取
     *  1000宽度是最大的那个宽度，当滑动到10000的时候就容易被裁减。
     *  如果设置的数据是这样的，如下
     *        1000000
     "（其他设置的数据列表）
     则获取到的宽度就是手动设置的，就可以全部显示这些数据

     * @param iPickerViewData 一个用于显示测量宽度的数据
     */
    public void setFixedWidthStandardData(IPickerViewData iPickerViewData){
        // Only stored here; the width is taken from it at the next onMeasure.
        mFixedStandardDataForWidth = iPickerViewData;
    }
    /**
     * 设置列表数据
     */
    public void setOptionData(List optionData) {
        if (optionData == null) {
            mItemList.clear();
        } else {
            mItemList.clear();
            // The list itself is copied, so later changes to the caller's list do not reach the
            // view until this is called again.
            mItemList.addAll(optionData);
        }
        // Lowest allowed scroll: the offset that puts the last item in the band, e.g. 10 items at
        // 120 px give -1080. An empty list gives +120, since size - 1 is -1.
        mMintop = -((mItemList.size() -1 ) * itemHeight);
        maxBottom = 0;
        mSelectedItem = 0;
        totalScrollY = 0f;
        // The selection resets to item 0 at zero scroll, and the band row is chosen again for the
        // new count.
        makeSelectedItemPositon();
        requestLayout();
        invalidate();
    }

    /**
     * 当可见数小于5（或者maxVisibleNum小于5），中间选中位置就是1
     * 当可见数大于等于5（并且maxVisibleNum大于等于5），中间选中位置就是下标为2
     */
    private void makeSelectedItemPositon() {
        // Band row is 2 only when both the visible count (or list size) and the maximum exceed 4,
        // e.g. 8 items with max 5 gives 2; 3 items gives 1.
        int x;
        if (mVisibleItemCout == null) {
            x = mItemList.size();
        } else {
            x = mVisibleItemCout;
        }
        if (x > 4 && mMaxVisibleItemCount > 4) {
            mSelectedPosition = 2;
        } else {
            mSelectedPosition = 1;
        }
    }

    /**
     * 设置列表展示的个数，用于确定大小
     * @param count
     */
    public void setVisibleItemCount(int count) {
        // Changes the measured height and possibly the band row, so layout is requested as well as
        // a redraw.
        mVisibleItemCout = count;
        makeSelectedItemPositon();
        requestLayout();
        invalidate();
    }
    /**
     * 设置列表展示的最大个数，用于确定大小
     * @param count
     */
    public void setMaxVisibleItemCount(int count) {
        mMaxVisibleItemCount = count;
        makeSelectedItemPositon();
        requestLayout();
        invalidate();
    }
    /**
     *
     * 设置文本的对齐方式
     * @param  optionTextGravity 对齐方式
     */
    public PickerView setOptionTextGravity(EnumOptionTextGravity optionTextGravity){
        // No redraw is requested; the new gravity shows at the next draw.
        mOptionTextGravity = optionTextGravity;
        return this;
    }

    /**
     * 设置内容是否循环显示
     * @param eloop
     */
    public PickerView setIsLoop(boolean eloop) {
        this.mIsLoop = eloop;
        return this;
    }

    /**
     * 设置选择的position
     */
    public void setSelectedOptionIndex(int index) {
        // Out-of-range indexes are ignored. The scroll puts the item in the band, e.g. index 3 at
        // 120 px gives -360. No listener call is made.
        if (index >= 0 && index <= mItemList.size() - 1) {
            this.mSelectedItem = index;
            this.totalScrollY = -this.mSelectedItem * itemHeight;
            invalidate();
        }
    }
    /**
     * 设置item的背景框
     * @param drawable
     */
    public void setSelectedOptionBg(Drawable drawable) {
        // No redraw is requested; the drawable shows from the next draw.
        this.mSelectedBg = drawable;
    }

    public PickerView setOnOptionSelectListener(OnOptionSelectListener onOptionSelectListener) {
        this.mOnOptionSelectListener = onOptionSelectListener;
        return this;
    }

    public PickerView setOnSelectedItemRectChangeListener(OnSelectedItemRectChangeListener onSelectedItemRectChangeListener) {
        this.mOnSelectedItemRectChangeListener = onSelectedItemRectChangeListener;
        return this;
    }


    /**
     * 获取选中的position
     */
    public int getSelectedOptionIndex() {
        // Holds the last value set by setSelectedOptionIndex or setOptionData, or by drawItem;
        // while scrolling it follows whichever item most recently fit fully in the band.
        return mSelectedItem;
    }


    /**
     * 设置选中区域
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 根据用户设置的最大宽度来设置
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Text fitting uses the padded width, while the band and row rectangles span the full
        // mWidth.
        mRealWidth = mWidth - getPaddingLeft() - getPaddingRight();
        // This local shadows the field and holds the total view height; the row height is read as
        // this.itemHeight.
        float itemHeight = 0f;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            itemHeight = MeasureSpec.getSize(heightMeasureSpec);
            // An exact height under five rows forces the band to row 1, e.g. 400 px with 120 px
            // rows. A taller one keeps the row chosen by makeSelectedItemPositon.
            if (itemHeight < this.itemHeight * 5) {
                mSelectedPosition = 1;
            }
        } else {
            // The size in heightMeasureSpec is not consulted here. With 120 px rows and max 5, 10
            // items give 600, 4 items give 480, and 2 items give 360.
            int x;
            if (mVisibleItemCout == null) {
                x = mItemList.size();
            } else {
                x = mVisibleItemCout;
            }
            // 真实高度由列表大小和每个列表项的高度来管理
            if (x >= mMaxVisibleItemCount) {
                itemHeight = this.itemHeight * mMaxVisibleItemCount;
            } else if (x >= 3) {
                itemHeight = this.itemHeight * 4;
            } else {
                itemHeight = this.itemHeight * 3;
            }
        }
        setMeasuredDimension(mWidth, (int) itemHeight);
        mHeight = (int) itemHeight;
        // 设置选中区域
        mSelectedRect.set(0, mSelectedPosition * this.itemHeight, mWidth, (mSelectedPosition + 1) * this.itemHeight);
        // The listener runs on every measure, not only when the band actually moves.
        if (mOnSelectedItemRectChangeListener != null) {
            mOnSelectedItemRectChangeListener.onSelectedItemRectChange(mSelectedRect);
        }

        mBaseY = (int) (mSelectedRect.top);
        // Widths are measured at the selected paint's style size, which is also the size text is
        // drawn at unless it must shrink to fit.
        if (mFixedStandardDataForWidth != null) {
            mMaxTextWith = measureFixedTextWidth(mFixedStandardDataForWidth);
        } else {
            mMaxTextWith = measureMaxTextWidth();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Local copy so a one-item list never wraps without changing the caller's setting.
        boolean mIsLoop = this.mIsLoop;
        if (mItemList.size() == 1) {
            mIsLoop = false;
        }
        // 绘制选中区文字背景
        if (mSelectedBg != null) {
            mSelectedBg.setBounds((int) mSelectedRect.left, (int) mSelectedRect.top, (int) mSelectedRect.right, (int) mSelectedRect.bottom);
            mSelectedBg.draw(canvas);
        }
        if (mItemList.size() == 0) {
            return;
        }
        // 画笔的开始位置
        float startY = mBaseY;
        // 头部空白部分的count
        int offsetTopCount = 0;
        // 尾部空白部分的count
        int offsetBottomCount = 0;
        // Keeps the scroll within one full cycle, and Java's % keeps the sign: 5 rows of 120 give
        // a 600 cycle, so -650 becomes -50. The result is written back to the field.
        totalScrollY = totalScrollY % (itemHeight * (float) mItemList.size());
        if (Math.abs(totalScrollY) == 1) {// 如果totalScrollY为±1，则视为未滑动
            totalScrollY = 0;
        }
        //根据totalScrollY计算开始位置
        if (totalScrollY < 0) {

            // Skips rows wholly above the view. Example: scroll -500, 120 px rows, band row 2:
            // 500/120 is 4, minus 2 gives 2 rows skipped, and item 2 starts at 240 - 500 + 240 =
            // -20.
            offsetTopCount = -(int) (totalScrollY / itemHeight) - mSelectedPosition;
            if (offsetTopCount < 0) {
                offsetTopCount = 0;
            }
            startY = mBaseY + totalScrollY + offsetTopCount * itemHeight;
        } else if (totalScrollY > 0) {
            // A positive scroll moves item 0 down; offsetBottomCount counts rows it has pushed
            // past the bottom, and only the loop branch uses it.
            if (totalScrollY + startY > mHeight) {
                offsetBottomCount = (int) ((totalScrollY + startY - mHeight) / itemHeight);
            }
            startY = mBaseY + totalScrollY;
        }
        float top = 0;
        int index = 0;
        // 处理循环
        if (mIsLoop && startY > 0) {
            top = startY - (float) offsetBottomCount * itemHeight - itemHeight;
            int pos = mItemList.size() - 1;
            offsetBottomCount = offsetBottomCount % mItemList.size();
            pos = pos - offsetBottomCount;
            do {
                // 设置item的绘制区域
                mItemRect.top = top;
                mItemRect.left = 0;
                mItemRect.right = mWidth;
                mItemRect.bottom = mItemRect.top + itemHeight;
                index = pos;
                drawItem(canvas, mItemRect, index);
                pos--;
                if (pos < 0) {
                    pos = mItemList.size() - 1;
                }
                top -= itemHeight;
            } while (top > -itemHeight);
        }
        // Item 0 itself is below the view, so only the wrapped rows above could be visible.
        if (startY > mHeight) {
            return;
        }
        top = startY;
        int count = 0;
        // Draws downward from startY; past the last item it stops, or wraps to index 0 when
        // looping.
        while ((top < mHeight)) {
            index = count + offsetTopCount;
            if (index > mItemList.size() - 1) { // 非循环不允许绘制
                if (!mIsLoop) {
                    break;
                } else {
                    index = index % (mItemList.size());
                }
            }
            top = startY + count * itemHeight;
            mItemRect.top = top;
            mItemRect.left = 0;
            mItemRect.right = mWidth;
            mItemRect.bottom = mItemRect.top + itemHeight;
            drawItem(canvas, mItemRect, index);
            count++;
        }
    }

    /**
     * 每个item是否需要被clip，区域以选择区域为分界线
     */
    private void drawItem(Canvas canvas, RectF itemRect, int index) {
        // Offset of the text top within a row, with text of maxTextHeight centred. E.g. 120 px
        // rows and 42 px text give 39, so a row at band top 240 has text from 279 to 321.
        float itemTop = itemHeight * 0.5f - ((float) maxTextHeight / 2);
        // 每个item的上部在中心线之下，然后直接画下来
        if ((mItemRect.top + itemTop >= mSelectedRect.top)
                && (mItemRect.top + itemTop + maxTextHeight <= mSelectedRect.bottom)) {
            float[] baseXForText = getTextAndMarkBaseX(mPaintSelectedText, getItemStr(index));
            float mTempSize = getSmallerTextSizeForShowAll(mPaintSelectedText, getItemStr(index), mRealWidth);
            float temp = mPaintSelectedText.getTextSize();
            // The paint's size is swapped only for this drawText and restored just after, so the
            // next row starts from the style size again.
            mPaintSelectedText.setTextSize(mTempSize);
            canvas.drawText(getItemStr(index), baseXForText[0] , getTextBaseY(mItemRect.centerY()), mPaintSelectedText);
            mPaintSelectedText.setTextSize(temp);
            // Only a row whose text fits fully in the band becomes the selection; computeScroll
            // reports this value once the snap animation ends.
            mSelectedItem = index;
            if (!TextUtils.isEmpty(getItemMark(index))) {
                canvas.drawText(getItemMark(index), baseXForText[1], getMarkTextBaseY(mItemRect.centerY()), mPaintMarkText);
            }
        } else if ((mItemRect.top + itemTop >= mSelectedRect.top)
                && (mItemRect.top + itemTop < mSelectedRect.bottom)) {
            // Each save/restore pair confines its clip to one half of the split text, so the next
            // half and later rows are not clipped.
            canvas.save();
            canvas.clipRect(0, mItemRect.top, mItemRect.right, mSelectedRect.bottom);
            float[] baseXForText = getTextAndMarkBaseX(mPaintSelectedText, getItemStr(index));
            float mTempSize = getSmallerTextSizeForShowAll(mPaintSelectedText, getItemStr(index), mRealWidth);
            float temp = mPaintSelectedText.getTextSize();
            mPaintSelectedText.setTextSize(mTempSize);
            canvas.drawText(getItemStr(index), baseXForText[0] , getTextBaseY(mItemRect.centerY()), mPaintSelectedText);
            mPaintSelectedText.setTextSize(temp);

            if (!TextUtils.isEmpty(getItemMark(index))) {
                canvas.drawText(getItemMark(index), baseXForText[1], getMarkTextBaseY(mItemRect.centerY()), mPaintMarkText);
            }
            canvas.restore();

            canvas.save();
            canvas.clipRect(0, mSelectedRect.bottom, mItemRect.right, mItemRect.bottom);
            float mTempSize_un = getSmallerTextSizeForShowAll(mPaintUnSelectedText, getItemStr(index), mRealWidth);
            float temp_un = mPaintUnSelectedText.getTextSize();
            mPaintUnSelectedText.setTextSize(mTempSize_un);
            baseXForText = getTextAndMarkBaseX(mPaintUnSelectedText, getItemStr(index));
            canvas.drawText(getItemStr(index), baseXForText[0] , getTextBaseY(mItemRect.centerY()), mPaintUnSelectedText);
            mPaintUnSelectedText.setTextSize(temp_un);
            if (!TextUtils.isEmpty(getItemMark(index))) {
                canvas.drawText(getItemMark(index), baseXForText[1], getMarkTextBaseY(mItemRect.centerY()), mPaintMarkText);
            }
            canvas.restore();

        } else if (mItemRect.top + itemTop < mSelectedRect.top
                && mItemRect.top + itemTop + maxTextHeight > mSelectedRect.top) {
            canvas.save();
            canvas.clipRect(0, mItemRect.top, mItemRect.right, mSelectedRect.top);
            float[] baseXForText = getTextAndMarkBaseX(mPaintUnSelectedText, getItemStr(index));
            float mTempSize = getSmallerTextSizeForShowAll(mPaintUnSelectedText, getItemStr(index), mRealWidth);
            float temp = mPaintUnSelectedText.getTextSize();
            mPaintUnSelectedText.setTextSize(mTempSize);
            canvas.drawText(getItemStr(index),baseXForText[0] , getTextBaseY(mItemRect.centerY()), mPaintUnSelectedText);
            mPaintUnSelectedText.setTextSize(temp);
            if (!TextUtils.isEmpty(getItemMark(index))) {
                canvas.drawText(getItemMark(index), baseXForText[1], getMarkTextBaseY(mItemRect.centerY()), mPaintMarkText);
            }
            canvas.restore();

            canvas.save();
            canvas.clipRect(0, mSelectedRect.top, mItemRect.right, mItemRect.bottom);
            baseXForText = getTextAndMarkBaseX(mPaintSelectedText, getItemStr(index));
            float mTempSize2 = getSmallerTextSizeForShowAll(mPaintSelectedText, getItemStr(index), mRealWidth);
            float temp2 = mPaintSelectedText.getTextSize();
            mPaintSelectedText.setTextSize(mTempSize2);
            canvas.drawText(getItemStr(index), baseXForText[0] , getTextBaseY(mItemRect.centerY()), mPaintSelectedText);
            mPaintSelectedText.setTextSize(temp2);
            if (!TextUtils.isEmpty(getItemMark(index))) {
                canvas.drawText(getItemMark(index), baseXForText[1], getMarkTextBaseY(mItemRect.centerY()), mPaintMarkText);
            }
            canvas.restore();
        } else {
            float[] baseXForText = getTextAndMarkBaseX(mPaintUnSelectedText, getItemStr(index));
            float mTempSize = getSmallerTextSizeForShowAll(mPaintUnSelectedText, getItemStr(index), mRealWidth);
            float temp = mPaintUnSelectedText.getTextSize();
            mPaintUnSelectedText.setTextSize(mTempSize);
            canvas.drawText(getItemStr(index), baseXForText[0] , getTextBaseY(mItemRect.centerY()), mPaintUnSelectedText);
            mPaintUnSelectedText.setTextSize(temp);
            if (!TextUtils.isEmpty(getItemMark(index))) {
                canvas.drawText(getItemMark(index), baseXForText[1], getMarkTextBaseY(mItemRect.centerY()), mPaintMarkText);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Local copy so a one-item list stays bounded without changing the setting.
        boolean mIsLoop = this.mIsLoop;
        if (mItemList.size() == 1) {
            mIsLoop = false;
        }
        // Every event goes to the detector first; its result here is true when onFling handles a
        // release.
        boolean eventConsumed = mGestureDetector.onTouchEvent(event);
        boolean isPreventDefault = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTime = System.currentTimeMillis();
                previousY = event.getRawY();
                // A touch stops any running snap or fling, so the finger takes over from the
                // current position.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = event.getRawY() - previousY;
                previousY = event.getRawY();
                totalScrollY += currentY;
                if (!mIsLoop) {
                    // Undoes the whole move when it passes a bound while heading away from it.
                    // E.g. mMintop -480, scroll -470, move -30 gives -500, which is reverted to
                    // -470.
                    if ((totalScrollY < mMintop && currentY < 0)
                            || (totalScrollY > maxBottom && currentY > 0)) {
                        totalScrollY -= currentY;
                        isPreventDefault = true;
                    } else {
                        isPreventDefault = false;
                    }
                }
                if (!isPreventDefault) {
                    invalidate();
                }
                break;
            default:
                // 如果没有Fling，则处理点击等事件
                if (!eventConsumed) {
                    long elapsed = System.currentTimeMillis() - startTime;
                    if (elapsed > 120) {
                        smoothScroll(ACTION.DAGGLE);
                    } else {
                        smoothScroll(ACTION.CLICK);
                        float y = event.getY();
                    }

                }
                break;
        }

        // Always consumes the event so this view keeps receiving the rest of the gesture.
        return true;
    }

    private void smoothScroll(ACTION action) {
        if (action == ACTION.FLING || action == ACTION.DAGGLE) {
            // Remainder taken into the range 0 to itemHeight, then rounded to the nearer row. E.g.
            // -250 with 120 px rows: -10 + 120 = 110, over 60, so the offset is +10 and the target
            // is -240. -190 gives 50, so the offset is -50, also reaching -240.
            int offset = (int) (((totalScrollY % itemHeight) + itemHeight) % itemHeight);
            if ((float) offset > itemHeight / 2) {
                offset = (int) (itemHeight - (float) offset);
            } else {
                offset = -offset;
            }
            mScroller.startScroll(0, (int) totalScrollY, 0, offset);
            invalidate();
        }
    }

    public void smoothScrollFling(int offset) {
        // Starts an animation from the current scroll by offset pixels; computeScroll applies each
        // step.
        mScroller.startScroll(0, (int) totalScrollY, 0, offset);
        invalidate();
    }

    final class WheelViewGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // 处理滑动和Fling
            float absVelocity = Math.abs(velocityY);
            // Velocity is capped at ±2000, and anything above 20 in size is divided by 5, so a
            // fling moves at most 400 px before snapping.
            if (absVelocity > 2000) {
                velocityY = velocityY > 0 ? 2000 : -2000;
            }

            if (!(Math.abs(velocityY) >= 0 && Math.abs(velocityY) <= 20)) {
                velocityY = velocityY / 5;
            }
            int velocityFling = (int) velocityY;
            int offset = velocityFling;
            boolean mIsLoop = PickerView.this.mIsLoop;
            if (PickerView.this.mItemList.size() == 1) {
                mIsLoop = false;
            }
            // Without looping, the move is cut off at the bounds, e.g. mMintop -480, scroll -300,
            // velocity -400 gives an offset of -180.
            if (!mIsLoop) {
                if (totalScrollY + velocityY < mMintop && velocityY < 0) {
                    offset = (int) (mMintop - totalScrollY);
                } else if (totalScrollY + velocityY > maxBottom && velocityY > 0) {
                    offset = (int) (maxBottom - totalScrollY);
                }
            }
            // Snaps the fling target to the nearest row. E.g. scroll -250 plus -400 gives -650:
            // remainder 70, over 60, so 50 is added and the offset -350 lands on -600.
            int mOffset = (int) (((totalScrollY + offset) % itemHeight + itemHeight) % itemHeight);
            if ((float) mOffset > itemHeight / 2) {
                mOffset = (int) (itemHeight - (float) mOffset);
            } else {
                mOffset = -mOffset;
            }
            offset += mOffset;
            smoothScrollFling(offset);
            return true;
        }

    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the scroller runs, its position replaces the scroll and another frame is
        // requested; mScrollFlag records that an animation ran.
        if (mScroller.computeScrollOffset()) {
            mScrollFlag = true;
            totalScrollY = mScroller.getCurrY();
            invalidate();
        } else {
            // The listener fires once per finished animation, with the item the last draw found in
            // the band.
            if (mScrollFlag) {
                mScrollFlag = false;
                // 回调选中项
                callOnItemSelectedListener();
            }
        }
    }

    protected float getTextBaseY(float drawRectCenterY) {
        // Uses mPaintSelectedText's metrics at whatever size it holds at call time, even for
        // unselected text.
        Paint.FontMetrics fm = mPaintSelectedText.getFontMetrics();
        float fontHeight = fm.bottom - fm.top;
        // Centres the glyph box on the row centre. E.g. top -40 and bottom 10 give a height of 50
        // and an offset of 15, so the box spans centre - 25 to centre + 25.
        float textBaseY = fontHeight / 2 - fm.bottom;
        return drawRectCenterY + textBaseY;
    }

    protected float getMarkTextBaseY(float drawRectCenterY) {
        // Same centring as getTextBaseY, using the mark paint's metrics.
        Paint.FontMetrics fm = mPaintMarkText.getFontMetrics();
        float fontHeight = fm.bottom - fm.top;
        float textBaseY = fontHeight / 2 - fm.bottom;
        return drawRectCenterY + textBaseY;
    }


    /**
     *
     * 返回两个base，[0]显示的base,[1]mark的base
     */
    protected float[] getTextAndMarkBaseX(Paint paint, String text) {
        // [0] is the text's left x; [1] is the mark's x, which is the text x plus the text's bound
        // width plus TEXTSPACING.
        float[] result = new float[2];
        Rect bound = new Rect();
        paint.getTextBounds(text, 0, text.length(), bound);
        // CENTER centres each text in the content area, e.g. padding 20, width 300, text 100 gives
        // 120; text wider than the area starts at the padding instead.
        if (mOptionTextGravity ==EnumOptionTextGravity.CENTER) {
            if (bound.width() > mRealWidth) {
                result[0] = getPaddingLeft();
            } else {
                result[0] = getPaddingLeft() + (mRealWidth - bound.width()) / 2;
            }
        } else if (mOptionTextGravity ==EnumOptionTextGravity.LEFT && mOptionLayoutGravity ==EnumOptionTextGravity.CENTER) {
            // Centres the widest item's block, so every LEFT-aligned row shares one left edge.
            result[0] = getPaddingLeft() + (mRealWidth - mMaxTextWith) / 2;

        } else if (mOptionTextGravity ==EnumOptionTextGravity.LEFT && mOptionLayoutGravity ==EnumOptionTextGravity.LEFT) {
            result[0] = getPaddingLeft();
        }
        result[1] = result[0] + bound.width() + TEXTSPACING;
        return result;
    }

    private void measureTextWidthHeight() {
        Rect rect = new Rect();
        // A fixed two-character sample in the selected paint gives one text height for all rows,
        // plus 2 px.
        mPaintSelectedText.getTextBounds("星期", 0, 2, rect);
        maxTextHeight = rect.height() + 2;
    }

    private int measureFixedTextWidth(IPickerViewData iPickerViewData) {
        Rect rect = new Rect();
        String text = iPickerViewData.getPickerViewText();
        // Measured the same way as in measureMaxTextWidth, so a fixed sample replaces the scan
        // with matching results.
        mPaintSelectedText.getTextBounds(text, 0, text.length(), rect);
        int textWidth = rect.width();
        String mark = iPickerViewData.getPickerViewMark();
        if (!TextUtils.isEmpty(mark)) {
            mPaintMarkText.getTextBounds(mark, 0, mark.length(), rect);
            textWidth = textWidth + rect.width() + (int) TEXTSPACING;
        }
        return textWidth;
    }

    private int measureMaxTextWidth() {
        Rect rect = new Rect();
        int textWidth;
        int MaxTextWith = 0;
        // Null items are skipped. Plain objects are measured through toString with no mark. An
        // empty list gives 0.
        for (int i = 0; i < mItemList.size(); i++) {
            Object itemO = mItemList.get(i);
            if (itemO == null) {
                continue;
            }
            if (itemO instanceof IPickerViewData) {
                String text = ((IPickerViewData) itemO).getPickerViewText();
                mPaintSelectedText.getTextBounds(text, 0, text.length(), rect);
                textWidth = rect.width();
                String mark = ((IPickerViewData) itemO).getPickerViewMark();
                if (!TextUtils.isEmpty(mark)) {
                    mPaintMarkText.getTextBounds(mark, 0, mark.length(), rect);
                    textWidth = textWidth + rect.width() + (int) TEXTSPACING;
                }
                if (textWidth > MaxTextWith) {
                    MaxTextWith = textWidth;
                }
            } else {
                String text = itemO.toString();
                mPaintSelectedText.getTextBounds(text, 0, text.length(), rect);
                textWidth = rect.width();
                if (textWidth > MaxTextWith) {
                    MaxTextWith = textWidth;
                }
            }

        }
        return MaxTextWith;
    }

    private String getItemStr(int index) {
        // Null items draw as empty text; IPickerViewData supplies its own text and everything else
        // uses toString.
        Object itemObject = mItemList.get(index);
        if (itemObject == null) {
            return "";
        }
        if (itemObject instanceof IPickerViewData) {
            return ((IPickerViewData) itemObject).getPickerViewText();
        }
        return itemObject.toString();
    }

    private String getItemMark(int index) {
        // Only IPickerViewData items can carry a mark; callers check it with TextUtils.isEmpty,
        // which also accepts null.
        Object itemObject = mItemList.get(index);
        if (itemObject == null) {
            return "";
        }
        if (itemObject instanceof IPickerViewData) {
            return ((IPickerViewData) itemObject).getPickerViewMark();
        }
        return "";
    }

    /**
     * 回调监听
     */
    private void callOnItemSelectedListener() {
        if (mOnOptionSelectListener != null) {
            // Passes the index most recently assigned to mSelectedItem.
            mOnOptionSelectListener.onOptionSelect(mSelectedItem);
        }
    }

    private float getSmallerTextSizeForShowAll(Paint paint, String text, int expectedWidth) {

        // Shrinks the size 1 px at a time until the text fits expectedWidth, then restores the
        // paint and returns the fitted size. Empty text measures 0 and returns the original size.
        float originSize = paint.getTextSize();

        float mTempSize = originSize;

        float mTempTextWidth = paint.measureText(text);

        while (mTempTextWidth > expectedWidth) {
            mTempSize -= 1;
            paint.setTextSize(mTempSize);
            mTempTextWidth = paint.measureText(text);
        }
        paint.setTextSize(originSize);

        return mTempSize;
    }
    public enum EnumOptionTextGravity {
        /**
         * 左对齐。如果布局设置中间对齐，则按最宽文字整体居中后左对齐
         */
        LEFT,
        /**
         * 文字长度不超过可用宽度时居中绘制，超过时从左侧开始绘制
         */
        CENTER;

        /**
         * Maps a stored int to a constant by ordinal: 0 is LEFT, 1 is CENTER, and other values
         * throw IndexOutOfBoundsException.
         */
        public static EnumOptionTextGravity valueOf(int ordinal){
            if (ordinal < 0 || ordinal >= EnumOptionTextGravity.values().length) {
                throw new IndexOutOfBoundsException("Invalid ordinal");
            }
            return EnumOptionTextGravity.values()[ordinal];
        }
    }

    /**
     * PickerView的触摸动作类型
     *
     */
    public enum ACTION {
        /**
         * smoothScroll snaps only for FLING and DAGGLE; CLICK leaves the position unchanged.
         */
        CLICK, FLING, DAGGLE
    }
}
