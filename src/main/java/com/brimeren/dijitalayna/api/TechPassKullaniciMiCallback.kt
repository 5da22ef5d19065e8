/*
 * Reads the SONUC field of a JSON reply and tells the listener whether it holds a positive answer.
 * A null reply, a value that fails the text checks, or any exception while reading all report
 * false, and exceptions are logged first.
 */
package com.brimeren.dijitalayna.api

import com.google.gson.JsonObject
import com.quavatra.techlib.utils.AppUtils

internal class TechPassKullaniciMiCallback(
    private val responseListener: (Boolean?) -> Unit
) : (JsonObject?) -> Unit {
    override fun invoke(jsonObject: JsonObject?) {
        if(jsonObject == null) {
            responseListener(false)
            return
        }

        try {
            // A missing or JSON-null SONUC throws here and ends in the catch, which reports false.
            val sonuc = jsonObject.get("SONUC").asString

            // Any value containing "null", "false" or the endpoint exception name counts as false.
            // "true" counts as true.
            if(sonuc != null && sonuc.isNotEmpty() && !sonuc.contains("null") && !sonuc.contains("false") && !sonuc.contains("EndpointNotFoundException"))
                responseListener(true)
            else
                responseListener(false)

            // Returning here keeps the fallback false at the end from following a result that was
            // already sent.
            return
        }
        catch (ex: Exception) {
            AppUtils.writeEx("DA_ApiRequests", "techPassKullaniciMi() ex: ", ex)
        }
        // Reached only after the catch has logged an exception.
        responseListener(false)
    }
}
