/*
 * Passes the menu list that ApiRequests.getObjectList reads from the response's "LISTE" key to the
 * listener.
 */
package com.brimeren.dijitalayna.api

import android.content.Context

import com.google.gson.JsonObject
import com.brimeren.dijitalayna.models.Menu

internal class MenuGetirCallback(
    private val context: Context?,
    private val errMsg: String,
    private val responseListener: (Array<Menu>?) -> Unit
) : (JsonObject?) -> Unit {
    override fun invoke(json: JsonObject?) {
        val liste = ApiRequests.getObjectList(
            json,
            "LISTE",
            Array<Menu>::class.java,
            context,
            errMsg)

        // -1 signals failure and becomes an empty array, while a result that is not a Menu array
        // arrives as null.
        if(liste==-1){
            responseListener(arrayOf())
            return
        }
        responseListener(liste as? Array<Menu>)
    }
}
