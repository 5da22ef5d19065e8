/*
 * Adapts a JSON reply for a listener of students: invoke asks ApiRequests.getObjectList for the
 * "LISTE" rows as a Student array, then calls the listener exactly once with that array, an empty
 * one or null.
 */
package com.brimeren.dijitalayna.api

import android.content.Context
import com.google.gson.JsonObject
import com.brimeren.dijitalayna.models.Student

internal class OgretmenSinifOgrencileriniGetirCallback(
    private val context: Context?,
    private val errMsg: String,
    private val responseListener: (Array<Student>?) -> Unit
) : (JsonObject?) -> Unit {
    override fun invoke(jsonObject: JsonObject?) {
        // The constructor's context and errMsg are passed on unchanged, and all conversion happens
        // inside getObjectList.
        val ret = ApiRequests.getObjectList(jsonObject, "LISTE", Array<Student>::class.java, context, errMsg)

        // A -1 from getObjectList yields an empty student array, not null. Any other non-array
        // result becomes null through the safe cast.
        if (ret == -1)
            responseListener(emptyArray())
        else
            responseListener(ret as? Array<Student>)
    }
}
