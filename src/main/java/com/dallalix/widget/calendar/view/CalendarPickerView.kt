/*
 * A vertical layout that hosts the calendar list and a confirm button and forwards picks to an
 * OnCalendarPickCallback. The list reports through the CalendarController.OnDateSelectedListener
 * methods. Single picks go straight to the callback, while range selections only enable or disable
 * the confirm button. In range modes, the result is sent when confirm is clicked, reading start
 * and end back from the list. setCalendarPickerOptions must run before any selection or confirm
 * click, because mOptions is lateinit and those handlers read it.
 */
package com.dallalix.widget.calendar.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.dallalix.widget.R
import com.dallalix.widget.calendar.CalendarPickerOptions

import java.util.Date

class CalendarPickerView : LinearLayout, CalendarController.OnDateSelectedListener {

    lateinit var mOptions: CalendarPickerOptions

    private lateinit var mContext: Context

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        this.mContext = context
        orientation = LinearLayout.VERTICAL

        LayoutInflater.from(context).inflate(R.layout.lib_calendar_picker, this)

        val rvCalendar: CalendarRecyclerView = findViewById(R.id.rv_calendar)
        rvCalendar.setOnDateSelectedListener(this)

        val confirmBut: TextView = findViewById(R.id.btnConfirm);
        confirmBut.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                onConfirmClick()
            }

        })
    }

    /**
     * .CalendarPickerOptions 配置日历主要参数(如 范围，可选择日期等)
     */
    fun setCalendarPickerOptions(options: CalendarPickerOptions?) {
        // Only mOptions gets the default; the list receives the argument as passed, possibly null.
        this.mOptions = options ?: CalendarPickerOptions()
        val customeUiOptions = findViewById<CalendarRecyclerView>(R.id.rv_calendar).setCalendarPickerOptions(options, LinearLayoutManager.VERTICAL)
        // The list returns the resolved UI colours, which are used to tint the confirm button.
        initButConfirm(customeUiOptions)
    }

    fun initButConfirm(customeUiOptions: CalendarPickerOptions.UiOptions) {

        // The enabled state uses the primary highlight colour and the disabled state the light
        // one; a null colour becomes 0, a transparent fill.
        val btnConfirmBg = StateListDrawable()
        val stat_select = ContextCompat.getDrawable(mContext, R.drawable.lib_calendar_confirm_btn_bg_n) as GradientDrawable
        stat_select.setColor(customeUiOptions.highLightPrimaryColor ?: 0)

        val stat_unselect = ContextCompat.getDrawable(mContext, R.drawable.lib_calendar_confirm_btn_bg_d) as GradientDrawable
        stat_unselect.setColor(customeUiOptions.highLightLightColor ?: 0)

        btnConfirmBg.addState(intArrayOf(android.R.attr.state_enabled), stat_select)
        btnConfirmBg.addState(intArrayOf(-android.R.attr.state_enabled), stat_unselect)

        val confirmButton: TextView = findViewById(R.id.btnConfirm)
        confirmButton.setBackground(btnConfirmBg)

        // Single mode needs no confirm, so the button is hidden. Range modes enable it only once a
        // start date exists, so a preselected range shows as confirmable.
        if (mOptions.pickMode == 1) {
            findViewById<TextView>(R.id.btnConfirm).setVisibility(View.GONE)
        } else {
            if (findViewById<CalendarRecyclerView>(R.id.rv_calendar).getStartDateForRange() == null) {
                findViewById<TextView>(R.id.btnConfirm).setEnabled(false)
            } else {
                findViewById<TextView>(R.id.btnConfirm).setEnabled(true)
            }
        }
    }

    fun onConfirmClick() {
        when (mOptions.pickMode) {
            1 -> {}
            2 -> {
                val startDate = findViewById<CalendarRecyclerView>(R.id.rv_calendar).getStartDateForRange()
                // Nothing is returned while no start date is chosen, and the end date may be null.
                // Modes 2 and 3 act the same here and differ only in when confirm is enabled.
                startDate?.let {
                    val endDate = findViewById<CalendarRecyclerView>(R.id.rv_calendar).getEndDateForRange()
                    onReturnRangeResult(it, endDate)
                }
            }
            3 -> {
                val startDate = findViewById<CalendarRecyclerView>(R.id.rv_calendar).getStartDateForRange()
                startDate?.let {
                    onReturnRangeResult(it, findViewById<CalendarRecyclerView>(R.id.rv_calendar).getEndDateForRange())
                }
            }
            else -> {}
        }

    }

    var onCalendarPickCallback: OnCalendarPickCallback? = null

    interface OnCalendarPickCallback {
        fun onSinglePick(date: Date)
        fun onRangePick(startDate: Date, endDate: Date?)
    }

    fun onReturnSingleResult(date: Date) {
        onCalendarPickCallback?.onSinglePick(date)
    }

    fun onReturnRangeResult(startDate: Date, endDate: Date?) {
        onCalendarPickCallback?.onRangePick(startDate, endDate)
    }

    override fun OnSingleSelected(startDate: Date) {
        onReturnSingleResult(startDate)
    }

    /**
     * Mode 2 needs an end before confirming, so a new start disables the button. Mode 3 accepts a
     * start alone, so the button stays enabled and confirm sends the start with whatever end the
     * list reports.
     */
    override fun OnStartDateSelected(startDate: Date) {
        if (mOptions.pickMode == 2) {
            findViewById<TextView>(R.id.btnConfirm).setEnabled(false)
        } else if (mOptions.pickMode == 3) {
            findViewById<TextView>(R.id.btnConfirm).setEnabled(true)
        }
    }

    override fun OnRangeSelected(startDate: Date, endDate: Date) {
        // A full range makes confirm valid in both range modes.
        findViewById<TextView>(R.id.btnConfirm).setEnabled(true)
    }


    fun setSelectedSingleDate(selectedDate: Date) {
        findViewById<CalendarRecyclerView>(R.id.rv_calendar).setSelectedSingleDate(selectedDate)
    }

    fun setSelectedDateRange(startDate: Date, endDate: Date?) {
        findViewById<CalendarRecyclerView>(R.id.rv_calendar).setSelectedDateRange(startDate, endDate)
    }
}
