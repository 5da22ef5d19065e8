package com.brimeren.dijitalayna.fragments

import android.content.Context
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.models.Devamsizlik
import com.brimeren.dijitalayna.models.TakvimEtkinlik
import com.prolificinteractive.materialcalendarview.CalendarDay
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

/** Once the user confirms, deletes the event and reloads the month. */
fun deleteConfirmListener(etkinlik: TakvimEtkinlik, context: Context, fragment: CalendarFragment): ((Boolean) -> Unit)? = { confirmed ->
    if (confirmed) ApiRequests.etkinlikSil(etkinlik.id!!, context) { deleted -> if (deleted) fragment.getEvents() }
}

/** True for an absence on the given day. */
fun devamsizlikPredicate(fragment: CalendarFragment, day: CalendarDay): (Devamsizlik) -> Boolean = {
    LocalDateTime.parse(it.tarih, DateTimeFormatter.ofPattern(fragment.RECEIVEDDATEFORMATDEVAMSIZLIK)).toLocalDate() == day.date
}

/** True for an event that runs over the given day, both ends included. */
fun etkinlikPredicate(fragment: CalendarFragment, day: CalendarDay): (TakvimEtkinlik) -> Boolean = {
    val format = DateTimeFormatter.ofPattern(fragment.RECEIVEDDATEFORMAT)
    !day.date.isBefore(LocalDate.parse(it.basTarih, format)) && !day.date.isAfter(LocalDate.parse(it.bitTarih, format))
}
