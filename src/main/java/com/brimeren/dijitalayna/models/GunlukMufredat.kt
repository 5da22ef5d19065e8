/*
 * Read-only Gson model holding four strings from DERSAD, UNITE, KONU and KAZANIM_KISA_AD, with no
 * behavior of its own.
 */
package com.brimeren.dijitalayna.models

import com.google.gson.annotations.SerializedName

class GunlukMufredat(@SerializedName("DERSAD") val dersAd: String,
                          @SerializedName("UNITE") val uniteAd: String,
                          @SerializedName("KONU") val konuAd: String,
                          @SerializedName("KAZANIM_KISA_AD") val kazanimAd: String)
