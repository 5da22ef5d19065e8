/*
 * Listener interface through which a download reports errors, string values, completion and the
 * final response body.
 */
package com.quavatra.techlib.api

import androidx.annotation.Keep
import okhttp3.ResponseBody

@Keep
interface DownloadCallbacks {
    fun onError(throwable: Throwable)

    fun onNext(value: String)
    fun onComplete()
    fun onFinish(responseBody: ResponseBody)
}
