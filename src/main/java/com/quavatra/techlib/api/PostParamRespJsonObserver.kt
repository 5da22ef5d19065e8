/*
 * Turns a single POST result into a JsonObject callback: success casts to a non-null JsonObject,
 * so another type throws there, and any error is logged and reported as null.
 */
package com.quavatra.techlib.api

import android.util.Log
import com.google.gson.JsonObject
import com.quavatra.techlib.api.RequestMgr.TAG
import io.reactivex.rxjava3.observers.DisposableSingleObserver

class PostParamRespJsonObserver(private val responseListener: (JsonObject?) -> Unit) : DisposableSingleObserver<Any>() {
    override fun onError(e: Throwable) {
        Log.e(TAG, "postParamRespJson() Ex:", e)
        responseListener(null)
    }

    override fun onSuccess(json: Any) {
        responseListener(json as JsonObject)
    }
}
