/*
 * Reads the LISTE array of a response into User objects through ApiRequests.getObjectList and
 * passes one outcome to the listener. context and errMsg go to the helper.
 */
package com.brimeren.dijitalayna.api

import android.content.Context

import com.google.gson.JsonObject
import com.brimeren.dijitalayna.base.session.User

internal class KullanicilariGetirCallback(
    private val context: Context?,
    private val errMsg: String,
    private val responseListener: (Array<User>?) -> Unit
) : (JsonObject?) -> Unit {

    override fun invoke(json: JsonObject?) {
        val liste = ApiRequests.getObjectList(
                json, "LISTE",Array<User>::class.java,context, errMsg)
        // A -1 result gives an empty array, while a result failing the Array<User> cast reaches
        // the listener as null.
        if(liste==-1){
            responseListener(arrayOf())
            return
        }
        // A null result from the helper skips the -1 branch and is delivered as null.
        responseListener(liste as? Array<User>)
    }
}
