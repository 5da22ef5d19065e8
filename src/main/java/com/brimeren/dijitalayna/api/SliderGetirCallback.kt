/*
 * Response callback for banners: ApiRequests.getObjectList reads the LISTE array as Array<Banner>,
 * and the outcome goes to responseListener.
 */
package com.brimeren.dijitalayna.api

import android.content.Context
import com.google.gson.JsonObject
import com.brimeren.dijitalayna.models.Banner

internal class SliderGetirCallback (
    private val context: Context?,
    private val responseListener: (Array<Banner>?) -> Unit
) : (JsonObject?) -> Unit {
    override fun invoke(jsonObject: JsonObject?) {
        // Passes null where the Sinif and Sube callbacks pass their errMsg.
        val ret = ApiRequests.getObjectList(jsonObject, "LISTE", Array<Banner>::class.java, context, null)

        // A -1 result becomes an empty array; a result that is not an Array<Banner> arrives as
        // null.
        if (ret == -1)
            responseListener(emptyArray())
        else
            this.responseListener(ret as? Array<Banner>)
    }
}
