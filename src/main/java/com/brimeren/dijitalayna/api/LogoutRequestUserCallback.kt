/*
 * Maps a logout response to a success flag for an optional listener. With no listener, the
 * response is dropped.
 */
package com.brimeren.dijitalayna.api

import com.google.gson.JsonObject

internal class LogoutRequestUserCallback(
        private val responseListener: ((Boolean) -> Unit)?
) : (JsonObject?) -> Unit {
    override fun invoke(json: JsonObject?) {
        // Any non-null response counts as success, and its content is never inspected.
        json?.run {
            responseListener?.invoke(true)
            // Without this return, the false report below would also fire.
            return
        }
        responseListener?.invoke(false)
    }
}
