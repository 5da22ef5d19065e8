/*
 * Lets a listener be passed as a (Boolean) -> Unit while implementing only
 * onInternetCheckerResponse, a no-op by default.
 */
package com.brimeren.dijitalayna.api

/** The answer that APIService hands to its listener, as a call of onInternetCheckerResponse. */
interface InternetCheckerCallback : (Boolean) -> Unit {
    fun onInternetCheckerResponse(isConnected: Boolean) {}

    override fun invoke(isConnected: Boolean) = onInternetCheckerResponse(isConnected)
}
