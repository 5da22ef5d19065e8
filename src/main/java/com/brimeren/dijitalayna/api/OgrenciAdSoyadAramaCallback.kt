/*
 * Turns the SubeOgrenci entries of LISTE into MesajListe items through
 * ApiRequests.parseSubeOgrenciResponse. This callback answers the listener directly only with
 * null, when getObjectList's result is not a SubeOgrenci array.
 */
package com.brimeren.dijitalayna.api

import android.content.Context
import com.google.gson.JsonObject
import com.brimeren.dijitalayna.chat.MesajListe
import com.brimeren.dijitalayna.models.SubeOgrenci

internal class OgrenciAdSoyadAramaCallback(
    private val context: Context?,
    private val errMsg: String,
    private val responseListener: (ArrayList<MesajListe>?) -> Unit
) : (JsonObject?) -> Unit {

    override fun invoke(response: JsonObject?) {
        // This handler has no -1 check, so a -1 result fails the cast below and the listener
        // receives null.
        val list = ApiRequests.getObjectList(response, "LISTE", Array<SubeOgrenci>::class.java, context, errMsg)
        val ogrencis = list as? Array<SubeOgrenci>
        if (ogrencis == null) {
            // Returning here keeps parseSubeOgrenciResponse from also calling the listener.
            responseListener(null)
            return
        }
        // parseSubeOgrenciResponse invokes responseListener for this path.
        ApiRequests.parseSubeOgrenciResponse(ogrencis, responseListener)
    }
}
