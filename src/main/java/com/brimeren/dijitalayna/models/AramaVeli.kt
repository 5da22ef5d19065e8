/*
 * Gson model for one call record. Each SerializedName ties a JSON key to a property, so properties
 * can be renamed freely, but changing a key string breaks parsing. Gson does not enforce Kotlin
 * non-null types, so a missing key leaves null in a String field.
 */
package com.brimeren.dijitalayna.models

import com.google.gson.annotations.SerializedName

data class AramaVeli(
    @SerializedName("ARAMADURUM")
    val ARAMADURUM: String,
    @SerializedName("ARAMASEBEP")
    val aRAMASEBEP: String,
    @SerializedName("ARANAN_ADSOYAD")
    val ARANANADSOYAD: String,
    @SerializedName("KIMICIN_ADSOYAD")
    val kimIcinAdSoyad: String,
    @SerializedName("ARANAN_TELEFON")
    val aRANANTELEFON: String,
    @SerializedName("ARAYAN_ADSOYAD")
    val ARAYANADSOYAD: String,
    @SerializedName("ARAYAN_TCKIMLIKNO")
    val aRAYANTCKIMLIKNO: String,
    @SerializedName("KYE_TARIH")
    val kYETARIH: String,
    @SerializedName("SAAT")
    val SAAT: String,
    @SerializedName("TARIH")
    val TARIH: String
)
