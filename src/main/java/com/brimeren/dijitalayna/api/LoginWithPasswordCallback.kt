/*
 * Extracts the "LoginKullanici" user list from a password login response and passes the first user
 * on.
 */
package com.brimeren.dijitalayna.api

import android.content.Context

import com.google.gson.JsonObject
import com.brimeren.dijitalayna.base.session.User

internal class LoginWithPasswordCallback(
        private val responseListener: (User?) -> Unit,
        private val context: Context?,
        private val errMsg: String
) : (JsonObject?) -> Unit {

    override fun invoke(json: JsonObject?) {
        val users = ApiRequests.getObjectList(
            json,"LoginKullanici",Array<User>::class.java,context,errMsg) as? Array<User>
        // A result that is not a User array gives the listener null.
        responseListener(users?.get(0))
    }
}
