/*
 * Extracts the "sayi" field of the first TOPLAMSAYI element as text. Example:
 * {"TOPLAMSAYI":[{"sayi":3}]} gives "3". An empty TOPLAMSAYI array makes the index read throw, so
 * the listener gets null.
 */
package com.brimeren.dijitalayna.api

import com.google.gson.JsonObject

internal class OgrenciOkunamisOdevSayisiGetirCallback(
    private val responseListener: (String?) -> Unit
) : (JsonObject?) -> Unit {

    /**
     * Same as the message-sender count, but "sayi" is passed as a String. Null on a null response
     * or any failure.
     */
    override fun invoke(response: JsonObject?) {
        if (response == null) {
            responseListener(null)
        } else {
            try {
                val toplamsayi = response.getAsJsonArray("TOPLAMSAYI")
                val sayi = toplamsayi[0].asJsonObject["sayi"].asString
                responseListener(sayi)
            } catch (e: Exception) {
                responseListener(null)
            }
        }
    }
}
