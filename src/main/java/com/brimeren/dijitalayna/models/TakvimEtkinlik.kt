/*
 * Gson maps each JSON key named in @SerializedName to the matching field of this calendar event
 * model. Every field is nullable, so a key missing from the response leaves null rather than
 * failing.
 */
package com.brimeren.dijitalayna.models

import com.google.gson.annotations.SerializedName

/**
 * Start and end dates and the READONLY flag stay raw strings, and the class does no parsing or
 * checking of them.
 */
data class TakvimEtkinlik(
        @SerializedName("ID_ETKINLIK")
        var id: Int?,
        @SerializedName("ID_ETKINLIKDETAY")
        var id_detay: Int?,
        @SerializedName("ETKINLIK_AD")
        var ad: String?,
        @SerializedName("ETKINLIK_ACIKLAMA")
        var aciklama: String?,
        @SerializedName("BASTARIH")
        var basTarih: String?,
        @SerializedName("BITTARIH")
        var bitTarih: String?,
        @SerializedName("UZUNLUK")
        var uzunluk: Int?,
        @SerializedName("RENK")
        var renk: String?,
        @SerializedName("READONLY")
        var readOnly: String?
)
