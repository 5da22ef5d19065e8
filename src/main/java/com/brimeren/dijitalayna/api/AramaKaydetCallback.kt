package com.brimeren.dijitalayna.api

import com.google.gson.JsonObject
import com.quavatra.techlib.utils.AppUtils

internal class AramaKaydetCallback(
    private val responseListener: ((String?) -> Unit)?
) : (JsonObject?) -> Unit {

    private val TAG = "DA_ApiRequests"

    /**
     * The listener receives null only when the response itself is null. Any non-null response is
     * passed on as a string.
     */
    override fun invoke(response: JsonObject?) {
        response?.let {
            AppUtils.writeLog(TAG, "aramaKaydet() onResponse(): $it")
            val guid = it["GUID"].toString()
            responseListener?.invoke(guid)
        } ?: run {
            AppUtils.writeLog(TAG, "aramaKaydet() onResponse(): null")
            responseListener?.invoke(null)
        }
    }
}
