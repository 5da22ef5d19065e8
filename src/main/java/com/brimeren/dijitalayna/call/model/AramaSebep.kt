/*
 * Gson-mapped record pairing a name with an id kept as a string.
 */
package com.brimeren.dijitalayna.call.model

import com.google.gson.annotations.SerializedName

data class AramaSebep(
    @SerializedName("AD")
    val ad: String,
    @SerializedName("ID_ARAMASEBEP")
    val idAramaSebep: String
)
