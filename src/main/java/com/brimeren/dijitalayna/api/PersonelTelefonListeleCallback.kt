/*
 * Adapts a JSON reply for a listener of KullaniciTelefon rows: invoke reads them through
 * ApiRequests.getObjectList, passing the constructor's context and errMsg, and calls the listener
 * once with the mapped array.
 */
package com.brimeren.dijitalayna.api

import android.content.Context
import com.google.gson.JsonObject
import com.brimeren.dijitalayna.call.model.KullaniciTelefon

internal class PersonelTelefonListeleCallback(
    private val context: Context?,
    private val errMsg: String,
    private val responseListener: (Array<KullaniciTelefon>?) -> Unit
) : (JsonObject?) -> Unit {
    override fun invoke(jsonObject: JsonObject?) {
        // This response keeps its rows under "KullaniciTelefon", not "LISTE". A -1 result gives an
        // empty array, and other non-array results give null.
        val ret = ApiRequests.getObjectList(jsonObject, "KullaniciTelefon", Array<KullaniciTelefon>::class.java, context, errMsg)

        if (ret == -1)
            responseListener(emptyArray())
        else
            responseListener(ret as? Array<KullaniciTelefon>)
    }
}
