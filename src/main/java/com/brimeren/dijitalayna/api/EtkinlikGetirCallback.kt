/*
 * Splits the response's "LISTE" object into calendar events and absences by parsing "ETKINLIKLER"
 * and "DEVAMSIZLIKLAR" separately with ApiRequests.getObjectList, then calls the listener once
 * with both arrays.
 */
package com.brimeren.dijitalayna.api

import android.content.Context
import com.google.gson.JsonObject
import com.brimeren.dijitalayna.models.Devamsizlik
import com.brimeren.dijitalayna.models.TakvimEtkinlik

internal class EtkinlikGetirCallback(
    private val context: Context?,
    private val errMsg: String,
    private val responseListener: (Array<TakvimEtkinlik>?, Array<Devamsizlik>?) -> Unit
) : (JsonObject?) -> Unit {

    override fun invoke(response: JsonObject?) {
        // A null response or an absent LISTE gives a null liste, and both parsing calls still
        // receive it.
        val liste = response?.get("LISTE")?.asJsonObject
        val etkinlikler = ApiRequests.getObjectList(
            liste,
            "ETKINLIKLER",
            Array<TakvimEtkinlik>::class.java,
            context,
            errMsg
        )
        val devamsizliklar = ApiRequests.getObjectList(
            liste,
            "DEVAMSIZLIKLAR",
            Array<Devamsizlik>::class.java,
            context,
            errMsg
        )

        // Each list is resolved on its own: a -1 result becomes an empty array, and any other
        // non-matching result becomes null. For example, events -1 with valid absences gives
        // (empty, absences).
        if (etkinlikler == -1 && devamsizliklar == -1)
            responseListener(emptyArray(), emptyArray())
        else if (etkinlikler == -1)
            responseListener(
                emptyArray(),
                devamsizliklar as? Array<Devamsizlik>
            )
        else if (devamsizliklar == -1)
            responseListener(
                etkinlikler as? Array<TakvimEtkinlik>,
                emptyArray()
            )
        else
            responseListener(
                etkinlikler as? Array<TakvimEtkinlik>,
                devamsizliklar as? Array<Devamsizlik>
            )
    }
}
