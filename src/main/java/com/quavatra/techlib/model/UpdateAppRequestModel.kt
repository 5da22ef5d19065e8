/*
 * Carries a key and numeric ID for an app-update request and converts them to a Gson JsonObject.
 */
package com.quavatra.techlib.model

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

@Keep
data class UpdateAppRequestModel(
    val ANAHTAR: String,
    val ID: Int
) {
    /**
     * Serializes a map to JSON text and parses it back, sending ID as a string, so ID 7 becomes
     * "7".
     */
    fun toParamsJson() =
        JsonParser().parse(
            Gson().toJson(
                hashMapOf(
                    "ANAHTAR" to ANAHTAR,
                    "ID" to ID.toString()
                )
            )
        ) as JsonObject
}
