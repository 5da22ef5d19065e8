/*
 * Reads the LISTE array of the response into Student objects through ApiRequests.getObjectList and
 * passes them to the listener. This callback takes no error message and hands an empty one to the
 * helper.
 */
package com.brimeren.dijitalayna.api

import android.content.Context
import com.google.gson.JsonObject
import com.brimeren.dijitalayna.models.Student

internal class OdevEkleCallback(
    private val context: Context?,
    private val responseListener: (Array<Student>?) -> Unit
) : (JsonObject?) -> Unit {

    override fun invoke(response: JsonObject?) {
        val list = ApiRequests.getObjectList(response, "LISTE", Array<Student>::class.java, context, "")
        // A -1 result maps to an empty array. Any result that is not an Array<Student> becomes
        // null.
        if (list == -1) {
            responseListener(emptyArray())
        } else {
            responseListener(list as? Array<Student>)
        }
    }
}
