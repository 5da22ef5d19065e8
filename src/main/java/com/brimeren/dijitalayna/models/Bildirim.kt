/*
 * Gson model for a notification, with its subject, text, dates, image and file. The mapping
 * follows the annotations, not the names: KYE_KULLANICI fills kye_idkullanici and KAYIT_EKLEYEN
 * fills kye_kullanici. As a plain class, it compares by identity.
 */
package com.brimeren.dijitalayna.models

import com.google.gson.annotations.SerializedName

class Bildirim(
    @SerializedName("ID_BILDIRIM")
    val idbildirim: Int,
    @SerializedName("KONU")
    val konu: String,
    @SerializedName("ACIKLAMA")
    val aciklama: String,
    @SerializedName("BASTARIH")
    val bastarih: String,
    @SerializedName("BITTARIH")
    val bittarih: String,
    @SerializedName("RESIM")
    val resim: String,
    @SerializedName("RESIMAD")
    val resimad: String,
    @SerializedName("DOSYA")
    val dosya: String,
    @SerializedName("KYE_KULLANICI")
    val kye_idkullanici: String,
    @SerializedName("KAYIT_TARIH")
    val kayit_tarih: String,
    @SerializedName("KAYIT_EKLEYEN")
    val kye_kullanici: String,
    @SerializedName("ACIKLAMA_KISA")
    val kisaaciklama: String,
    @SerializedName("OKUNDU")
    var okundu: Boolean
    )
