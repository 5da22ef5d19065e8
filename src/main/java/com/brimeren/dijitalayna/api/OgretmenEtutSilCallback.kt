/*
 * Reports whether the server's "success" field reads as true to an optional listener. Example:
 * {"success":"TRUE"} gives true and {"success":"yes"} gives false. {"success":true} also gives
 * true, because asString renders a JSON boolean as its text.
 */
package com.brimeren.dijitalayna.api

import com.google.gson.JsonObject
import com.quavatra.techlib.utils.AppUtils

class OgretmenEtutSilCallback (
    private val responseListener: ((Boolean) -> Unit)?
) :(JsonObject?) -> Unit {
    override fun invoke(response: JsonObject?) {
        try {
            // A missing response or "success" throws and reports false. Only "true", in any letter
            // case, reports true.
            val succeed = (response?.get("success")?.asString)!!.toBoolean()

            if (succeed) {
                responseListener?.invoke(true)
            } else {
                responseListener?.invoke(false)
            }
        } catch (ex: Exception) {
            // Failures are logged before false is reported, and nothing is reported when the
            // listener is null.
            AppUtils.writeEx("DA_ApiRequests", "ogretmenEtutSil() ex:", ex)
            responseListener?.invoke(false)
        }
    }
}
