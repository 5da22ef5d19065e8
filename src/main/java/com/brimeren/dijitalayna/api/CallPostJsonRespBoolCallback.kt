/*
 * Hides the loading dialog held in the reference, then forwards the Boolean result unchanged to
 * the listener.
 */
package com.brimeren.dijitalayna.api

import android.app.ProgressDialog
import com.quavatra.techlib.utils.AppUtils
import kotlin.jvm.internal.Ref

internal class CallPostJsonRespBoolCallback(
    private val progressDialogRef: Ref.ObjectRef<ProgressDialog>,
    private val responseListener: (Boolean) -> Unit
) : (Boolean) -> Unit {

    override fun invoke(result: Boolean) {
        // Hiding comes first, so the dialog is gone before the listener runs.
        AppUtils.hideLoadingCircle(progressDialogRef.element)
        responseListener(result)
    }
}
