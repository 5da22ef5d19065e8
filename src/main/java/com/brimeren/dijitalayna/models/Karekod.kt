/*
 * Gson data class wrapping the single string read from KAREKOD.
 */
package com.brimeren.dijitalayna.models

import com.google.gson.annotations.SerializedName

data class Karekod(@SerializedName("KAREKOD") val karekod: String)
