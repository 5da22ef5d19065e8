/*
 * Emphasizes days in a replaceable list with bold text, 1.4 times the normal size and one color.
 * Days outside the list, or every day when the list is null, keep their default look.
 */
package com.brimeren.dijitalayna.calendar.decorators

import android.graphics.Typeface
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class RandevuAlDecorator(private var date: MutableList<CalendarDay>?, private val color: Int) : DayViewDecorator {

    override fun shouldDecorate(day: CalendarDay): Boolean {
        return date?.contains(day) ?: false
    }

    override fun decorate(view: DayViewFacade) {
        view.addSpan(StyleSpan(Typeface.BOLD))
        view.addSpan(RelativeSizeSpan(1.4f))
        view.addSpan(ForegroundColorSpan(color))
    }

    /**
     * Only the list can be replaced; the color stays fixed from construction. The new list applies
     * once the calendar reruns its decorators.
     */
    fun setDate(date: MutableList<CalendarDay>?) {
        this.date = date
    }
}
