/*
 * Turns the LISTE array of a server response into UserType objects through
 * ApiRequests.getObjectList and passes the result to responseListener.
 */
package com.brimeren.dijitalayna.api

import android.content.Context
import com.google.gson.JsonObject
import com.brimeren.dijitalayna.base.session.UserType

class YetkiGruplariGetirCallback(
    private val context: Context?,
    private val errMsg: String,
    private val responseListener: (Array<UserType>?) -> Unit
) : Function1<JsonObject?, Unit> {

    override fun invoke(response: JsonObject?) {

        val obj = ApiRequests.getObjectList(response, "LISTE", Array<UserType>::class.java, context, errMsg)

        // A -1 from getObjectList gives the listener an empty array. Any other result that is not
        // an Array<UserType> reaches it as null.
        if (obj == -1) {
            val array : Array<UserType> = arrayOf()
            responseListener(array)
        } else {
            responseListener(obj as? Array<UserType>)
        }
    }
}
