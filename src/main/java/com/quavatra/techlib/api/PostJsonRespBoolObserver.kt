/*
 * Turns a single POST result into a nullable Boolean callback: true or false come from a
 * successful response cast to Boolean, while null means the request failed and was logged.
 */
package com.quavatra.techlib.api

import android.util.Log
import com.quavatra.techlib.api.RequestMgr.TAG
import io.reactivex.rxjava3.observers.DisposableSingleObserver

class PostJsonRespBoolObserver(private val responseListener: (Boolean?) -> Unit) : DisposableSingleObserver<Any>() {
    override fun onError(e: Throwable) {
        Log.e(TAG, "postJsonRespBool() Ex:", e)
        responseListener(null)
    }

    override fun onSuccess(response: Any) {
        responseListener(response as Boolean)
    }
}
