/*
 * Tints the label of each day found in the given list with one foreground color. A null list
 * decorates no day.
 */
package com.brimeren.dijitalayna.calendar.decorators

import android.text.style.ForegroundColorSpan

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class ConflictingDaysDecorator(
    private var date: MutableList<CalendarDay>?,
    private val color: Int
) : DayViewDecorator {

    /**
     * Matching relies on CalendarDay equality, so a day listed twice is decorated the same as
     * once.
     */
    override fun shouldDecorate(day: CalendarDay): Boolean {
        return date?.contains(day) ?: false
    }

    override fun decorate(view: DayViewFacade) {
        view.addSpan(ForegroundColorSpan(color))
    }
}
