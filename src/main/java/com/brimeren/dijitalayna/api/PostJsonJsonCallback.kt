/*
 * Lets a JsonObject answer be handled by overriding onPostJsonResponse; invoke forwards, and the
 * default does nothing.
 */
package com.brimeren.dijitalayna.api

import com.google.gson.JsonObject

/** The answer that APIService hands to its listener, as a call of onPostJsonResponse. */
interface PostJsonJsonCallback : (JsonObject) -> Unit {
    fun onPostJsonResponse(obj: JsonObject?) {}

    override fun invoke(obj: JsonObject) = onPostJsonResponse(obj)
}
