/*
 * Reads the LISTE array of a response into Konu objects via ApiRequests.getObjectList, forwarding
 * context and errMsg, and reports the outcome to the listener once.
 */
package com.brimeren.dijitalayna.api

import android.content.Context

import com.google.gson.JsonObject
import com.brimeren.dijitalayna.models.Konu

internal class KonuListeGetirCallback(
    private val context: Context?,
    private val errMsg: String,
    private val responseListener: (Array<Konu>?) -> Unit
) : (JsonObject?) -> Unit {
    override fun invoke(json: JsonObject?) {
        val liste = ApiRequests.getObjectList(
            json,
            "LISTE",
            Array<Konu>::class.java,
            context,
            errMsg)

        // The -1 result means an empty array for the listener. A result failing the Array<Konu>
        // cast arrives as null.
        if(liste==-1){
            responseListener(arrayOf())
            return
        }
        // A null helper result does not equal -1, so it arrives here and is passed on as null.
        responseListener(liste as? Array<Konu>)
    }
}
