/*
 * Adapts a JSON reply for a listener of classes: invoke hands the reply to
 * ApiRequests.getObjectList with the "LISTE" key and the Sinif array type, then calls the listener
 * once with the mapped result.
 */
package com.brimeren.dijitalayna.api

import android.content.Context
import com.google.gson.JsonObject
import com.brimeren.dijitalayna.models.Sinif

/**
 * Reads classes from "LISTE". A -1 result reaches the listener as an empty array, and other
 * non-array results arrive as null.
 */
internal class OgretmenSinifGetirCallback(
    private val context: Context?,
    private val errMsg: String,
    private val responseListener: (Array<Sinif>?) -> Unit
) : (JsonObject?) -> Unit {
    override fun invoke(jsonObject: JsonObject?) {
        // The context and error message from the constructor go straight to getObjectList, and
        // this class only maps what comes back.
        val ret = ApiRequests.getObjectList(jsonObject, "LISTE", Array<Sinif>::class.java, context, errMsg)

        if (ret == -1)
            responseListener(emptyArray())
        else
            responseListener(ret as? Array<Sinif>)
    }
}
