/*
 * Holds one exam record that Gson maps from JSON keys. sinavtur takes the ID_SINAVTUR key, and the
 * date stays an unparsed string.
 */
package com.brimeren.dijitalayna.models

import com.google.gson.annotations.SerializedName

class Sinav (
    @SerializedName("ID_SINAVBILGI") val idSinavBilgi: Int,
    @SerializedName("AD") val ad: String,
    @SerializedName("ID_SINAVTUR") val sinavtur: String,
    @SerializedName("SINIFDUZEY") val sinifduzey: String,
    @SerializedName("SINAV_TARIH") val sinavtarihi: String,
    @SerializedName("KISAAAD") val kisaad: String,
    @SerializedName("ONYUZ") val onyuz: String,
    @SerializedName("ARKAYUZ") val arkayuz: String
)
