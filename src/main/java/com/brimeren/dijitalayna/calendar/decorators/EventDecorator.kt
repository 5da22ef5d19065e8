/*
 * Enlarges and dots each day found in a fixed set: shouldDecorate checks whether the day is in the
 * set, and decorate applies both spans to every matching day.
 */
package com.brimeren.dijitalayna.calendar.decorators

import android.text.style.RelativeSizeSpan

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.spans.DotSpan

import java.util.HashSet

class EventDecorator(
    val color: Int,
    val dates: HashSet<CalendarDay>,
    var size: Float = 1.4f
) : DayViewDecorator {

    override fun shouldDecorate(day: CalendarDay): Boolean {
        return dates.contains(day)
    }

    /**
     * With the default size of 1.4 the day label is drawn 40 percent larger, and DotSpan draws a
     * dot of radius 10 in the given color below it.
     */
    override fun decorate(view: DayViewFacade) {
        view.addSpan(RelativeSizeSpan(size))

        view.addSpan(DotSpan(10F, color))
    }
}
