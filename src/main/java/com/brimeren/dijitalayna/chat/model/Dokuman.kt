/*
 * Holds a document record that Gson fills from the JSON keys GUID and ID_BILGINOT, plus a mutable
 * int idMedyaTur defaulting to 0.
 */
package com.brimeren.dijitalayna.chat.model

import com.google.gson.annotations.SerializedName

class Dokuman(
    @SerializedName("GUID") val guid: String = "",
    @SerializedName("ID_BILGINOT") val id_bilginot: String = "",
    var idMedyaTur: Int = 0
)
