/*
 * Turns a JSON response into an AramaDurum array for the listener by reading its "AramaDurum"
 * entry through ApiRequests.getObjectList with the given context and error message.
 */
package com.brimeren.dijitalayna.api

import android.content.Context
import com.google.gson.JsonObject
import com.brimeren.dijitalayna.call.model.AramaDurum

internal class AramaDurumListeleCallback(
    private val context: Context?,
    private val errMsg: String,
    private val responseListener: (Array<AramaDurum>?) -> Unit
) : (JsonObject?) -> Unit {

    override fun invoke(response: JsonObject?) {
        val aramaDurumlar = ApiRequests.getObjectList(
            response,
            "AramaDurum",
            Array<AramaDurum>::class.java,
            context,
            errMsg
        )
        // A result equal to -1 becomes an empty array, while any other result that isn't an
        // AramaDurum array reaches the listener as null.
        if (aramaDurumlar == -1)
            responseListener(emptyArray())
        else
            responseListener(aramaDurumlar as? Array<AramaDurum>)
    }
}
