/*
 * Gson-mapped holder for one phone number string, printed as that number.
 */
package com.brimeren.dijitalayna.call.model

import com.google.gson.annotations.SerializedName

data class KullaniciTelefon(
    @SerializedName("TELEFON")
    val telefon: String
) {
    override fun toString(): String {
        return telefon
    }
}
