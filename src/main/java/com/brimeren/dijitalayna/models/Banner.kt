/*
 * Gson model for a banner. uri returns mobilResim unchanged each time it is read.
 */
package com.brimeren.dijitalayna.models

import com.google.gson.annotations.SerializedName

class Banner(
    @SerializedName("ID_BANNER")
    val id: String,
    @SerializedName("MOBIL_RESIM")
    val mobilResim: String)
{
    val uri : String
        get() {
            return mobilResim
        }

    companion object
}
