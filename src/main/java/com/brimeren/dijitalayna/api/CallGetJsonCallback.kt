/*
 * Runs when a GET's JSON response arrives: it hides the loading dialog held in the shared
 * reference, then hands the response to ApiRequests.checkResponse together with the listener.
 */
package com.brimeren.dijitalayna.api

import android.app.ProgressDialog
import android.content.Context
import com.google.gson.JsonObject
import com.quavatra.techlib.utils.AppUtils
import kotlin.jvm.internal.Ref

internal class CallGetJsonCallback(
    private val progressDialogRef: Ref.ObjectRef<ProgressDialog>,
    private val errorMessage: String,
    private val context: Context?,
    private val responseListener: (JsonObject?) -> Unit
) : (JsonObject?) -> Unit {
    override fun invoke(response: JsonObject?) {
        // The dialog is read from the reference at call time, so a dialog assigned after
        // construction is still hidden.
        AppUtils.hideLoadingCircle(progressDialogRef.element)
        ApiRequests.checkResponse(response, errorMessage, context, responseListener)
    }
}
