/*
 * Hands the "AramaVeli" list that ApiRequests.getObjectList extracts from a response to the
 * listener.
 */
package com.brimeren.dijitalayna.api

import android.content.Context

import com.google.gson.JsonObject
import com.brimeren.dijitalayna.models.AramaVeli

internal class KimAramisListeCallback(
        private val context: Context?,
        private val errMsg: String,
        private val responseListener: (Array<AramaVeli>?) -> Unit
) : (JsonObject?) -> Unit {
    override fun invoke(json: JsonObject?) {
        val liste = ApiRequests.getObjectList(
            json,
            "AramaVeli",
            Array<AramaVeli>::class.java,
            context,
            errMsg
        )

        // A -1 result means failure and yields an empty array; any other result that is not an
        // AramaVeli array reaches the listener as null.
        if (liste == -1) {
            responseListener(arrayOf())
            return
        }
        responseListener(liste as? Array<AramaVeli>)
    }
}
