/*
 * Gson data class keyed by ID_YOKLAMA; equals, hashCode and copy cover all four properties.
 */
package com.brimeren.dijitalayna.models

import com.google.gson.annotations.SerializedName

data class Devamsizlik(@SerializedName("ID_YOKLAMA") var id: Int,
                       @SerializedName("TARIH") var tarih: String,
                       @SerializedName("SIRA") var sira: Int,
                       @SerializedName("TUR") var tur: Int)
