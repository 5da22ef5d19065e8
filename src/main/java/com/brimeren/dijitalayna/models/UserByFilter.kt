/*
 * User model that Gson fills from a filtered user query, with all fields nullable and defaulting
 * to null.
 */
package com.brimeren.dijitalayna.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserByFilter(
        @SerializedName("TCKIMLIKNO")
        var tcNo: String? = null,

        @SerializedName("AD_SOYAD")
        var nameSurname: String? = null,

        @SerializedName("ID_KULLANICITIPI")
        var userTypeId: Int? = null,

        @SerializedName("KULLANICITIPI")
        var userTypeName: String? = null,

        @SerializedName("TELEFON")
        var phone: String? = null,

        var subePhone: String? = null
) : Serializable {
    /**
     * A null nameSurname yields the text "null", not an empty string.
     */
    override fun toString(): String {
        return nameSurname.toString()
    }
}
