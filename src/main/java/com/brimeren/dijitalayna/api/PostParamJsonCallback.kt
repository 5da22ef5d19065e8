/*
 * Lets a JsonObject answer be handled by overriding onPostParamResponse; invoke forwards, and the
 * default does nothing.
 */
package com.brimeren.dijitalayna.api

import com.google.gson.JsonObject

/** The answer that APIService hands to its listener, as a call of onPostParamResponse. */
interface PostParamJsonCallback : (JsonObject) -> Unit {
    fun onPostParamResponse(obj: JsonObject?) {}

    override fun invoke(obj: JsonObject) = onPostParamResponse(obj)
}
