/*
 * Lets a listener be passed as a (JsonObject) -> Unit while implementing only onGetJsonResponse,
 * which does nothing by default.
 */
package com.brimeren.dijitalayna.api

import com.google.gson.JsonObject

/** The answer that APIService hands to its listener, as a call of onGetJsonResponse. */
interface GetJsonCallback : (JsonObject) -> Unit {
    fun onGetJsonResponse(obj: JsonObject?) {}

    override fun invoke(obj: JsonObject) = onGetJsonResponse(obj)
}
