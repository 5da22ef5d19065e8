/*
 * Reads the first element of the BilgiNot array into a Not built from ID_MESAJ and MESAJAD and
 * reports it to the listener once. A missing array, a missing field or a non-object element lands
 * in the catch, where it is logged and reported as null.
 */
package com.brimeren.dijitalayna.api

import com.google.gson.JsonObject
import com.brimeren.dijitalayna.chat.Not
import com.quavatra.techlib.utils.AppUtils

/**
 * Parses server response into a Not object for sendBilgiNot.
 */
internal class MesajEkleCallback(
    private val responseListener: (Not?) -> Unit
) : (JsonObject?) -> Unit {

    /**
     * The listener gets null for a null response or an empty BilgiNot array.
     */
    override fun invoke(response: JsonObject?) {
        if (response == null) {
            responseListener(null)
            return
        }
        try {
            val bilgiNot = response.getAsJsonArray("BilgiNot")

            // The !! turns a missing BilgiNot key into an exception that is handled below.
            if (bilgiNot!!.size() > 0) {
                // Only the first BilgiNot element is read.
                val idMesaj = (bilgiNot[0] as JsonObject)["ID_MESAJ"].asString
                val mesajAd = (bilgiNot[0] as JsonObject)["MESAJAD"].asString
                val n = Not(idMesaj, mesajAd)
                responseListener(n)
            } else {
                responseListener(null)
            }
        } catch (e: Exception) {
            AppUtils.writeEx("DA_ApiRequests", "sendBilgiNot() onResponse() ex:", e)
            responseListener(null)
        }
    }
}
