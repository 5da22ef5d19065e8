/*
 * Parses the "LoginKullanici" entry into a User array and hands the first user, or null, to the
 * listener.
 */
package com.brimeren.dijitalayna.api

import android.content.Context
import com.google.gson.JsonObject
import com.brimeren.dijitalayna.base.session.User

internal class FarkliOturumAcCallback(
    private val responseListener: (User?) -> Unit,
    private val context: Context?,
    private val errMsg: String
) : (JsonObject?) -> Unit {

    override fun invoke(response: JsonObject?) {
        // A result that isn't a User array, such as the -1 the other callbacks test for, is cast
        // to null, so the listener gets null.
        responseListener(
            (ApiRequests.getObjectList(
                response,
                "LoginKullanici",
                Array<User>::class.java,
                context,
                errMsg
            ) as? Array<User>)?.get(
                0
            )
        )
    }
}
