/*
 * Gson model for one schedule entry, with each property mapped from an upper-case JSON key.
 * Several properties are var, so code can overwrite them after parsing. Two computed strings
 * format the entry for display.
 */
package com.brimeren.dijitalayna.models

import com.google.gson.annotations.SerializedName

class DersProgram(@SerializedName("GUN") val gun: String, @SerializedName("DERSSAAT") val dersSaat: String,
            @SerializedName("SINIFAD") var sinifAd: String, @SerializedName("ID_SINIF") val idSinif: String,
            @SerializedName("DERS") var ders: String,
            @SerializedName("OGRETMEN") var ogretmenadi: String,
            @SerializedName("OGRETMEN_IDK") val idogretmen: Int,
            @SerializedName("ZOOM_LINK") val zoomlink: String,
            @SerializedName("KONULAR") var konular: String,
            @SerializedName("TARIH") var tarih: String,
            @SerializedName("DURUM_ID") val durumId: Int,
            @SerializedName("DURUM") val durum: String,
            @SerializedName("ETUTMU") var isEtut: Int,
            @SerializedName("BAS_BIT") var basBit: String) {

    /**
     * This is recomputed on every read. "-" gives an empty string; any other value has all
     * parentheses removed, so "(X Y)" becomes "X Y".
     */
    val ogretmenName: String
    get() {
        if (ogretmenadi != "-") {
            return ogretmenadi.replace("(","").replace(")","")
        } else return ""
    }


    /**
     * This joins ders and sinifAd with " - ", so "Fizik" and "9A" give "Fizik - 9A".
     */
    override fun toString(): String {
        return "$ders - $sinifAd"
    }

}
