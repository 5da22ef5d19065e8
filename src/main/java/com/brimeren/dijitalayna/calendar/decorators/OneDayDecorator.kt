/*
 * Highlights each day in the given list with a bold label, a foreground color and a dot of radius
 * 5, all in the same color. A null list matches no day.
 */
package com.brimeren.dijitalayna.calendar.decorators

import android.content.Context
import android.graphics.Typeface
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.spans.DotSpan

class OneDayDecorator(
    var context: Context,
    private val date: MutableList<CalendarDay>?,
    var color: Int
) : DayViewDecorator {

    /**
     * Uses CalendarDay equality, so a listed day matches regardless of which CalendarDay instance
     * the calendar passes in.
     */
    override fun shouldDecorate(day: CalendarDay): Boolean {
        return (date != null && date.contains(day))
    }

    override fun decorate(view: DayViewFacade) {
        view.addSpan(StyleSpan(Typeface.BOLD))
        view.addSpan(ForegroundColorSpan(color))
        view.addSpan(DotSpan(5F, color))
    }

}
