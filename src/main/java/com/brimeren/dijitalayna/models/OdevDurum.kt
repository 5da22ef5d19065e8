/*
 * Holds one student's status row, read by Gson from JSON. The status id and note are var, so they
 * can change after parsing.
 */
package com.brimeren.dijitalayna.models

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals and hashCode include both var fields, so editing one changes how copies
 * compare.
 */
data class OdevDurum (
    @SerializedName("ADSOYAD") val adSoyad: String,
    @SerializedName("ID_OGRENCI") val idOgrenci: Int,
    @SerializedName("ID_ODEV") val idOdev: Int,
    @SerializedName("ID_SINIF") val idSinif: Int,
    @SerializedName("ID_ODEVDURUM") var idOdevDurum: Int,
    @SerializedName("ACIKLAMA") var aciklama: String
) {
    /**
     * Codes 0 to 4, labelled by the trailing comments; this class never checks idOdevDurum against
     * them.
     */
    companion object {
        const val TAM = 0              // Tam
        const val EKSIK = 1            // Eksik
        const val YAPMADI = 2          // Yapmadı
        const val GEC = 3              // Geç
        const val DIGER = 4            // Diğer
    }
}
