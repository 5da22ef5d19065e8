/*
 * Maps the LISTE array of the response to Sinav objects through ApiRequests.getObjectList,
 * forwarding context and errMsg, and calls the listener exactly once per response.
 */
package com.brimeren.dijitalayna.api

import android.content.Context
import com.google.gson.JsonObject
import com.brimeren.dijitalayna.models.Sinav

class OgrencininSinavlariGetir2Callback(
    private val context: Context?,
    private val errMsg: String,
    private val responseListener: (Array<Sinav>?) -> Unit
) : (JsonObject?) -> Unit
{
    override fun invoke(response: JsonObject?) {
        // A -1 result becomes an empty array. Any other result that is not an Array<Sinav> arrives
        // as null.
        val liste = ApiRequests.getObjectList(response, "LISTE", Array<Sinav>::class.java, context, errMsg)
        if(liste == -1)
            responseListener(emptyArray())
        else
            responseListener(liste as? Array<Sinav>)
    }
}
