/*
 * Holds one student read by Gson. fullName and idEtutEtkinlik have no annotation, so they are
 * matched by property name or set later.
 */
package com.brimeren.dijitalayna.models

import com.google.gson.annotations.SerializedName

class Ogrenci (
    @SerializedName("TCNO") val tcno: String,
    @SerializedName("AD") val ad: String?,
    @SerializedName("SOYAD") val soyad: String?,
    @SerializedName("ID_KULLANICI") val idKullanici: String,
    @SerializedName("ID_SATISLAR") val idSatislar: String,
    var fullName: String? = null,
    var idEtutEtkinlik: Int? = null,
    @SerializedName("ID_DERS") val idDers: String? = null
) {
    /**
     * If ad is set, gives "ad / soyad", e.g. "A / null" when soyad is missing. Otherwise gives
     * fullName, or "" when that is null too.
     */
    override fun toString(): String {
        return if (ad != null)
            "$ad / $soyad"
        else
            fullName ?: ""
    }
}
