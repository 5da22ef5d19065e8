/*
 * Holds a branch id and name, read by Gson.
 */
package com.brimeren.dijitalayna.models

import com.google.gson.annotations.SerializedName

class Sube (
    @SerializedName("ID_SUBE") val idSube: String,
    @SerializedName("AD") val ad: String
) {
    /**
     * Uses the name as the display text.
     */
    override fun toString() = ad
}
