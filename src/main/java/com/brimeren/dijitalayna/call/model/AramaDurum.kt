/*
 * Gson-mapped record of a name and integer id, printed as the name alone.
 */
package com.brimeren.dijitalayna.call.model

import com.google.gson.annotations.SerializedName

data class AramaDurum(
    @SerializedName("AD")
    val ad: String,
    @SerializedName("ID_ARAMADURUM")
    val idaramadurum: Int
) {
    override fun toString(): String {
        return ad
    }
}
