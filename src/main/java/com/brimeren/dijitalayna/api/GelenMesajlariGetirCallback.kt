/*
 * Reads the LISTE array of a response into Mesaj objects through ApiRequests.getObjectList and
 * hands the result to the listener once per response. context and errMsg go straight through to
 * that helper.
 */
package com.brimeren.dijitalayna.api

import android.content.Context

import com.google.gson.JsonObject
import com.brimeren.dijitalayna.models.Mesaj

internal class GelenMesajlariGetirCallback(
    private val context: Context?,
    private val errMsg: String,
    private val responseListener: (Array<Mesaj>?) -> Unit
) : (JsonObject?) -> Unit {

    override fun invoke(json: JsonObject?) {
        // The result is compared with -1 before the cast, so an empty answer and an unusable one
        // reach the listener differently.
        val liste = ApiRequests.getObjectList(
            json,
            "LISTE",
            Array<Mesaj>::class.java,
            context,
            errMsg)
        // getObjectList returning -1 gives the listener an empty array. Any other result that is
        // not an array reaches it as null through the safe cast.
        if(liste==-1){
            responseListener(arrayOf())
            return
        }
        responseListener(liste as? Array<Mesaj>)
    }
}
