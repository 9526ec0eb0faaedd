/*
 * A custom Android View that draws either a month grid (with an optional year-month title bar and,
 * in aligned mode, days borrowed from the neighbouring months) or a single week row, and turns a
 * tap on a selectable cell into a Date for the listener. Data arrives through setMonthItem and,
 * for week-to-month switching, through mData. onMeasure fixes row height per view type, and
 * onSizeChanged fixes column width and the dot budget. onDraw walks the cells and, for each one,
 * calls judgeDayState, which writes mDayState and paint colours that the band, circle, text, dot
 * and mark helpers then read, so that per-cell order matters. During a vertical drag, onDrag
 * resizes the view and scrolls it with mTempTop, onDragStart switches the view to type 3, and
 * onDragEnd restores wrap-content height and returns the date to show next.
 */
package com.dallalix.widget.calendar.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.dallalix.util.DatetimeUtil
import com.dallalix.util.SystemUtil
import com.dallalix.widget.R
import com.dallalix.widget.calendar.CalendarPickerOptions
import com.dallalix.widget.calendar.data.CalendarItemData
import com.dallalix.widget.calendar.data.CalendarUtils
import com.dallalix.widget.calendar.data.Data
import com.dallalix.widget.calendar.data.MonthItemData
import com.dallalix.widget.calendar.data.UserSettingData
import com.dallalix.widget.calendar.data.WeekItemData
import com.dallalix.widget.util.Utils

import java.util.Date

/**
 * Per-cell drawing state lives in fields (mDayState, mDayRect, mDayTextRect, mTempRect and the
 * shared paints and drawable), so each drawing helper is only meaningful right after the per-cell
 * setup in drawWeekDays or drawMonthDays has run for that cell.
 */
class MonthView : View {

    /**
     * Minimum row count for an aligned month; it is also the multiplier for mMaxHeight.
     */
    val STANDARD_WEEKNUM /*标准的周数*/ = 5

    /**
     * The value 70 is only a default; initStyle replaces it with the lib_calendar_day_height
     * dimension.
     */
    protected var mDefaultRowHeight = 70
    /**
     * Divider thickness, also the vertical gap between rows. Both measure paths for week and
     * horizontal layouts set it to 0, and nothing in the class restores it afterwards.
     */
    private var mLineHight = 2
    /**
     * Vertical offset of the grid in drawing and in touch mapping; setIsHorizon sets it to 0.
     */
    private var mMonthTitleBarHeight = 54

    protected lateinit var mDayTextPaint: Paint
    protected lateinit var mDayBgPaint: Paint
    protected lateinit var mMonthTitleTextPaint: Paint
    protected lateinit var mLinePaint: Paint
    protected lateinit var mPointPaint: Paint

    /**
     * Fills the selection circle. For a one-day range it is switched to mRangebgColor and then set
     * back to mHighlightColor, so later cells see the normal colour.
     */
    protected lateinit var mDayCircleBgPaint: Paint//日期框背景
    protected lateinit var mMonthTitleBgPaint: Paint
    protected lateinit var mDayArcBgPaint: Paint
    protected lateinit var mDayMarkTextPaint: Paint

    /**
     * Half of mDayTextRowHeight, so the circle fits the text band exactly.
     */
    var mHighLightCircleRadius: Float = 0.toFloat()
    protected var mDayTextRowHeight: Int = 0
    private var mDayTextSelectedColor: Int = 0
    private var mTextDisableColor: Int = 0

    private var mTextNormalColor: Int = 0
    protected var mMarkRowHeight: Int = 0
    private var mMonthTitleBarBgColor: Int = 0
    private var mDaySpaceBgColor: Int = 0
    private var mHighlightColor: Int = 0
    private var mDayTextSize: Int = 0
    private var mMonthTitleBarTextSize: Int = 0
    private var mMarkPointRadius: Float = 0f

    private var mDayTodayMarkTextSize: Int = 0
    private var mDayStartMarkTextSize: Int = 0

    private var mDayBgColor: Int = 0        //设置初始化的背景颜色

    private var mHighlightLightColor: Int = 0 //浅色高亮
    private var mDividerLineColor: Int = 0

    private lateinit var mTodayMarkStr: String
    private lateinit var mStartMarkStr: String
    private lateinit var mEndMarkStr: String
    private lateinit var mStartEndMarkStr: String

    private var mWidth: Int = 0
    /**
     * In month mode this is one default row. In horizontal month mode it is mMaxHeight divided by
     * weekNums, so it can be fractional.
     */
    protected var mRowHeight: Float = 0.toFloat()//日历单天的高度
    /**
     * One seventh of the view width, set in onSizeChanged.
     */
    var mEachDayWidth: Float = 0.toFloat()//日历单天的宽度

    /**
     * Rewritten for every cell. mDayRect is the whole cell; mDayTextRect is the band of height
     * mDayTextRowHeight that holds the number.
     */
    private var mDayRect = RectF()    //日期所占的区域
    private var mDayTextRect = RectF()//日期数字所占的区域
    /**
     * drawMonthDays starts with these reset to 0. judgeDayState fills them in with the first today
     * cell or the latest selected cell, and onDraw uses mSpecialDayInt to pick mFixedWeekIndex.
     */
    var mSpecialDayState: Int = 0
    var mSpecialDayInt: Int = 0

    private lateinit var mMonthItemData: MonthItemData
    private lateinit var mWeekItemData: WeekItemData
    private lateinit var mUserSettingData: UserSettingData

    /**
     * Integer form of today's date, refreshed on each setMonthItem and compared against cell date
     * ints.
     */
    private var mTodayInt: Int = 0
    /**
     * Integer form of the first date in the grid. Cell date ints are computed by adding day
     * offsets to it directly.
     */
    private var mFirstDayInt: Int = 0
    /**
     * Set to (firstWeekday + i - 1) % 7 for the last drawn day of the month. A value of 1 means
     * the first column, 0 the seventh column, and n the column n-1. A value of 0 after drawing
     * means the last row is full.
     */
    var mLastWeekDay: Int = 0

    private var mOnClickDateListener: OnClickDateListener? = null



    /**
     * Upper height limit for drag resizing. It is also the total height that horizontal and
     * week-based layouts divide among the week rows.
     */
    var mMaxHeight: Int = 0
    /**
     * Controls whether the title bar is drawn and whether drawWeekDays offsets the row below it;
     * setIsHorizon clears it.
     */
    private var showMothYearString = true

    /**
     * Horizontal gap in pixels between mark dots; the custom UI options can override it.
     */
    var mPointGap = 10f

    /**
     * Recomputed in onSizeChanged from the cell width; drawMarkPoints never draws more dots than
     * this per cell.
     */
    var mCanDrawMaxPointCount = 3
    /**
     * Type 2 measures and draws as a single week. Types 1 and 3 measure and draw as a month. Only
     * type 1 updates mFixedWeekIndex after drawing, and onDragStart switches the view to 3.
     */
    var mViewType = 1

    /**
     * Holds the text bounds from the most recent getTextBounds call. drawPoints uses its height,
     * so bounds must be measured before dots are placed.
     */
    var mTempRect = Rect()

    /**
     * Bit mask built from the companion flags for the cell being drawn. Callers clear it before
     * judging each cell because judgeDayState mostly ORs bits in.
     */
    var mDayState: Int = 0
    /**
     * When true, a month fills its first and last rows with days from the adjacent months and is
     * at least STANDARD_WEEKNUM rows tall. When false, leading cells are left empty and the height
     * follows the real week count.
     */
    var mAlignmentMonthDays: Boolean = true
    /**
     * One-based week row that stays in view while the month collapses during a drag; mMaxTop is
     * (mFixedWeekIndex - 1) rows.
     */
    var mFixedWeekIndex: Int = 1

    private var mIsHorizon: Boolean = false



    private var mCustomUiOption: CalendarPickerOptions.UiOptions? = null

    /**
     * Only the four-argument constructor sets this. prepareDataForSwitchType reads it when
     * mViewType is 2, and reading an unset lateinit property throws.
     */
    lateinit var mData: Data

    interface OnClickDateListener {
        fun onClickDate(clickDate: Date)
    }

    constructor(context: Context) : super(context) {
        // Property initialisers have already run here, but mRowHeight is still 0, so this yields
        // 0; onMeasure recomputes mMaxTop once the row height is known.
        mMaxTop = (mFixedWeekIndex - 1) * mRowHeight
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mMaxTop = (mFixedWeekIndex - 1) * mRowHeight
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mMaxTop = (mFixedWeekIndex - 1) * mRowHeight
        init(context, attrs)
    }

    /**
     * The UI options must be stored before init so that initStyle can apply their colours and dot
     * sizes.
     */
    constructor(context: Context, customUiOption: CalendarPickerOptions.UiOptions, viewType: Int, data: Data) : super(context) {
        mMaxTop = (mFixedWeekIndex - 1) * mRowHeight
        mCustomUiOption = customUiOption
        mViewType = viewType
        //按周显示
        if (mViewType == 2) {
            mIsHorizon = true
        }
        mData = data

        init(context, null)
        // Applied after init: week-type views get aligned months, and every other type gets the
        // compact layout.
        mAlignmentMonthDays = mIsHorizon

    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // initStyle must run first because initPain copies its colours, text sizes and
        // mArcStrokeWidth into the paints.
        initStyle(context, attrs)
        initPain()
        setBackgroundColor(mDaySpaceBgColor)
    }

    private fun initStyle(context: Context, attrs: AttributeSet?) {
        // One GradientDrawable, tinted once, is reused for every range band; the select helpers
        // rewrite its corner radii and bounds on each draw.
        mRangebgColor = ContextCompat.getColor(context, R.color.lib_calendar_range_bg)
        mSelectedBg = ContextCompat.getDrawable(context, R.drawable.lib_common_rect_bg) as GradientDrawable
        mSelectedBg.setColor(mRangebgColor)
        mTextNormalColor = ContextCompat.getColor(context, R.color.lib_calendar_text_normal)
        mTextDisableColor = ContextCompat.getColor(context, R.color.lib_calendar_text_disable)
        mHighlightColor = ContextCompat.getColor(context, R.color.lib_calendar_highlight_primary)

        mMonthTitleBarBgColor = ContextCompat.getColor(context, R.color.lib_calendar_month_titleBg)
        mDayTextSelectedColor = ContextCompat.getColor(context, R.color.lib_calendar_day_text_selected)
        mDaySpaceBgColor = ContextCompat.getColor(context, R.color.lib_calendar_day_space_bg)
        mDayBgColor = ContextCompat.getColor(context, R.color.lib_calendar_day_bg_n)
        mHighlightLightColor = ContextCompat.getColor(context, R.color.lib_calendar_highlight_light)
        mDividerLineColor = ContextCompat.getColor(context, R.color.lib_calendar_divider_line)

        mMonthTitleBarHeight = context.resources.getDimensionPixelSize(R.dimen.lib_calendar_month_titlebar_height)
        mMonthTitleBarTextSize = context.resources.getDimensionPixelSize(R.dimen.lib_calendar_month_title_text_size)
        mDefaultRowHeight = context.resources.getDimensionPixelSize(R.dimen.lib_calendar_day_height)

        mDayTextRowHeight = context.resources.getDimensionPixelSize(R.dimen.lib_calendar_day_real_height)
        mHighLightCircleRadius = mDayTextRowHeight.toFloat() / 2

        mMarkRowHeight = context.resources.getDimensionPixelSize(R.dimen.lib_calendar_day_mark_height)
        mDayTextSize = context.resources.getDimensionPixelSize(R.dimen.lib_calendar_day_text_size)

        mDayTodayMarkTextSize = context.resources.getDimensionPixelSize(R.dimen.lib_calendar_day_today_mark)
        mDayStartMarkTextSize = context.resources.getDimensionPixelSize(R.dimen.lib_calendar_day_start_mark)

        mLineHight = context.resources.getDimensionPixelSize(R.dimen.lib_calendar_divider_line_height)
        mMarkPointRadius = context.resources.getDimension(R.dimen.lib_calendar_markpoint_radius)

        // The Elvis fallbacks keep each resource value when the matching option property is null.
        if (null != mCustomUiOption) {
            mHighlightColor = mCustomUiOption?.highLightPrimaryColor ?: mHighlightColor
            mHighlightLightColor = mCustomUiOption?.highLightLightColor ?: mHighlightLightColor
            mMarkPointRadius = mCustomUiOption?.markpointRadius ?: mMarkPointRadius
            mPointGap = mCustomUiOption?.markpointGap ?: mPointGap
        }
        mTodayMarkStr = resources.getString(R.string.lib_calendar_today)
        mStartMarkStr = resources.getString(R.string.lib_calendar_start)
        mEndMarkStr = resources.getString(R.string.lib_calendar_end)
        mStartEndMarkStr = resources.getString(R.string.lib_calendar_start_end)

        // Derived from the dimension-based default row height. For example, a 70 px row gives 70 *
        // 5 = 350 px.
        mMaxHeight = this.mDefaultRowHeight * STANDARD_WEEKNUM
        // This must be set before initPain, which copies it into the stroke width of
        // mDayArcBgPaint.
        mArcStrokeWidth = SystemUtil.dp2px(1f).toFloat()
    }


    /**
     * Creates each paint once. Draw code then only switches colours per cell, so every cell has to
     * set the colours it relies on again.
     */
    private fun initPain() {

        //月份标题paint
        mMonthTitleTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mMonthTitleTextPaint.isAntiAlias = true
        mMonthTitleTextPaint.textSize = mMonthTitleBarTextSize.toFloat()
        mMonthTitleTextPaint.color = mTextNormalColor
        mMonthTitleTextPaint.textAlign = Paint.Align.CENTER
        mMonthTitleTextPaint.style = Paint.Style.FILL

        //月份标题背景
        mMonthTitleBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mMonthTitleBgPaint.color = mMonthTitleBarBgColor
        //画线
        mLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mLinePaint.color = mDividerLineColor
        //日期下面的点的PAINT
        mPointPaint = Paint(Paint.ANTI_ALIAS_FLAG)


        mPointPaint.color = mHighlightColor
        mPointPaint.isAntiAlias = true
        mPointPaint.style = Paint.Style.FILL_AND_STROKE
        //日期底下的框
        mDayBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mDayBgPaint.color = mDayBgColor
        mDayBgPaint.isAntiAlias = true
        mDayBgPaint.style = Paint.Style.FILL_AND_STROKE
        //日期框背景
        mDayCircleBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mDayCircleBgPaint.color = mHighlightColor
        mDayCircleBgPaint.isAntiAlias = true
        mDayCircleBgPaint.style = Paint.Style.FILL_AND_STROKE

        //日期圆环
        mDayArcBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mDayArcBgPaint.color = mHighlightColor
        mDayArcBgPaint.isAntiAlias = true
        mDayArcBgPaint.style = Paint.Style.STROKE
        mDayArcBgPaint.strokeWidth = mArcStrokeWidth


        //日期数字paint
        mDayTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mDayTextPaint.isAntiAlias = true
        mDayTextPaint.color = mTextNormalColor
        mDayTextPaint.textSize = mDayTextSize.toFloat()
        mDayTextPaint.isFakeBoldText = false
        mDayTextPaint.textAlign = Paint.Align.CENTER
        mDayTextPaint.style = Paint.Style.FILL

        // Size, boldness and colour are set just before each mark is drawn, by setTodayMarkPaint
        // or setStartDateMarkPaint.
        mDayMarkTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mDayMarkTextPaint.textAlign = Paint.Align.CENTER
        mDayMarkTextPaint.style = Paint.Style.FILL

    }

    private fun setTodayMarkPaint() {
        mDayMarkTextPaint.isFakeBoldText = true
        mDayMarkTextPaint.textSize = mDayTodayMarkTextSize.toFloat()
        mDayMarkTextPaint.color = mHighlightColor
    }

    /**
     * 设置选择日期的标注颜色
     */
    private fun setStartDateMarkPaint() {
        // Used for the start, end and start-end marks alike; only the text size differs from the
        // today mark.
        mDayMarkTextPaint.isFakeBoldText = true
        mDayMarkTextPaint.textSize = mDayStartMarkTextSize.toFloat()
        mDayMarkTextPaint.color = mHighlightColor
    }

    /**
     * Either part may be present. When both are, the week data is handled second, so its first
     * weekday and settings win. If neither is present, the lateinit fields stay unset and later
     * drawing throws.
     */
    fun setMonthItem(calendarItemData: CalendarItemData) {
        val monthItem = calendarItemData.monthItemData
        if (null != monthItem) {
            mMonthItemData = monthItem
            mFirstDayInt = CalendarUtils.formatDateToInt(mMonthItemData.firstDayDate)
            mUserSettingData = monthItem.userSettingData
        }
        val weekItemData = calendarItemData.weekItemData
        if (null != weekItemData) {
            mWeekItemData = weekItemData
            mFirstDayInt = CalendarUtils.formatDateToInt(mWeekItemData.firstWeekday)
            mUserSettingData = weekItemData.userSettingData
        }
        mTodayInt = CalendarUtils.getToday()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Types 1 and 3 measure as a month; every other value measures as a single week.
        if (mViewType == 1 || mViewType == 3) {
            onMeasureForMonth(widthMeasureSpec, heightMeasureSpec)
        } else {
            onMeasureForWeek(widthMeasureSpec, heightMeasureSpec)
        }
        // Runs after the branch so it uses the row height that was just computed.
        mMaxTop = (mFixedWeekIndex - 1) * mRowHeight
    }

    /**
     * The height is capped at one default row. Without an EXACTLY spec it is exactly
     * mDefaultRowHeight, and an EXACTLY spec larger than that is clamped down to it.
     */
    private fun onMeasureForWeek(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        mLineHight = 0
        var height = mDefaultRowHeight

        val maxHeight = height
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY) {
            height = View.MeasureSpec.getSize(heightMeasureSpec)
            if (height > maxHeight) {
                height = maxHeight
            }
        }

        mRowHeight = mDefaultRowHeight.toFloat()
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), height)
    }


    /**
     * In horizontal mode the rows share mMaxHeight evenly, so 350 px over 6 weeks gives rows of
     * about 58.33 px. Without an EXACTLY height spec, the view takes the full mMaxHeight.
     */
    private fun onMeasureForMonth(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mode = View.MeasureSpec.getMode(heightMeasureSpec)
        if (mIsHorizon) {
            mLineHight = 0
            var height = 0
            val maxHeight = mMaxHeight
            if (mode == View.MeasureSpec.EXACTLY) {
                height = View.MeasureSpec.getSize(heightMeasureSpec)
            } else {
                height = maxHeight
            }
            mRowHeight = maxHeight.toFloat() / mMonthItemData.weekNums

            setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec),
                    height)
        } else {
            mRowHeight = this.mDefaultRowHeight.toFloat()
            var height = 0
            // Example: with 70 px rows, 2 px lines, a 54 px title and a 4-week month, aligned mode
            // uses max(4, 5) = 5 rows and (70 + 2) * 5 + 54 + 2 = 416 px, while compact mode uses
            // 4 rows and 344 px.
            if (mAlignmentMonthDays) {
                //高度按不少于标准周数的行数计算
                val weekNums = Math.max(mMonthItemData.weekNums, STANDARD_WEEKNUM)
                height = (mRowHeight.toInt() + mLineHight) * weekNums + mMonthTitleBarHeight + mLineHight
            } else {
                //高度按本月实际周数计算
                height = (mRowHeight.toInt() + mLineHight) * mMonthItemData.weekNums + mMonthTitleBarHeight + mLineHight
            }
            setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec),
                    height)
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        mWidth = w
        // This width is used both for drawing and for mapping tap x to a column.
        mEachDayWidth = mWidth.toFloat() / 7

        val pointWidth = 2 * mMarkPointRadius + mPointGap
        // n dots need n * pointWidth - gap pixels, so at most floor((width + gap) / pointWidth)
        // fit, and one is taken off as margin. Example: 100 px cells, radius 3 and gap 10 give
        // floor(110 / 16) - 1 = 5 dots.
        mCanDrawMaxPointCount = Math.floor((mEachDayWidth.toDouble() + mPointGap) / pointWidth).toInt() - 1
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (showMothYearString) {
            drawYearMonthText(canvas)
        }
        if (mViewType == 2) {
            drawWeekDays(canvas)
        } else {
            // Cleared so the upcoming pass records the first today cell or the latest selection
            // fresh.
            mSpecialDayState = 0
            drawMonthDays(canvas)
            if (mViewType == 1) {
                // After a month draw, the week of the recorded special day becomes the week kept
                // visible in a later drag; with nothing recorded, the first week is kept.
                if (mSpecialDayState != 0) {
                    val baseCalendar = CalendarUtils.formatIntToDate(mSpecialDayInt)
                    mFixedWeekIndex = CalendarUtils.getWeekCountOfMonth(baseCalendar)
                } else {
                    mFixedWeekIndex = 1
                }
            }
        }
    }

    private var mRangebgColor: Int = 0
    private lateinit var mSelectedBg: GradientDrawable

    /**
     * Hides the title and removes its height from both drawing and touch mapping, and ties
     * alignment mode to the flag.
     */
    fun setIsHorizon(isHorizon: Boolean) {
        this.mIsHorizon = isHorizon
        this.showMothYearString = !isHorizon
        this.mMonthTitleBarHeight = 0
        this.mAlignmentMonthDays = isHorizon
    }

    /**
     * The title band covers 0 to mMonthTitleBarHeight, and a divider of mLineHight sits below it;
     * drawMonthDays translates past both.
     */
    private fun drawYearMonthText(canvas: Canvas) {
        canvas.drawRect(0f, 0f, mWidth.toFloat(), mMonthTitleBarHeight.toFloat(), mMonthTitleBgPaint)
        val str = mMonthItemData.yearMonthString
        canvas.drawText(str, mWidth.toFloat() / 2, Utils.getTextBaseY(mMonthTitleBarHeight / 2f, mMonthTitleTextPaint), mMonthTitleTextPaint)
        // 画线
        canvas.drawRect(0f, mMonthTitleBarHeight.toFloat(), mWidth.toFloat(), (mMonthTitleBarHeight + mLineHight).toFloat(), mLinePaint)
    }

    private fun drawWeekDays(canvas: Canvas) {
        // mTempTop is at most 0 while dragging, which shifts the row upwards.
        var y = mTempTop
        var x = 0f
        if (showMothYearString) {
            y += (mMonthTitleBarHeight + mLineHight).toFloat()
        }
        mDayBgPaint.color = mDayBgColor

        for (i in 0..6) {
            mDayRect.set(x, y, x + mEachDayWidth, y + mRowHeight)
            mDayTextRect.set(x, y, x + mEachDayWidth, y + mDayTextRowHeight)

            canvas.drawRect(mDayRect, mDayBgPaint)
            // Colours are reset for every cell because judgeDayState and drawHighlightBg change
            // them for the previous one.
            mDayTextPaint.color = mTextNormalColor
            mDayBgPaint.color = mDayBgColor
            mDayState = DAY_STATE_INIT
            // The first and last columns get highlight-coloured numbers; judgeDayState may then
            // override the colour for today, selected or disabled dates.
            if (i == 0 || i == 6) {
                mDayTextPaint.color = mHighlightColor
            }
            val thisDayInt = mWeekItemData.daysIntArray[i]

            judgeDayState(thisDayInt, mWeekItemData.userSettingData)
            val s = mWeekItemData.daysArray[i]
            // Bounds are measured before drawPoints, which uses mTempRect.height() to place the
            // dots.
            mDayTextPaint.getTextBounds(s, 0,
                    mWeekItemData.daysArray[i].length, mTempRect)

            // A band that is rounded on the left is drawn for a range start that is not also the
            // end, or for an in-range day in the first column. It requires an end date, so a start
            // with no end gets only its circle.
            if ((mDayState and DAY_STATE_RANGE_START == DAY_STATE_RANGE_START && mDayState and DAY_STATE_RANGE_END != DAY_STATE_RANGE_END
                    || mDayState and DAY_STATE_RANGE_SELECT == DAY_STATE_RANGE_SELECT && i == 0)
                    && mWeekItemData.userSettingData.endDateForRange != null) {
                drawLeftSelectBg(canvas)
            } else if (mDayState and DAY_STATE_RANGE_END == DAY_STATE_RANGE_END && mDayState and DAY_STATE_RANGE_START != DAY_STATE_RANGE_START
                    || mDayState and DAY_STATE_RANGE_SELECT == DAY_STATE_RANGE_SELECT && i == 6) {
                drawRightSelectBg(canvas)

            } else if (mDayState and DAY_STATE_RANGE_SELECT == DAY_STATE_RANGE_SELECT) {
                drawCenterSelectBg(canvas)
            }

            // Drawn after the band and before the number, so the circle covers the band and the
            // text stays on top.
            drawHighlightBg(canvas, mWeekItemData.userSettingData)

            canvas.drawText(mWeekItemData.daysArray[i],
                    mDayTextRect.centerX(),
                    Utils.getTextBaseY(mDayTextRect.centerY(), mDayTextPaint),
                    mDayTextPaint)
            // Vertical centre of the mark band that sits under the number.
            val makeRectY = mDayTextRect.bottom + mMarkRowHeight / 2
            val pointDrawed = drawPoints(thisDayInt, canvas, mDayTextRect.bottom, mWeekItemData.userSettingData)
            // A text mark is only drawn when the date has no dots.
            if (!pointDrawed) {
                drawMark(makeRectY, canvas)
            }
            // With mLineHight at 0, as the week measure sets it, this rectangle has zero height.
            canvas.drawRect(0f, y + mRowHeight, x + mEachDayWidth, y + mRowHeight
                    + mLineHight, mLinePaint)
            x += mEachDayWidth
        }
    }


    /**
     * 手势拖动的动态距离
     */
    var mTempTop: Float = 0.toFloat()
    /**
     * Scroll limit for mTempTop. With 70 px rows and mFixedWeekIndex 3, the grid can move up by
     * 140 px.
     */
    var mMaxTop: Float = 0.toFloat()
    var mIsDragging: Boolean = false


    /**
     * A step is accepted only if the new height stays between one row and mMaxHeight; the method
     * returns the consumed dy, or 0 when the step is rejected.
     */
    fun onDrag(dy: Int): Int {
        return if (measuredHeight + dy >= mRowHeight && measuredHeight + dy <= mMaxHeight) {
            // On the first accepted step the height is stored but setLayoutParams is skipped;
            // onDragStart runs instead.
            layoutParams.height = measuredHeight + dy
            if (mIsDragging) {
                setLayoutParams(layoutParams)
            }
            if (!mIsDragging) {
                mIsDragging = true
                onDragStart()
            }
            // Keeps mTempTop in [-mMaxTop, 0]. The grid shifts upward so the week at
            // mFixedWeekIndex stays in view while the view shrinks.
            if (mTempTop >= -mMaxTop && mTempTop + dy > -mMaxTop && mTempTop + dy <= 0) {
                // Example: with mMaxTop 116, a move from -100 by dy -20 would reach -120, so the
                // offset stays at -100 while the height still changes.
                mTempTop += dy.toFloat()
                invalidate()
            }
            dy
        } else {
            0
        }
    }

    fun onDragStart() {
        // Month data must be loaded first, because mMaxTop and the later base date both depend on
        // the month and on mFixedWeekIndex.
        prepareDataForSwitchType()
        if (mViewType == 2) {
            val maxHeight = mMaxHeight
            // In week mode mRowHeight is one default row, so the month row height is derived
            // instead. For example, 350 px over 5 weeks gives 70 px, and week 3 gives an mMaxTop
            // of 140.
            val itemHeight = maxHeight.toFloat() / mMonthItemData.weekNums
            mMaxTop = (mFixedWeekIndex - 1) * itemHeight
        } else {
            mMaxTop = (mFixedWeekIndex - 1) * mRowHeight
        }
        // Switching from week type sets mTempTop to -mMaxTop and requests layout, so the month
        // first appears scrolled with the fixed week at the top.
        switchViewType(3)
    }

    /**
     * Resets the scroll and restores wrap-content height. A date is returned only if a drag was in
     * progress, and mViewType is left at its current value.
     */
    fun onDragEnd(viewType: Int): Date? {
        mTempTop = 0f
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        setLayoutParams(layoutParams)
        if (mIsDragging) {
            mIsDragging = false
            return prepareBaseDateForSwitchType(viewType)
        }
        return null
    }

    private fun prepareDataForSwitchType() {

        // Coming from week view, the month that contains the week's base day is fetched from
        // mData, and its settings become the current ones.
        if (mViewType == 2) {
            mMonthItemData = mData.getMonthItemOfDate(mWeekItemData.baseDayOfMonth)
            mUserSettingData = mMonthItemData.userSettingData
        }
        // Recomputed for every type so that later cell and tap arithmetic starts at the month's
        // first day.
        mFirstDayInt = CalendarUtils.formatDateToInt(mMonthItemData.firstDayDate)
        if (mViewType == 2) {
            val baseCalendar = mWeekItemData.baseDayOfMonth
            mFixedWeekIndex = CalendarUtils.getWeekCountOfMonth(baseCalendar)
        }

    }

    /**
     * For a switch to week view, the base date is the first day of the month moved forward
     * (mFixedWeekIndex - 1) weeks, so week 3 moves it 2 weeks. Any other target uses the month's
     * first day.
     */
    private fun prepareBaseDateForSwitchType(viewType: Int): Date {
        if (viewType == 2) {
            if (mFixedWeekIndex == 1) {
                return mMonthItemData.firstDayDate
            } else {
                return CalendarUtils.afterWeekNum(mMonthItemData.firstDayDate, mFixedWeekIndex - 1)
            }
        } else {
            return mMonthItemData.firstDayDate
        }
    }

    /**
     * Same result as a completed drag, but without a drag. It still overwrites mMonthItemData,
     * mFirstDayInt and, from week type, mFixedWeekIndex.
     */
    fun getShowDateForSwitchViewType(viewType: Int): Date {
        prepareDataForSwitchType()
        return prepareBaseDateForSwitchType(viewType)
    }

    private fun switchViewType(viewType: Int) {
        // Only a switch away from type 2 starts the grid scrolled and triggers a new measure.
        val oldType = mViewType
        mViewType = viewType
        if (oldType == 2) {
            mTempTop = -mMaxTop
            requestLayout()
        } else {
            mTempTop = 0f
        }
    }

    /**
     * 绘制整个月的天数
     */
    private fun drawMonthDays(canvas: Canvas) {
        // The translate below is undone by the restore at the end, so the cell coordinates start
        // at 0 under the title.
        var y = mTempTop
        var x = 0f
        canvas.save()
        if (showMothYearString) {
            canvas.translate(0f, (mMonthTitleBarHeight + mLineHight).toFloat())
        }
        // Vertically centres the number band plus mark band in a row. For example, a 70 px row
        // with a 40 px number and 16 px mark gives 7 px of padding.
        val panding = (mRowHeight - (mMarkRowHeight + mDayTextRowHeight)) / 2
        mDayBgPaint.color = mDayBgColor
        mLastWeekDay = 0
        if (mAlignmentMonthDays) {
            // Each entry holds the date int at index 0 and the day number at index 1. These cells
            // are always drawn in the disabled colour and are only checked for range state.
            if (mMonthItemData.mPreMonthDays.size > 0) {
                var i = 0
                for (item in mMonthItemData.mPreMonthDays) {
                    mDayRect.set(x, y, x + mEachDayWidth, y + mRowHeight)
                    mDayTextRect.set(x, y + panding, x + mEachDayWidth, y + panding
                            + mDayTextRowHeight)
                    mDayTextPaint.color = mTextDisableColor
                    canvas.drawRect(mDayRect, mDayBgPaint)
                    val thisDateInt = item[0]
                    val thisDayInt = item[1]
                    mDayState = 0x00
                    //判断状态
                    judgeDayStateForPerNextMonthDay(thisDateInt, mMonthItemData.userSettingData)
                    // Here i counts the borrowed cells, so i == 0 is the first column and an
                    // in-range day there gets a left cap.
                    if ((mDayState and DAY_STATE_RANGE_START == DAY_STATE_RANGE_START && mDayState and DAY_STATE_RANGE_END != DAY_STATE_RANGE_END
                            || mDayState and DAY_STATE_RANGE_SELECT == DAY_STATE_RANGE_SELECT && i == 0)
                            && mMonthItemData.userSettingData.endDateForRange != null) {
                        drawLeftSelectBg(canvas)
                    } else if (mDayState and DAY_STATE_RANGE_SELECT == DAY_STATE_RANGE_SELECT) {
                        drawCenterSelectBg(canvas)
                    } else if (mDayState and DAY_STATE_RANGE_END == DAY_STATE_RANGE_END && mDayState and DAY_STATE_RANGE_START != DAY_STATE_RANGE_START) {
                        drawRightSelectBg(canvas)
                    } else if (mDayState and DAY_STATE_RANGE_END == DAY_STATE_RANGE_END && mDayState and DAY_STATE_RANGE_START == DAY_STATE_RANGE_START) {
                        // When start and end are the same day, a range-coloured circle is drawn
                        // instead of a band.
                        mDayCircleBgPaint.color = mRangebgColor
                        canvas.drawCircle(mDayTextRect.centerX(), mDayTextRect.centerY(), mHighLightCircleRadius, mDayCircleBgPaint)
                        mDayCircleBgPaint.color = mHighlightColor
                    }
                    i++
                    canvas.drawText((thisDayInt).toString(),
                            mDayTextRect.centerX(),
                            Utils.getTextBaseY(mDayTextRect.centerY(), mDayTextPaint),
                            mDayTextPaint)
                    // Measured after the number is drawn but before drawPoints, which needs the
                    // height.
                    mDayTextPaint.getTextBounds((thisDayInt).toString(), 0, (thisDayInt).toString().length, mTempRect)
                    drawPoints(thisDateInt, canvas, mDayTextRect.bottom, mMonthItemData.userSettingData)
                    x += mEachDayWidth
                }
            }
        } else {
            // Only the x offset of the first day is computed, (firstWeekday - 1) columns; the
            // blank cells show the view background.
            x = drawHeadSpaceRect(canvas, y, mEachDayWidth)
        }


        var i = 1
        while (i <= mMonthItemData.dayNum) {
            // Example: with firstWeekday 3, day 5 gives (3 + 5 - 1) % 7 = 0, so day 5 sits in the
            // last column and day 6 starts a new row.
            mLastWeekDay = (mMonthItemData.firstWeekday + i - 1) % 7

            mDayRect.set(x, y, x + mEachDayWidth, y + mRowHeight)
            mDayTextRect.set(x, y + panding, x + mEachDayWidth, y + panding
                    + mDayTextRowHeight)
            mDayTextPaint.color = mTextNormalColor
            mDayBgPaint.color = mDayBgColor
            // Reset because judgeDayState switches this paint to the light highlight colour for
            // in-range days.
            mLinePaint.color = mDividerLineColor

            mDayState = 0x00

            // Values 1 and 0 are the first and last columns.
            if (mLastWeekDay == 1 || mLastWeekDay == 0) {
                mDayTextPaint.color = mHighlightColor
            }

            // Day offsets are added straight onto the first day's int.
            val thisDateInt = mFirstDayInt + (i - 1)
            //判断状态
            judgeDayState(thisDateInt, mMonthItemData.userSettingData)
            mDayTextPaint.getTextBounds(i.toString(), 0,
                    i.toString().length, mTempRect)
            mDayBgPaint.color = mDayBgColor
            // The cell is painted before its band. For the band choice, a start in the last column
            // or an end in the first column gets no band, only its circle.
            canvas.drawRect(mDayRect, mDayBgPaint)

            //选择区域的背景
            if ((mDayState and DAY_STATE_RANGE_START == DAY_STATE_RANGE_START
                    && mLastWeekDay != 0 && mDayState and DAY_STATE_RANGE_END != DAY_STATE_RANGE_END || mDayState and DAY_STATE_RANGE_SELECT == DAY_STATE_RANGE_SELECT && mLastWeekDay == 1)
                    && mMonthItemData.userSettingData.endDateForRange != null) {
                drawLeftSelectBg(canvas)
            } else if (mDayState and DAY_STATE_RANGE_END == DAY_STATE_RANGE_END && mDayState and DAY_STATE_RANGE_START != DAY_STATE_RANGE_START
                    && mLastWeekDay != 1 || mDayState and DAY_STATE_RANGE_SELECT == DAY_STATE_RANGE_SELECT && mLastWeekDay == 0) {
                // In compact mode, day 1 has no cell to its left, so a range that ends on day 1 or
                // passes through it gets a circle rather than a right-capped band.
                if (i == 1 && !mAlignmentMonthDays) {
                    mDayCircleBgPaint.color = mRangebgColor
                    canvas.drawCircle(mDayTextRect.centerX(), mDayTextRect.centerY(), mHighLightCircleRadius, mDayCircleBgPaint)
                    mDayCircleBgPaint.color = mHighlightColor
                } else {
                    drawRightSelectBg(canvas)
                }
            } else if (mDayState and DAY_STATE_RANGE_SELECT == DAY_STATE_RANGE_SELECT) {
                // In compact mode, the month's first and last days are capped so the band does not
                // run into blank cells.
                if (i == mMonthItemData.dayNum && !mAlignmentMonthDays) {
                    drawRightSelectBg(canvas)
                } else if (i == 1 && !mAlignmentMonthDays) {
                    drawLeftSelectBg(canvas)
                } else {
                    drawCenterSelectBg(canvas)
                }
            }

            //画日历圆点高亮背景
            drawHighlightBg(canvas, mMonthItemData.userSettingData)

            //画中心文本
            canvas.drawText(i.toString(), mDayTextRect.centerX(), Utils.getTextBaseY(mDayTextRect.centerY(), mDayTextPaint), mDayTextPaint)
            // Vertical centre of the mark band under the number.
            val makeRectY = mDayTextRect.bottom + mMarkRowHeight / 2
            //画下面的点或者是标识
            val pointDrawed = drawPoints(thisDateInt, canvas, mDayTextRect.bottom, mMonthItemData.userSettingData)
            if (!pointDrawed) {
                drawMark(makeRectY, canvas)
            }
            // After the last column, x returns to the start of the row and y moves down one row
            // plus one divider.
            if (mLastWeekDay == 0) {
                x = 0f
                y += mRowHeight + mLineHight
            } else {
                x += mEachDayWidth
            }
            i++
        }

        //对齐模式下补画下个月月初的日期
        if (mAlignmentMonthDays) {

            // These continue from the current x with no row wrap, filling the rest of the last
            // row. If the month ended in the last column, they start on a new row.
            if (mMonthItemData.mNextMonthDays.size > 0) {
                var i = 0
                for (item in mMonthItemData.mNextMonthDays) {
                    mDayRect.set(x, y, x + mEachDayWidth, y + mRowHeight)
                    mDayTextRect.set(x, y + panding, x + mEachDayWidth, y + panding
                            + mDayTextRowHeight)
                    mDayTextPaint.color = mTextDisableColor
                    mDayBgPaint.color = mDayBgColor
                    canvas.drawRect(mDayRect, mDayBgPaint)

                    mDayState = 0x00
                    //判断状态
                    val item0 = item[0]
                    judgeDayStateForPerNextMonthDay(item0, mMonthItemData.userSettingData)

                    if (mDayState and DAY_STATE_RANGE_START == DAY_STATE_RANGE_START && mDayState and DAY_STATE_RANGE_END != DAY_STATE_RANGE_END
                            && mMonthItemData.userSettingData.endDateForRange != null) {
                        drawLeftSelectBg(canvas)
                    } else if (mDayState and DAY_STATE_RANGE_END == DAY_STATE_RANGE_END && mDayState and DAY_STATE_RANGE_START != DAY_STATE_RANGE_START) {
                        drawRightSelectBg(canvas)
                    } else if (mDayState and DAY_STATE_RANGE_SELECT == DAY_STATE_RANGE_SELECT) {
                        // The last borrowed cell closes the band with a right cap.
                        if (i == mMonthItemData.mNextMonthDays.size - 1) {
                            drawRightSelectBg(canvas) //最后一天，应该绘制右边的
                        } else {
                            drawCenterSelectBg(canvas)
                        }
                    } else if (mDayState and DAY_STATE_RANGE_END == DAY_STATE_RANGE_END && mDayState and DAY_STATE_RANGE_START == DAY_STATE_RANGE_START) {
                        mDayCircleBgPaint.color = mRangebgColor
                        canvas.drawCircle(mDayTextRect.centerX(), mDayTextRect.centerY(), mHighLightCircleRadius, mDayCircleBgPaint)
                        mDayCircleBgPaint.color = mHighlightColor
                    }
                    i++

                    //画中心文本
                    canvas.drawText(item[1].toString(), mDayTextRect.centerX(), Utils.getTextBaseY(mDayTextRect.centerY(), mDayTextPaint), mDayTextPaint)
                    mDayTextPaint.getTextBounds(item[1].toString(), 0, item[1].toString().length, mTempRect)
                    //画下面的点
                    drawPoints(item[0], canvas, mDayTextRect.bottom, mMonthItemData.userSettingData)

                    x += mEachDayWidth
                }

            }
        }

        canvas.restore()
    }


    /**
     * 判断上月末、下月初补充日期的区间选择状态
     */
    private fun judgeDayStateForPerNextMonthDay(thisDateInt: Int, userSettingData: UserSettingData) {
        // Only range bits are set here, because today, disabled and single states do not apply to
        // borrowed days. A start match assigns instead of ORing, and the caller clears mDayState
        // beforehand.
        if (userSettingData.pickMode != 1) {//多天
            if (userSettingData.startDateForRange != null) {
                if (userSettingData.startDateIntForRange == thisDateInt) {
                    mDayState = DAY_STATE_RANGE_START
                }
                if (userSettingData.endDateForRange != null) {
                    if (userSettingData.endDateIntForRange == thisDateInt) {
                        mDayState = mDayState or DAY_STATE_RANGE_END
                    } else if (userSettingData.startDateIntForRange < thisDateInt && userSettingData.endDateIntForRange > thisDateInt) {
                        //日期选择区间的设置
                        mDayState = mDayState or DAY_STATE_RANGE_SELECT
                    }
                }
            }

        }
    }

    /**
     * ORs state bits into mDayState, sets the number colour, and records the special day used by
     * onDraw. Each caller must clear mDayState before the call.
     */
    private fun judgeDayState(thisDateInt: Int, userSettingData: UserSettingData) {
        if (thisDateInt == mTodayInt) {
            mDayState = mDayState or DAY_STATE_TODAY
            // Today is recorded only when nothing else has been recorded yet in this pass; later
            // selections overwrite it.
            if (mSpecialDayState == 0) {
                mSpecialDayState = DAY_STATE_TODAY
                mSpecialDayInt = thisDateInt
            }
            mDayTextPaint.color = mDayTextSelectedColor
        }

        // Dates outside the selectable range are flagged, and their colour is forced to the
        // disabled colour at the end.
        if (thisDateInt > userSettingData.selectableEndDateInt || thisDateInt < userSettingData.selectableStartDateInt) {
            mDayState = mDayState or DAY_STATE_DISABLE
        }
        // A pickMode of 1 means single selection; any other value means range selection, which
        // falls back to singleDate when no range start exists.
        if (userSettingData.pickMode == 1) {
            if (userSettingData.singleDate != null && userSettingData.singleDateInt == thisDateInt) {
                mDayTextPaint.color = mDayTextSelectedColor
                mDayState = mDayState or DAY_STATE_SINGLE_SELECT
                mSpecialDayState = DAY_STATE_SINGLE_SELECT
                mSpecialDayInt = thisDateInt
            }
        } else {
            if (userSettingData.startDateForRange != null) {
                if (userSettingData.startDateIntForRange == thisDateInt) {
                    mDayTextPaint.color = mDayTextSelectedColor
                    // This plain assignment clears any TODAY or DISABLE bits set above, so a start
                    // that is also today shows the start mark, not the today mark.
                    mDayState = DAY_STATE_RANGE_START
                    mSpecialDayState = DAY_STATE_RANGE_START
                    mSpecialDayInt = thisDateInt
                }

                if (userSettingData.endDateForRange != null) {
                    if (userSettingData.endDateIntForRange == thisDateInt) {
                        mDayTextPaint.color = mDayTextSelectedColor
                        mDayState = mDayState or DAY_STATE_RANGE_END
                        // An earlier start recorded in the same pass takes precedence over the
                        // end.
                        if (mSpecialDayState != DAY_STATE_RANGE_START) {
                            mSpecialDayState = DAY_STATE_RANGE_END
                            mSpecialDayInt = thisDateInt
                        }
                    } else if (userSettingData.startDateIntForRange < thisDateInt && userSettingData.endDateIntForRange > thisDateInt) {
                        //日期选择区间的设置
                        mDayState = mDayState or DAY_STATE_RANGE_SELECT
                        // In-range days keep the normal text colour. drawWeekDays draws its
                        // divider with the light colour set here, and drawMonthDays resets it at
                        // the next cell.
                        mDayTextPaint.color = mTextNormalColor
                        mLinePaint.color = mHighlightLightColor
                    }
                }
            }

            if (userSettingData.startDateForRange == null && null != userSettingData.singleDate) {
                if (userSettingData.singleDateInt == thisDateInt) {
                    mDayTextPaint.color = mDayTextSelectedColor
                    mDayState = mDayState or DAY_STATE_SINGLE_SELECT
                    mSpecialDayState = DAY_STATE_SINGLE_SELECT
                    mSpecialDayInt = thisDateInt
                }
            }
        }

        // Checked last so that the disabled colour overrides every colour chosen above.
        if ((DAY_STATE_DISABLE and mDayState) == DAY_STATE_DISABLE) {
            mDayTextPaint.color = mTextDisableColor
        }
    }

    private fun drawLeftSelectBg(canvas: Canvas) {
        // The band starts at the left edge of the selection circle, centre minus radius, and
        // reaches 5 px past the cell so adjacent bands overlap without a seam.
        mDayTextRect.round(mTempDrawableBounds)
        mTempDrawableBounds.left = mTempDrawableBounds.centerX() - mHighLightCircleRadius.toInt()
        mTempDrawableBounds.right += 5
        // GradientDrawable radii run in pairs: top-left, top-right, bottom-right, bottom-left.
        // Only the left corners are rounded here.
        mSelectedBg.setCornerRadii(floatArrayOf(mRangeBgCorner, mRangeBgCorner, 0f, 0f, 0f, 0f,
                mRangeBgCorner, mRangeBgCorner))
        mSelectedBg.bounds = mTempDrawableBounds
        mSelectedBg.draw(canvas)
    }

    private fun drawCenterSelectBg(canvas: Canvas) {
        // Widened by 5 px on both sides so it joins its neighbours, with square corners.
        mDayTextRect.round(mTempDrawableBounds)
        mTempDrawableBounds.right += 5
        mTempDrawableBounds.left -= 5
        mSelectedBg.setCornerRadii(floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f))
        mSelectedBg.bounds = mTempDrawableBounds
        mSelectedBg.draw(canvas)
    }

    private fun drawRightSelectBg(canvas: Canvas) {
        mDayTextRect.round(mTempDrawableBounds)
        // This mirrors the left band: it ends at the right edge of the circle, starts 5 px before
        // the cell, and rounds only the right corners.
        mTempDrawableBounds.right = mTempDrawableBounds.centerX() + mHighLightCircleRadius.toInt()
        mTempDrawableBounds.left -= 5
        mSelectedBg.setCornerRadii(floatArrayOf(0f, 0f, mRangeBgCorner, mRangeBgCorner, mRangeBgCorner,
                mRangeBgCorner, 0f, 0f))
        mSelectedBg.bounds = mTempDrawableBounds
        mSelectedBg.draw(canvas)
    }

    private fun drawRoundSelectBg(canvas: Canvas) {
        // Box exactly the width of the circle, with all four corners rounded.
        mDayTextRect.round(mTempDrawableBounds)
        mTempDrawableBounds.right = mTempDrawableBounds.centerX() + mHighLightCircleRadius.toInt()
        mTempDrawableBounds.left = mTempDrawableBounds.centerX() - mHighLightCircleRadius.toInt()
        mSelectedBg.setCornerRadii(floatArrayOf(mRangeBgCorner, mRangeBgCorner, mRangeBgCorner, mRangeBgCorner, mRangeBgCorner, mRangeBgCorner, mRangeBgCorner, mRangeBgCorner))
        mSelectedBg.bounds = mTempDrawableBounds
        mSelectedBg.draw(canvas)
    }

    /**
     * 绘制高亮背景
     */

    private fun drawHighlightBg(canvas: Canvas, userSettingData: UserSettingData) {
        // Range start, range end and single selection get a filled highlight circle.
        if (mDayState and DAY_STATE_RANGE_START == DAY_STATE_RANGE_START
                || mDayState and DAY_STATE_RANGE_END == DAY_STATE_RANGE_END
                || mDayState and DAY_STATE_SINGLE_SELECT == DAY_STATE_SINGLE_SELECT) {
            canvas.drawCircle(mDayTextRect.centerX(), mDayTextRect.centerY(), mHighLightCircleRadius, mDayCircleBgPaint)
        } else if (mDayState and DAY_STATE_TODAY == DAY_STATE_TODAY) {
            // When a selection exists, today is shown only as a ring whose radius is reduced by
            // the stroke width, with normal text. With no selection, it gets the filled circle.
            if (userSettingData.startDateForRange != null || userSettingData.singleDate != null) {
                val tempRectF = RectF(mDayTextRect.centerX() - mHighLightCircleRadius, mDayTextRect.centerY() - mHighLightCircleRadius, mDayTextRect.centerX() + mHighLightCircleRadius, mDayTextRect.centerY() + mHighLightCircleRadius)

                canvas.drawCircle(mDayTextRect.centerX(), mDayTextRect.centerY(), mHighLightCircleRadius - mArcStrokeWidth, mDayArcBgPaint)
                mDayTextPaint.color = mTextNormalColor

            } else {
                canvas.drawCircle(mDayTextRect.centerX(), mDayTextRect.centerY(), mHighLightCircleRadius, mDayCircleBgPaint)

            }
        }
    }


    private fun drawPoints(thisDateInt: Int, canvas: Canvas, y: Float, userSettingData: UserSettingData): Boolean {

        var mMarkColorList: List<Int>? = null
        if (userSettingData.markColorDatesMap != null) {//可设置不同颜色
            // A per-date colour map is used when present; otherwise the single-colour map is
            // queried.
            mMarkColorList = CalendarUtils.getMarkPointColorsNew(userSettingData.markColorDatesMap!!, thisDateInt)
        } else {//只能设置同一种颜色
            mMarkColorList = CalendarUtils.getMarkPointColors(userSettingData.markDatesColorMap, thisDateInt)
        }

        if (null != mMarkColorList && !mMarkColorList.isEmpty()) {
            // Dots sit half the measured text height below the number band, so mTempRect must
            // already hold this cell's text bounds.
            val pointDrawBy = y + mTempRect.height() / 2
            drawMarkPoints(mMarkColorList, pointDrawBy, canvas)
            return true
        }
        return false
    }

    /**
     * 绘制marked点，根据不同颜色的情况
     * @param markPointColors 对应的颜色值
     * @param makeRectY	绘制对应的点的Y轴坐标
     * @param canvas
     */
    private fun drawMarkPoints(markPointColors: List<Int>, makeRectY: Float, canvas: Canvas) {
        // The dots are centred on the cell. Example with radius 3 and gap 10: two dots start at cx
        // - 8, giving cx ± 8, and three dots start at cx - 16, giving cx - 16, cx and cx + 16.
        if (markPointColors.isEmpty())
            return

        // If the width allows no dots, count is 0 or less and the loop below draws nothing.
        val count = Math.min(markPointColors.size, mCanDrawMaxPointCount)
        var middleIndex = count / 2
        var startX: Float = 0f

        if (count % 2 == 0) {
            startX = mDayRect.centerX() - (mPointGap / 2 + mMarkPointRadius + (middleIndex - 1) * (mPointGap + 2 * mMarkPointRadius))
        } else {
            startX = mDayRect.centerX() - (mPointGap + 2 * mMarkPointRadius) * middleIndex
        }

        var tempX = startX

        for (i in 0 .. count-1) {
            setMarkPointPaint(markPointColors.get(i));
            canvas.drawCircle(tempX, makeRectY, mMarkPointRadius, mPointPaint);
            tempX = tempX + 2 * mMarkPointRadius + mPointGap;
        }
    }

    private fun setMarkPointPaint(color: Int?) {
        // A null entry in the colour list falls back to the highlight colour.
        if (null != color) {
            mPointPaint.color = color;
        } else {
            mPointPaint.color = mHighlightColor;
        }
    }

    private fun drawMark(makeRectY: Float, canvas: Canvas) {
        // Order of precedence: start and end on the same day, then start, then end, then today.
        // Other days get no text mark.
        if (mDayState and DAY_STATE_RANGE_START == DAY_STATE_RANGE_START && mDayState and DAY_STATE_RANGE_END == DAY_STATE_RANGE_END) {
            setStartDateMarkPaint()
            canvas.drawText(mStartEndMarkStr, mDayRect.centerX(), Utils.getTextBaseY(makeRectY, mDayMarkTextPaint), mDayMarkTextPaint)
        } else if (mDayState and DAY_STATE_RANGE_START == DAY_STATE_RANGE_START) {
            setStartDateMarkPaint()
            canvas.drawText(mStartMarkStr, mDayRect.centerX(), Utils.getTextBaseY(makeRectY, mDayMarkTextPaint), mDayMarkTextPaint)
        } else if (mDayState and DAY_STATE_RANGE_END == DAY_STATE_RANGE_END) {
            setStartDateMarkPaint()
            canvas.drawText(mEndMarkStr, mDayRect.centerX(), Utils.getTextBaseY((makeRectY), mDayMarkTextPaint), mDayMarkTextPaint)
        } else if (mDayState and DAY_STATE_TODAY == DAY_STATE_TODAY) {
            setTodayMarkPaint()
            canvas.drawText(mTodayMarkStr, mDayRect.centerX(), Utils.getTextBaseY((makeRectY), mDayMarkTextPaint), mDayMarkTextPaint)
        }
    }

    /**
     * Shared scratch bounds for the range background helpers.
     */
    var mTempDrawableBounds = Rect()
    /**
     * Corner radius in pixels (30 dp) for the rounded ends of range bands.
     */
    var mRangeBgCorner: Float = SystemUtil.dp2px(30f).toFloat()
    /**
     * Set in initStyle to 1 dp; it is both the ring stroke width and the inset of the ring radius.
     */
    var mArcStrokeWidth: Float = 0f

    /**
     * 计算月初前面空白区域的宽度
     */
    private fun drawHeadSpaceRect(canvas: Canvas, dy: Float, width: Float): Float {
        // Both the canvas and dy are unused. Example: a firstWeekday of 4 with 100 px cells
        // returns 300.
        val fistDayOfWeek = mMonthItemData.firstWeekday
        val space = (fistDayOfWeek - 1) * width
        return space
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches are refused while a drag is active. Otherwise every event is consumed so that
        // the view also receives ACTION_UP, which is the only action that selects a day.
        if (mIsDragging) {
            return false
        }

        if (event.action == MotionEvent.ACTION_UP) {
            val date = getDayFromLocation(event.x, event.y)
            if (date != null) {
                onDayClick(date)
            }
        }
        return true
    }

    private fun onDayClick(date: Date) {
        mOnClickDateListener?.onClickDate(date)
    }

    /**
     * 根据在日历中的位置坐标返回所在的天
     */
    private fun getDayFromLocation(x: Float, y: Float): Date? {
        // Taps on the title bar or its divider map to no day.
        if (y < mMonthTitleBarHeight + mLineHight) {
            return null
        }

        // Example: with a 54 px title, 2 px line and 70 px rows, y = 200 gives (200 - 56) / 72 =
        // row 2, and x = 350 in a 700 px view gives column 3.
        val row = ((y - (mMonthTitleBarHeight + mLineHight)) / (mRowHeight + mLineHight)).toInt()
        val col = (7 * x / mWidth).toInt()
        //按周显示
        if (mViewType == 2) {
            // Week view has a single row, so any lower row returns null.
            if (row == 0) {
                return getSelectDateForWeekType(col)
            }
            return null
        }

        // Leading blank or borrowed cells in the first row, and cells after the month's last day
        // in its final row, are not selectable. An mLastWeekDay of 0 means that final row is full.
        if (row == 0 && col + 1 < mMonthItemData.firstWeekday) {
            return null
        } else if (row == mMonthItemData.weekNums - 1 && mLastWeekDay > 0 && col + 1 > mLastWeekDay) {
            // 在最后一周，点击了最后一周的其它天，就取消掉
            return null
        }
        var selectDayDiff: Int
        if (row == 0) {
            selectDayDiff = col + 1 - mMonthItemData.firstWeekday
        } else {
            // The first row holds 8 - firstWeekday days. Example with firstWeekday 3: row 1,
            // column 0 gives 0 + 4 + 1 = 5, which is day 6.
            selectDayDiff = (row - 1) * 7 + (7 - mMonthItemData.firstWeekday) + col + 1
        }
        val thisDateInt = mFirstDayInt + selectDayDiff
        // Taps on dates outside the selectable window return null, so the listener is not called.
        if (thisDateInt > mUserSettingData.selectableEndDateInt || thisDateInt < mUserSettingData.selectableStartDateInt) {
            //不在可以选择的时间范围内
            return null
        }
        return DatetimeUtil.nextDay(mMonthItemData.firstDayDate, selectDayDiff)
    }

    private fun getSelectDateForWeekType(col: Int): Date? {
        // The column is the day offset from the week's first day, so column 4 is four days later.
        val selectDayDiff = col
        val thisDateInt = mFirstDayInt + selectDayDiff
        if (thisDateInt > mUserSettingData.selectableEndDateInt || thisDateInt < mUserSettingData.selectableStartDateInt) {
            //不在可以选择的时间范围内
            return null
        }
        return DatetimeUtil.nextDay(mWeekItemData.firstWeekday, selectDayDiff)
    }


    /**
     * 返回日历每天的高度
     */
    fun getRowHeight(): Int {
        // Fractional rows round down; for example, 58.33 becomes 58.
        return Math.floor(mRowHeight.toDouble()).toInt()
    }


    fun setOnClickDateListener(onClickDateListener: OnClickDateListener?) {
        this.mOnClickDateListener = onClickDateListener
    }

    companion object {
        /**
         * Bit flags combined with or and tested with and. DAY_STATE_INIT clears every bit, and a
         * one-day range carries 8 | 16 = 24.
         */
        const val DAY_STATE_INIT = 0
        const val DAY_STATE_TODAY = 1 shl 0//0x1
        const val DAY_STATE_DISABLE = 1 shl 1//0x2
        const val DAY_STATE_SINGLE_SELECT = 1 shl 2//4
        const val DAY_STATE_RANGE_START = 1 shl 3  // 区间选择起点 8
        const val DAY_STATE_RANGE_END = 1 shl 4 //区间选择终点  16
        const val DAY_STATE_RANGE_SELECT = 1 shl 5//区间选择中间阶段
    }
}
