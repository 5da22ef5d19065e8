/*
 * Extracts a count from the "sayi" field of the first TOPLAMSAYI element as an Int. Example:
 * {"TOPLAMSAYI":[{"sayi":3}]} gives 3, and "sayi":"3" also gives 3 because asInt parses numeric
 * strings.
 */
package com.brimeren.dijitalayna.api

import com.google.gson.JsonObject

internal class MesajGonderenKisiSayisiCallback(
    private val responseListener: (Int?) -> Unit
) : (JsonObject?) -> Unit {

    /**
     * Gives null for a null response or any parse failure, including an empty TOPLAMSAYI array.
     */
    override fun invoke(response: JsonObject?) {
        if (response == null) {
            responseListener(null)
        } else {
            try {
                val toplamsayi = response.getAsJsonArray("TOPLAMSAYI")
                val sayi = toplamsayi[0].asJsonObject["sayi"].asInt
                responseListener(sayi)
            } catch (e: Exception) {
                responseListener(null)
            }
        }
    }
}
