/*
 * Reads Sinif rows under "LISTE" through ApiRequests.getObjectList in the same way as
 * OgretmenSinifGetirCallback, and passes the mapped array to the listener once per reply.
 */
package com.brimeren.dijitalayna.api

import android.content.Context
import com.google.gson.JsonObject
import com.brimeren.dijitalayna.models.Sinif

internal class OgretmenSiniflariGetirCallback(
    private val context: Context?,
    private val errMsg: String,
    private val responseListener: (Array<Sinif>?) -> Unit
) : (JsonObject?) -> Unit {
    override fun invoke(jsonObject: JsonObject?) {
        // Context and errMsg come from the constructor and are handed on as they are.
        val ret = ApiRequests.getObjectList(jsonObject, "LISTE", Array<Sinif>::class.java, context, errMsg)

        // A -1 result gives an empty class array. Any other non-array result reaches the listener
        // as null.
        if (ret == -1)
            responseListener(emptyArray())
        else
            responseListener(ret as? Array<Sinif>)
    }
}
