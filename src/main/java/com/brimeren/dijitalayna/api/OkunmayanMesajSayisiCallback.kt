/*
 * Turns a JSON reply into an unread-message count: it reads the same BildirimSayisiResponseModel
 * rows under "LISTE" as the notification count and gives the listener the first row as an Int.
 */
package com.brimeren.dijitalayna.api

import android.content.Context
import com.google.gson.JsonObject
import com.brimeren.dijitalayna.models.BildirimSayisiResponseModel

internal class OkunmayanMesajSayisiCallback(
    private val context: Context?,
    private val responseListener: (Int?) -> Unit
) : (JsonObject?) -> Unit {
    override fun invoke(jsonObject: JsonObject?) {
        // No error message is handed to getObjectList for this reply.
        val ret = ApiRequests.getObjectList(jsonObject, "LISTE", Array<BildirimSayisiResponseModel>::class.java, context, null)

        // A -1 result reports zero unread messages. Otherwise the count is parsed from the string
        // form of the first element.
        if (ret == -1)
            responseListener(0)
        else
            responseListener((ret as? Array<BildirimSayisiResponseModel>)?.first()?.toString()?.toInt())
    }
}
