package com.quavatra.techlib.api

import androidx.annotation.Keep

@Keep
interface UploadCallbacks {
    fun uploadStart()
    fun onProgressUpdate(progress: Int)
    fun onError()
    fun onFinish(result: String)
}
