/*
 * Decorates one day that has events from several categories. shouldDecorate matches only the
 * stored date, so a null date matches nothing. decorate bolds and tints the label, then passes a
 * capped color list to CustomMultipleDotSpan.
 */
package com.brimeren.dijitalayna.calendar.decorators

import android.content.Context
import android.graphics.Typeface
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

/**
 * Birden fazla kategori eventi olduğunda bunu göstermek için kullanılır.
 * İlk kategorinin rengi bold olarak gösterilir.
 *
 */
class MultipleDotDecorator(
    var context: Context, private val date: CalendarDay?,
    var colors: List<Int>
) : DayViewDecorator {

    override fun shouldDecorate(day: CalendarDay?): Boolean {
        return date != null && date == day
    }

    override fun decorate(facade: DayViewFacade?) {
        facade?.addSpan(StyleSpan(Typeface.BOLD))
        // colors must be non-empty: an empty list throws IndexOutOfBoundsException here.
        facade?.addSpan(ForegroundColorSpan(colors[0]))

        // At most three colors are passed on. Five colors keep indices 0 to 2, while two colors
        // pass through unchanged.
        val list = if (colors.size > 3) colors.subList(0, 3) else colors
        facade?.addSpan(CustomMultipleDotSpan(5F, list.toIntArray()))
    }
}
