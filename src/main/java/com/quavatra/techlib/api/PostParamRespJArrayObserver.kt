/*
 * Turns a single POST result into a nullable JsonArray callback: success passes the response cast
 * to JsonArray, and any error is logged under RequestMgr.TAG and reported as null instead.
 */
package com.quavatra.techlib.api

import android.util.Log
import com.google.gson.JsonArray
import com.quavatra.techlib.api.RequestMgr.TAG
import io.reactivex.rxjava3.observers.DisposableSingleObserver

class PostParamRespJArrayObserver(private val responseListener: (JsonArray?) -> Unit) : DisposableSingleObserver<Any>() {
    override fun onError(e: Throwable) {
        Log.e(TAG, "postParamRespJArray() Ex:", e)
        responseListener(null)
    }

    override fun onSuccess(response: Any) {
        responseListener(response as JsonArray?)
    }
}
