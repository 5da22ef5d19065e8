/*
 * Reads the LISTE array of a response into GunlukMufredat objects with ApiRequests.getObjectList,
 * passing context and errMsg through to it, and calls the listener exactly once with the mapped
 * outcome.
 */
package com.brimeren.dijitalayna.api

import android.content.Context

import com.google.gson.JsonObject
import com.brimeren.dijitalayna.models.GunlukMufredat

internal class GunlukKazanimListeGetirCallback(
    private val context: Context?,
    private val errMsg: String,
    private val responseListener: (Array<GunlukMufredat>?) -> Unit
) : (JsonObject?) -> Unit {

    override fun invoke(json: JsonObject?) {
        val liste = ApiRequests.getObjectList(
            json,
            "LISTE",
            Array<GunlukMufredat>::class.java,
            context,
            errMsg
        )

        // A -1 result becomes an empty array. A result that fails the Array<GunlukMufredat> cast
        // is passed on as null.
        if(liste==-1){
            responseListener(arrayOf())
            return
        }
        // A null result from the helper skips the -1 branch and arrives here as null.
        responseListener(liste as? Array<GunlukMufredat>)
    }
}
