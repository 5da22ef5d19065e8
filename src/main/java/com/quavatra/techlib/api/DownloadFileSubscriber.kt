/*
 * Forwards a download stream to DownloadCallbacks one event at a time, casting each emitted item
 * to String, so an item of any other type throws inside onNext.
 */
package com.quavatra.techlib.api

import io.reactivex.rxjava3.subscribers.DisposableSubscriber

class DownloadFileSubscriber(private val downloadCallbacks: DownloadCallbacks)
    : DisposableSubscriber<Any>() {
    override fun onNext(response: Any) {
        downloadCallbacks.onNext(response as String)
    }

    override fun onError(t: Throwable) {
        downloadCallbacks.onError(t)
    }

    override fun onComplete() {
        downloadCallbacks.onComplete()
    }
}
