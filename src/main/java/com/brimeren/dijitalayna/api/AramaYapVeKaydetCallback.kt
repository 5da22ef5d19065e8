/*
 * Passes the GUID, null included, straight on to the optional listener, and drops it when there is
 * no listener.
 */
package com.brimeren.dijitalayna.api

class AramaYapVeKaydetCallback(
    private val responseListener: ((String?) -> Unit)?
) : (String?) -> Unit {

    override fun invoke(guid: String?) {
        responseListener?.invoke(guid)
    }
}
