/*
 * For a parameter POST with a JSON reply: it hides the loading dialog, which is read from the
 * reference at call time, then delegates the response, error message, context and listener to
 * ApiRequests.checkResponse.
 */
package com.brimeren.dijitalayna.api

import android.app.ProgressDialog
import android.content.Context
import com.google.gson.JsonObject
import com.quavatra.techlib.utils.AppUtils
import kotlin.jvm.internal.Ref

internal class CallPostParamRespJsonCallback(
    private val progressDialogRef: Ref.ObjectRef<ProgressDialog>,
    private val errorMessage: String,
    private val context: Context?,
    private val responseListener: (JsonObject?) -> Unit
) : (JsonObject?) -> Unit {

    override fun invoke(response: JsonObject?) {
        AppUtils.hideLoadingCircle(progressDialogRef.element)
        ApiRequests.checkResponse(response, errorMessage, context, responseListener)
    }
}
