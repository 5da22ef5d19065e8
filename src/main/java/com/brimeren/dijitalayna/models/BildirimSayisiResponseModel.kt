/*
 * Gson model for the unread count. toString returns only the number, so 5 prints as "5".
 */
package com.brimeren.dijitalayna.models

import com.google.gson.annotations.SerializedName

data class BildirimSayisiResponseModel(
    @SerializedName("OKUNMAYAN_SAYISI")
    val okunmayanSayisi: Int
) {
    override fun toString(): String {
        return okunmayanSayisi.toString()
    }
}
