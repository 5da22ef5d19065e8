package com.quavatra.techlib.api

import androidx.annotation.Keep

@Keep
interface DownloadCallbacks {
    fun onError(throwable: Throwable)

    fun onNext(value: String)
    fun onComplete()
}
