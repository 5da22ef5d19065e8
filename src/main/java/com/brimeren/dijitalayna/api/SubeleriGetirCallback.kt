/*
 * Response callback for the list of Sube: ApiRequests.getObjectList reads the LISTE array as
 * Array<Sube>, given context and errMsg, and the outcome goes to responseListener.
 */
package com.brimeren.dijitalayna.api

import android.content.Context
import com.google.gson.JsonObject
import com.brimeren.dijitalayna.models.Sube

internal class SubeleriGetirCallback(
    private val context: Context?,
    private val errMsg: String,
    private val responseListener: (Array<Sube>?) -> Unit
) : (JsonObject?) -> Unit {
    override fun invoke(jsonObject: JsonObject?) {
        val ret = ApiRequests.getObjectList(jsonObject, "LISTE", Array<Sube>::class.java, context, errMsg)

        // A -1 result becomes an empty array; any other result that is not an Array<Sube> reaches
        // the listener as null through the safe cast.
        if (ret == -1)
            responseListener(emptyArray())
        else
            responseListener(ret as? Array<Sube>)
    }
}
