/*
 * Reads the "success" field as text and reports its Boolean value, turning any thrown exception
 * into a logged false.
 */
package com.brimeren.dijitalayna.api

import com.google.gson.JsonObject
import com.quavatra.techlib.utils.AppUtils

internal class EtutYoklamaKaydetCallback(
    private val responseListener: (Boolean) -> Unit
) : (JsonObject?) -> Unit {

    private val TAG = "DA_ApiRequests"

    override fun invoke(response: JsonObject?) {
        // This value stays null for a null response, so the !! below fails and the listener gets
        // false.
        var result: String? = null
        try {
            if (response != null)
                // The string "true" in any letter case gives true, and every other string, such as
                // "1" or "yes", gives false.
                result = response["success"]?.asString

            // A missing "success" value throws here and is reported as failure
            responseListener(result!!.toBoolean())
        } catch (ex: Exception) {
            AppUtils.writeEx(TAG, "yoklamaGuncelle() ex:", ex)
            responseListener(false)
        }
    }
}
