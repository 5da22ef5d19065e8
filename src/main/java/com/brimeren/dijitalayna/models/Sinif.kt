/*
 * Holds a class id and name, read by Gson.
 */
package com.brimeren.dijitalayna.models

import com.google.gson.annotations.SerializedName

class Sinif (
    @SerializedName("ID_SINIF") val id_sinif: String,
    @SerializedName("AD") val ad: String
) {
    /**
     * Shows only the name, e.g. in list adapters.
     */
    override fun toString() = ad
}
