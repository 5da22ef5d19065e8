/*
 * Lets a Boolean answer be handled by overriding onPostJsonResponse, whose default does nothing.
 */
package com.brimeren.dijitalayna.api

/** The answer that APIService hands to its listener, as a call of onPostJsonResponse. */
interface PostJsonBoolCallback : (Boolean) -> Unit {
    fun onPostJsonResponse(status: Boolean) {}

    override fun invoke(status: Boolean) = onPostJsonResponse(status)
}
