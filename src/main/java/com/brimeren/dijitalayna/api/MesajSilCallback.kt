/*
 * Reports a deletion's outcome to an optional listener. A null listener makes the whole call a
 * no-op.
 */
package com.brimeren.dijitalayna.api

import com.google.gson.JsonObject

/**
 * Calls responseListener(true) when response is non-null, false otherwise.
 */
internal class MesajSilCallback(
    private val responseListener: ((Boolean) -> Unit)?
) : (JsonObject?) -> Unit {

    /**
     * Success depends only on whether a response arrived; its body is not inspected.
     */
    override fun invoke(response: JsonObject?) {
        // No exception path exists here, so the listener always receives exactly one value when
        // present.
        if (response != null) {
            responseListener?.invoke(true)
        } else {
            responseListener?.invoke(false)
        }
    }
}
