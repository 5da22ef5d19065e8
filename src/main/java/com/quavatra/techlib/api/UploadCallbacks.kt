/*
 * Upload listener whose default overloads drop the id and source, forwarding numeric progress
 * strings and errors to the simpler methods; non-numeric progress is ignored.
 */
package com.quavatra.techlib.api

import androidx.annotation.Keep

@Keep
interface UploadCallbacks {
    fun uploadStart()
    fun onProgressUpdate(progress: Int)
    fun onError()
    fun onFinish(result: String?)
    fun onProgressUpdate(id: Int, source: String, progress: String) {
        progress.toIntOrNull()?.let { onProgressUpdate(it) }
    }
    fun onError(id: Int, ex: Exception) = onError()
}
