/*
 * Reads the "LISTE" entry of a response into a Bildirim array through ApiRequests.getObjectList
 * and hands that array to the listener.
 */
package com.brimeren.dijitalayna.api

import android.content.Context
import com.google.gson.JsonObject
import com.brimeren.dijitalayna.models.Bildirim

internal class BildirimGetirCallback(
    private val context: Context?,
    private val errMsg: String,
    private val responseListener: (Array<Bildirim>?) -> Unit
) : (JsonObject?) -> Unit {

    override fun invoke(response: JsonObject?) {
        val bildirimler = ApiRequests.getObjectList(
            response,
            "LISTE",
            Array<Bildirim>::class.java,
            context,
            errMsg
        )

        // A result equal to -1 yields an empty array, and a result of any other non-matching type
        // yields null.
        if (bildirimler == -1)
            responseListener(emptyArray())
        else
            responseListener(bildirimler as? Array<Bildirim>)
    }
}
