/*
 * Wraps a listener so that a nullable Boolean result is narrowed to plain true or false before the
 * listener receives it.
 */
package com.brimeren.dijitalayna.api

internal class QrDogrulaCallback(
    private val responseListener: (Boolean?) -> Unit
) : (Boolean?) -> Unit {
    /**
     * Null and false both map to false, so the listener never receives null.
     */
    override fun invoke(isValid: Boolean?) {
        if (isValid == true)
            this.responseListener(true)
        else
            this.responseListener(false)
    }
}
