/*
 * Turns a JSON response into an AramaSebep array for the listener by reading its "AramaSebep"
 * entry through ApiRequests.getObjectList with the given context and error message.
 */
package com.brimeren.dijitalayna.api

import android.content.Context
import com.google.gson.JsonObject
import com.brimeren.dijitalayna.call.model.AramaSebep

internal class AramaSebepListeleCallback(
    private val context: Context?,
    private val errMsg: String,
    private val responseListener: (Array<AramaSebep>?) -> Unit
) : (JsonObject?) -> Unit {

    override fun invoke(response: JsonObject?) {
        val aramaSebepler = ApiRequests.getObjectList(
            response,
            "AramaSebep",
            Array<AramaSebep>::class.java,
            context,
            errMsg
        )
        // A result equal to -1 becomes an empty array, while any other result that isn't an
        // AramaSebep array reaches the listener as null.
        if (aramaSebepler == -1)
            responseListener(emptyArray())
        else
            responseListener(aramaSebepler as? Array<AramaSebep>)
    }
}
