/*
 * Holds a parent's student mapped by Gson from upper-case JSON keys; toString joins first name and
 * surname with a space, so "A" and "B" print as "A B".
 */
package com.brimeren.dijitalayna.base.session

import com.google.gson.annotations.SerializedName

data class StudentOfParent(
        @SerializedName("OGRENCIAD")
        val ad: String,
        @SerializedName("OGRENCITCNO")
        val tckimlikno: String,
        @SerializedName("OGRENCISOYAD")
        val soyad: String,
        @SerializedName("OGRENCI_KID")
        val kidogrenci: String,
        @SerializedName("OGRENCI_ID")
        val idogrenci: String) {

    override fun toString(): String {
        return "$ad $soyad"
    }

}
