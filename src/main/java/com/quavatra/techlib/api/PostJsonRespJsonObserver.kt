/*
 * Turns a single POST result into a nullable JsonObject callback: success passes the response cast
 * to JsonObject, and any error is logged under RequestMgr.TAG and reported as null instead.
 */
package com.quavatra.techlib.api

import android.util.Log
import com.google.gson.JsonObject
import com.quavatra.techlib.api.RequestMgr.TAG
import io.reactivex.rxjava3.observers.DisposableSingleObserver

class PostJsonRespJsonObserver(private val responseListener: (JsonObject?) -> Unit) : DisposableSingleObserver<Any>() {
    override fun onError(e: Throwable) {
        Log.e(TAG, "postJsonRespJson() Ex:", e)
        responseListener(null)
    }

    override fun onSuccess(json: Any) {
        responseListener(json as JsonObject?)
    }
}
