/*
 * Gson fills this app-update response from JSON fields named exactly like its properties: one
 * integer and four strings.
 */
package com.quavatra.techlib.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UpdateAppResponseModel(
    @SerializedName("ID_UYGULAMA") val ID_UYGULAMA: Int,
    @SerializedName("AD") val AD: String,
    @SerializedName("GOOGLE") val GOOGLE: String,
    @SerializedName("HUAWEI") val HUAWEI: String,
    @SerializedName("APPLE") val APPLE: String
)
