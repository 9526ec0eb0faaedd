// Stands for the views of layout lib_activity_calendar_picker that the Kotlin Android Extensions
// plugin generated; it has no compiler plugin here, so the accessors are written out.
package kotlinx.android.synthetic.main.lib_activity_calendar_picker

import android.app.Activity
import com.dallalix.widget.R
import com.dallalix.widget.calendar.view.CalendarPickerView
import com.dallalix.widget.titlebar.ImmerseTitleBar

val Activity.titleBar: ImmerseTitleBar get() = findViewById<ImmerseTitleBar>(R.id.titleBar)
val Activity.calendarPickerView: CalendarPickerView get() = findViewById<CalendarPickerView>(R.id.calendarPickerView)
