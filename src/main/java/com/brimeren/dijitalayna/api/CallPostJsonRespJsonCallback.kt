/*
 * Handles the JSON reply to a JSON POST: it hides the loading dialog from the shared reference,
 * then passes the response, error message, context and listener to ApiRequests.checkResponse.
 */
package com.brimeren.dijitalayna.api

import android.app.ProgressDialog
import android.content.Context
import com.google.gson.JsonObject
import com.quavatra.techlib.utils.AppUtils
import kotlin.jvm.internal.Ref

internal class CallPostJsonRespJsonCallback(
    private val progressDialogRef: Ref.ObjectRef<ProgressDialog>,
    private val errorMessage: String,
    private val context: Context?,
    private val responseListener: (JsonObject?) -> Unit
) : (JsonObject?) -> Unit {

    override fun invoke(response: JsonObject?) {
        // The reference is read only now, so a dialog stored into it after this callback was built
        // is the one that gets hidden.
        AppUtils.hideLoadingCircle(progressDialogRef.element)
        ApiRequests.checkResponse(
            response,
            errorMessage,
            context,
            responseListener
        )
    }
}
