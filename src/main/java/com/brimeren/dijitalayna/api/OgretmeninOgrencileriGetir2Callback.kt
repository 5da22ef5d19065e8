/*
 * Hands the JSON reply and the listener to ApiRequests.parseOgrenciResponse, which builds the
 * MesajListe list; the listener's type allows a null list.
 */
package com.brimeren.dijitalayna.api

import com.google.gson.JsonObject
import com.brimeren.dijitalayna.chat.MesajListe

internal class OgretmeninOgrencileriGetir2Callback(
    private val responseListener: (ArrayList<MesajListe>?) -> Unit
) : (JsonObject?) -> Unit {
    override fun invoke(jsonObject: JsonObject?) {
        // All parsing and the listener call are delegated to ApiRequests.parseOgrenciResponse.
        ApiRequests.parseOgrenciResponse(jsonObject, responseListener)
    }
}
