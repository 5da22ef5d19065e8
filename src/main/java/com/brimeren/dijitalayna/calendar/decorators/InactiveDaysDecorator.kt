/*
 * Tints and disables every day that is absent from an allowed-days list, so only listed days stay
 * selectable. setDate swaps that list for later decorator passes.
 */
package com.brimeren.dijitalayna.calendar.decorators

import android.text.style.ForegroundColorSpan

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

import java.util.Calendar
import java.util.Locale

class InactiveDaysDecorator(
    private var date: MutableList<CalendarDay>?,
    private val color: Int
) : DayViewDecorator {

    private val calendar = Calendar.getInstance(Locale.getDefault())

    override fun shouldDecorate(day: CalendarDay): Boolean {

        // Inverted membership: a listed day returns false and any other day returns true. A null
        // list returns false, which leaves every day enabled.
        return date?.contains(day)?.not() ?: false
    }

    override fun decorate(view: DayViewFacade) {
        view.addSpan(ForegroundColorSpan(color))

        view.setDaysDisabled(true)
    }

    /**
     * The new list only takes effect when the calendar runs its decorators again.
     */
    fun setDate(date: MutableList<CalendarDay>?) {
        this.date = date
    }
}
