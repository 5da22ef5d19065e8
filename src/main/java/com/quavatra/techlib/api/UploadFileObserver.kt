/*
 * Reports an upload result as (success, text): the server's String reply with true, or the error's
 * message with false after the error is logged.
 */
package com.quavatra.techlib.api

import com.quavatra.techlib.api.RequestMgr.TAG
import com.quavatra.techlib.utils.AppUtils
import io.reactivex.rxjava3.observers.DisposableSingleObserver

class UploadFileObserver(private val responseListener: (Boolean, String) -> Unit) : DisposableSingleObserver<Any>() {
    override fun onError(e: Throwable) {
        // Takes message first, then localizedMessage, and falls back to an empty string so the
        // listener never gets null.
        val errMsg = e.message ?: e.localizedMessage ?: ""
        try {
            AppUtils.writeEx(TAG, "uploadFile() ex: ", Exception(e))
        } catch (jEx: Exception) {
            // If logging the wrapped throwable fails, only its message is logged, and the listener
            // is still called below.
            AppUtils.writeEx(TAG, "uploadFile() ex1: ", Exception(errMsg))
        }
        responseListener.invoke(false, errMsg)
    }

    override fun onSuccess(s: Any) {
        responseListener.invoke(true, s as String)
    }
}
