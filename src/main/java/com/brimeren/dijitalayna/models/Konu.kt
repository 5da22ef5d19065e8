/*
 * Gson model with a name and a string id; toString returns the name alone.
 */
package com.brimeren.dijitalayna.models

import com.google.gson.annotations.SerializedName

class Konu(@SerializedName("AD") val konuad: String,@SerializedName("ID_KONU") val id_konu: String) {
    override fun toString(): String {
        return konuad
    }
}
