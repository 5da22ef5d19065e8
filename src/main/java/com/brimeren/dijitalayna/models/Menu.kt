/*
 * Gson data class for a menu entry; equality compares idMenu, ad and kod together.
 */
package com.brimeren.dijitalayna.models

import com.google.gson.annotations.SerializedName

data class Menu(@SerializedName("ID_MENU") val idMenu: Long,
                @SerializedName("AD") val ad: String,
                @SerializedName("KOD") val kod: String) {
}
