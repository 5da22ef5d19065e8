/*
 * Holds one record that Gson fills from JSON, taking each field from the key in its SerializedName
 * annotation. Both dates stay raw strings and are never parsed here.
 */
package com.brimeren.dijitalayna.models

import com.google.gson.annotations.SerializedName

class Odev(
    @SerializedName("ID_ODEV") val id: Int,
    @SerializedName("ADSOYAD") val adsoyad: String,
    @SerializedName("DERSAD") val dersad: String,
    @SerializedName("VERILIS_TARIH") val verilistarih: String,
    @SerializedName("TESLIM_TARIH") val teslimtarih: String,
    @SerializedName("NOTLAR") val notlar: String,
    @SerializedName("DURUM") val durum: String,
    @SerializedName("ACIKLAMA") val aciklama: String,
    @SerializedName("DOSYA") val dosya: String,
    @SerializedName("BASLIK") val baslik: String
) {
    /**
     * Joins course and name, e.g. dersad "X" and adsoyad "Y" give "X / Y".
     */
    override fun toString(): String {
        return "$dersad / $adsoyad"
    }
}
