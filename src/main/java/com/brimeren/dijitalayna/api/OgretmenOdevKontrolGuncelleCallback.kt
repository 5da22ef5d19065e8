/*
 * Turns the response's "success" field into the listener's flag. The listener is non-null, so it
 * is always called, with false after logging when the response or the field is absent.
 */
package com.brimeren.dijitalayna.api

import com.google.gson.JsonObject
import com.quavatra.techlib.utils.AppUtils

/**
 * Like OgretmenEtutSilCallback, only "true" in any letter case reports true.
 */
class OgretmenOdevKontrolGuncelleCallback(
    private val responseListener: (Boolean) -> Unit) : (JsonObject?) -> Unit
{
    override fun invoke(response: JsonObject?) {
        try {
            // Fails when "success" is missing; "false" reports false
            responseListener((response?.get("success")?.asString)!!.toBoolean())
        } catch (ex:Exception) {
            AppUtils.writeEx("DA_ApiRequests", "ogretmenOdevKontrolGuncelle() ex:", ex)
            responseListener(false)
        }
    }
}
