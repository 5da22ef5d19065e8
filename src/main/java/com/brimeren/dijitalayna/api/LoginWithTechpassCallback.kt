/*
 * Same handling as the password login callback: reads the "LoginKullanici" user list from the
 * response.
 */
package com.brimeren.dijitalayna.api

import android.content.Context

import com.google.gson.JsonObject
import com.brimeren.dijitalayna.base.session.User

internal class LoginWithTechpassCallback(
        private val responseListener: (User?) -> Unit,
        private val context: Context?,
        private val errMsg: String
) : (JsonObject?) -> Unit {
    override fun invoke(json: JsonObject?) {
        val users = ApiRequests.getObjectList(
            json,"LoginKullanici",Array<User>::class.java, context, errMsg) as? Array<User>
        // Only the first parsed user is delivered; a result that is not a User array delivers null
        // instead.
        responseListener(users?.get(0))
    }

}
