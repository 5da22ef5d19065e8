/*
 * Holds one user record parsed by Gson from uppercase JSON keys, with nullable permission groups
 * (UserType), the parent's students and a mutable menu list.
 */
package com.brimeren.dijitalayna.base.session

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.brimeren.dijitalayna.menu.NavigationMenuItem

/**
 * Keeps shrinking from renaming or removing the class, so Gson's reflective field mapping still
 * matches.
 */
@Keep
data class User(
    @SerializedName("AD") val ad: String,
    @SerializedName("SOYAD") val soyad: String,
    @SerializedName("TCNO") val tcKimlikNo: String,
    @SerializedName("OTURUM") val oturum: String,
    @SerializedName("FOTOGRAF") val fotograf: String,
    @SerializedName("Yetkiler") val yetkiler: ArrayList<UserType>?,
    @SerializedName("VelininOgrencileri") val veliogrenci: List<StudentOfParent>,
    @SerializedName("CINSIYET") val cinsiyet: String,
    @SerializedName("EMAIL") val email: String,
    @SerializedName("ID_KULLANICI") val kid: String,
    @SerializedName("ID_OGRENCI") val idogrenci: String,
    @SerializedName("ID_VELI") val idveli: String,
    @SerializedName("ID_SUBE") val idsube: String,
    var menuItems : List<NavigationMenuItem>
) {
    /**
     * Joins first and last name with one space, e.g. "A" and "B" give "A B".
     */
    override fun toString(): String = ad + " " + soyad
}
