/*
 * Holds one flat JSON row that joins a student's ids, national id number and name with their
 * branch and class ids and names, plus phone numbers. Ids are Int here but String in Ogrenci and
 * Sube. Student and branch phones may be null. Parent phones come as a nullable list of Telefon,
 * which Gson fills element by element. Being a data class, two rows with equal fields compare
 * equal.
 */
package com.brimeren.dijitalayna.models

import com.google.gson.annotations.SerializedName
import com.brimeren.dijitalayna.chat.Telefon

data class SubeOgrenci(
    @SerializedName("ID_KULLANICI")  val kullaniciId   : Int,
    @SerializedName("ID_OGRENCI")    val ogrenciId     : Int,
    @SerializedName("TCNO")          val ogrenciTcNo   : String,
    @SerializedName("AD")            val ogrenciAd     : String,
    @SerializedName("SOYAD")         val ogrenciSoyad  : String,
    @SerializedName("ID_SUBE")       val subeId        : Int,
    @SerializedName("SUBEAD")        val subeAd        : String,
    @SerializedName("ID_SINIF")      val sinifId       : Int,
    @SerializedName("SINIFAD")       val sinifAd       : String,
    @SerializedName("TELEFON")       val ogrenciTel    : String?,
    @SerializedName("SUBE_TEL")      val subeTel       : String?,
    @SerializedName("VELI_TELEFONLAR") val veliTels    : List<Telefon>?
)
