/*
 * Maps any non-null response to true and a null response to false for the listener.
 */
package com.brimeren.dijitalayna.api

import com.google.gson.JsonObject

internal class EtkinlikGuncelleCallback(
    private val responseListener: (Boolean) -> Unit
) : (JsonObject?) -> Unit {
    override fun invoke(response: JsonObject?) {
        if (response != null)
            responseListener(true)
        else
            responseListener(false)
    }
}
