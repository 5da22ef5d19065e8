/*
 * Turns a notification-read response into a success flag for an optional listener.
 */
package com.brimeren.dijitalayna.api

import com.google.gson.JsonObject

internal class BildirimOkunduCallback(
    private val responseListener: ((Boolean) -> Unit)?
) : (JsonObject?) -> Unit {

    /**
     * Reports true only for a non-null response. With no listener, nothing is reported at all.
     */
    override fun invoke(response: JsonObject?) {
        // The response's content is never read, so its presence alone decides the flag.
        if (response != null && responseListener != null) {
            responseListener.invoke(true)
        } else {
            responseListener?.invoke(false)
        }
    }
}
