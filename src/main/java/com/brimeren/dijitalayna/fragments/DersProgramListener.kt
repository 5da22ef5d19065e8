/*
 * Uses the selected DersProgram's tarih and dersSaat to identify the etüt for
 * ApiRequests.ogretmenEtutSil, and reloads the placeholder fragment's day only when the server
 * reports success.
 */
package com.brimeren.dijitalayna.fragments

import android.content.Context
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.models.DersProgram

/** Cancels the chosen etüt on the server and, once it is gone, reloads the day's timetable. */
class DersProgramListener(private val context: Context, private val fragment: DersProgramFragment.PlaceholderFragment) :
    (Pair<Int, DersProgram>) -> Unit {
    override fun invoke(selected: Pair<Int, DersProgram>) {
        // A false answer leaves the shown timetable as it is.
        ApiRequests.ogretmenEtutSil(selected.second.tarih, selected.second.dersSaat, context) { deleted ->
            if (deleted) fragment.getDersProgramListWithDate(context)
        }
    }
}
