/*
 * Reads the LISTE array into Odev objects with ApiRequests.getObjectList, passing context and
 * errMsg through, in the same shape as OgretmenOdevGetirCallback.
 */
package com.brimeren.dijitalayna.api

import android.content.Context
import com.google.gson.JsonObject
import com.brimeren.dijitalayna.models.Odev

class OgretmenOdevGetirWithFilterCallback(
    private val context: Context?,
    private val errMsg: String,
    private val responseListener: (Array<Odev>?) -> Unit) : (JsonObject?) -> Unit
{
    override fun invoke(response: JsonObject?) {

        // A -1 result becomes an empty array. Any other result that is not an Array<Odev> arrives
        // as null.
        val list = ApiRequests.getObjectList(response, "LISTE", Array<Odev>::class.java, context, errMsg)
        if(list == -1)
            responseListener(emptyArray())
        else
            responseListener(list as? Array<Odev>)
    }
}
