package com.brimeren.dijitalayna.api

import com.google.gson.JsonObject
import com.quavatra.techlib.utils.AppUtils

internal class AramaKaydetCallback(
    private val responseListener: ((String?) -> Unit)?
) : (JsonObject?) -> Unit {

    private val TAG = "DA_ApiRequests"

    /**
     * The listener receives the GUID's text, or null when the response or its GUID is null.
     */
    override fun invoke(response: JsonObject?) {
        response?.let {
            AppUtils.writeLog(TAG, "aramaKaydet() onResponse(): $it")
            val guid = it["GUID"]?.takeUnless { g -> g.isJsonNull }?.asString
            responseListener?.invoke(guid)
        } ?: run {
            AppUtils.writeLog(TAG, "aramaKaydet() onResponse(): null")
            responseListener?.invoke(null)
        }
    }
}
