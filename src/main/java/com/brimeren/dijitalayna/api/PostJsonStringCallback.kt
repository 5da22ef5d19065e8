/*
 * Lets a String answer be handled by overriding onPostJsonResponse, whose default does nothing.
 */
package com.brimeren.dijitalayna.api

/** The answer that APIService hands to its listener, as a call of onPostJsonResponse. */
interface PostJsonStringCallback : (String) -> Unit {
    fun onPostJsonResponse(response: String?) {}

    override fun invoke(response: String) = onPostJsonResponse(response)
}
