/*
 * Converts the LISTE array of a response into DersProgram objects via ApiRequests.getObjectList,
 * which receives context and errMsg unchanged. The listener hears exactly once per response.
 */
package com.brimeren.dijitalayna.api

import android.content.Context
import com.google.gson.JsonObject
import com.brimeren.dijitalayna.models.DersProgram

class OgretmenDersProgramiGetirByDateCallback(
    private val context: Context?,
    private val errMsg: String,
    private val responseListener: (Array<DersProgram>?) -> Unit
) : (JsonObject?) -> Unit {
    override fun invoke(response: JsonObject?) {
        // A -1 result becomes an empty array. Any other result that is not an Array<DersProgram>
        // arrives as null.
        val liste = ApiRequests.getObjectList(response, "LISTE", Array<DersProgram>::class.java, context, errMsg)
        if(liste == -1)
            responseListener(emptyArray())
        else
            responseListener(liste as? Array<DersProgram>)
    }
}
