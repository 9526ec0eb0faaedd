/*
 * Shows a calendar picker screen set up from the launching intent and hands the user's choice back
 * as an activity result. onCreate reads a CalendarPickerOptions parcel, styles the title bar from
 * its style value, applies an optional title, and passes the options to the CalendarPickerView.
 * The view's callback wraps each pick in a CalendarPickerResult, which onCalendarPicker stores
 * under EXTRA_NAME_RESULT with RESULT_OK before finishing. The back button and back key finish
 * with RESULT_CANCELED and no data.
 */
package com.dallalix.widget.calendar

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.dallalix.widget.R
import com.dallalix.widget.calendar.data.CalendarUtils
import com.dallalix.widget.calendar.data.TitleBarOptions
import com.dallalix.widget.calendar.view.CalendarPickerView
import com.dallalix.widget.common.BaseActivity
import com.dallalix.widget.titlebar.ImmerseTitleBar
import kotlinx.android.synthetic.main.lib_activity_calendar_picker.*
import java.util.Date

/**
 * description: 日历选择器Activity
 *
 */
class CalendarPickerActivity : BaseActivity() {

    /**
     * Callers use these keys to fill the launching intent and to read the returned result.
     */
    companion object {
        const val EXTRA_NAME_OPTIONS = "CalendarPicker"
        const val EXTRA_NAME_RESULT = "CalendarPickerResult"
        const val EXTRA_NAME_TITLE = "title"

        const val THEME_LIGHT = 2
        const val THEME_DARK = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lib_activity_calendar_picker)
        // The as? cast turns a missing extra, or one of another type, into null; the title bar
        // then keeps its layout style and the view receives null options.
        val options = intent.getParcelableExtra<Parcelable>(EXTRA_NAME_OPTIONS) as? CalendarPickerOptions
        options?.style?.apply {
            initTitleBar(CalendarUtils.getTitleBarStyle(this@CalendarPickerActivity, this))
        }

        val title = intent.getStringExtra(EXTRA_NAME_TITLE)
        // The title is only set when the extra is present, and titleBar must be an ImmerseTitleBar
        // for this cast to succeed.
        title?.let { (titleBar as ImmerseTitleBar).setTitle(it) }
        calendarPickerView.setCalendarPickerOptions(options)
        calendarPickerView.onCalendarPickCallback = object : CalendarPickerView.OnCalendarPickCallback {
            // A single pick fills only singlePickDate; the range fields stay null.
            override fun onSinglePick(date: Date) {
                onCalendarPicker(CalendarPickerResult(date))
            }

            // endDate may be null and is passed through unchanged, so receivers must handle a
            // range with no end.
            override fun onRangePick(startDate: Date, endDate: Date?) {
                onCalendarPicker(CalendarPickerResult(startDate = startDate, endDate = endDate))
            }
        }
    }

    private fun initTitleBar(titleBarOptions: TitleBarOptions) {
        titleBar.background = titleBarOptions.background
        titleBar.setTheme(titleBarOptions.theme)
    }

    /**
     * CalendarPickerResult is Serializable, so putExtra stores it as a Serializable extra for the
     * caller to read back.
     */
    fun onCalendarPicker(calendarPickerResult: CalendarPickerResult) {
        val intent = Intent()
        intent.putExtra(EXTRA_NAME_RESULT, calendarPickerResult)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    fun onBackClick(view: View?) {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        onBackClick(null)
    }
}
