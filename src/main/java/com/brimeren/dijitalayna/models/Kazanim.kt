/*
 * Read-only Gson model with three strings; the id is typed as String, not a number.
 */
package com.brimeren.dijitalayna.models

import com.google.gson.annotations.SerializedName

class Kazanim (@SerializedName("AD") val kazanimad: String, @SerializedName("ID_KAZANIM") val id_kazanim: String, @SerializedName("DERSSAAT") val ders_saat: String) {

}
