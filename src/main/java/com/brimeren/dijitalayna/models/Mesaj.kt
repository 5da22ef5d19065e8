/*
 * Gson model of one message, holding its sender, its body and three groups of person fields. The
 * sender group covers the id, TC and names. The body group covers date and time strings, the text,
 * the title and the RESIM value. Two more groups hold the TC and names from the KIME_* and
 * KIMICIN_* keys. Only okundu is var, so it is the one field code can change after parsing.
 */
package com.brimeren.dijitalayna.models

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields by reflection, so a key absent from the JSON leaves a non-null String
 * property holding null.
 */
class Mesaj (@SerializedName("ID_MESAJ") val idmesaj: Int, @SerializedName("GONDEREN_TC") val tcgonderenk: String,
             @SerializedName("GONDEREN_IDK") val idgonderenk: Int,
             @SerializedName("GONDERENAD") val gonderenad: String,
             @SerializedName("GONDERENSOYAD") val gonderensoyad: String,
             @SerializedName("KYE_TARIH") val tarih: String,
             @SerializedName("KYE_SAAT") val saat: String,
             @SerializedName("MESAJ") val mesaj: String,
             @SerializedName("BASLIK") val baslik: String,
             @SerializedName("RESIM") val resimURL: String,
             @SerializedName("OKUNDU") var okundu: Boolean, @SerializedName("KIME_TC") val tckime: String,
             @SerializedName("KIME_AD") val kimead: String,
             @SerializedName("KIME_SOYAD") val kimesoyad: String,
             @SerializedName("KIMICIN_TC") val tckimicin: String,
             @SerializedName("KIMICIN_AD") val kimicinad: String,
             @SerializedName("KIMICIN_SOYAD") val kimicinsoyad: String)
{


}
