/*
 * Reads the LISTE array into Odev objects through ApiRequests.getObjectList, forwarding context
 * and errMsg, and reports one outcome to the listener.
 */
package com.brimeren.dijitalayna.api

import android.content.Context
import com.google.gson.JsonObject
import com.brimeren.dijitalayna.models.Odev

internal class OgrenciOdevGetirCallback(
    private val context: Context?,
    private val errMsg: String,
    private val responseListener: (Array<Odev>?) -> Unit
) : (JsonObject?) -> Unit {

    override fun invoke(response: JsonObject?) {
        val list = ApiRequests.getObjectList(response, "LISTE", Array<Odev>::class.java, context, errMsg)
        // A -1 result maps to an empty array. Any result that is not an Array<Odev> becomes null.
        if (list == -1) {
            responseListener(emptyArray())
        } else {
            // A null helper result skips the -1 branch and reaches the listener as null.
            responseListener(list as? Array<Odev>)
        }
    }
}
