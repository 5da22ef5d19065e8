/*
 * Gson model with a name and numeric id; toString returns only the name.
 */
package com.brimeren.dijitalayna.models

import com.google.gson.annotations.SerializedName

class Ders(@SerializedName("AD") val ad: String, @SerializedName("ID_DERS") val id_ders: Int) {
    override fun toString(): String {
        return ad
    }
}
