package com.brimeren.dijitalayna.api

import com.google.gson.JsonObject
import com.quavatra.techlib.utils.AppUtils

class OgretmenOdevKontrolGuncelleCallback(
    private val responseListener: (Boolean) -> Unit) : (JsonObject?) -> Unit
{
    override fun invoke(response: JsonObject?) {
        try {
            // Fails when "success" is missing; its value itself is not used
            (response?.get("success")?.asString)!!.toBoolean()

            // This reports true even when "success" reads "false". Only a missing response or
            // value reports false.
            responseListener(true)
        } catch (ex:Exception) {
            AppUtils.writeEx("DA_ApiRequests", "ogretmenOdevKontrolGuncelle() ex:", ex)
            responseListener(false)
        }
    }
}
