/*
 * Maps the LISTE array of a response to Kazanim objects through ApiRequests.getObjectList, which
 * receives context and errMsg unchanged, and calls the listener once per response.
 */
package com.brimeren.dijitalayna.api

import android.content.Context

import com.google.gson.JsonObject
import com.brimeren.dijitalayna.models.Kazanim

internal class KazanimListeGetirCallback(
        private val context: Context?,
        private val errMsg: String,
        private val responseListener: (Array<Kazanim>?) -> Unit
) : (JsonObject?) -> Unit {
    override fun invoke(json: JsonObject?) {
        val liste = ApiRequests.getObjectList(
            json,
            "LISTE",
            Array<Kazanim>::class.java,
            context,
            errMsg)

        // -1 yields an empty array for the listener. Anything else that fails the Array<Kazanim>
        // cast is delivered as null.
        if(liste==-1){
            responseListener(arrayOf())
            return
        }
        // A null result from getObjectList fails the -1 comparison and reaches the listener as
        // null.
        responseListener(liste as? Array<Kazanim>)
    }
}
