/*
 * Streams a file into an OkHttp request in 8 KB chunks. uploadStart() is called once before the
 * first read, and onProgressUpdate() after every chunk, so the same percentage can be reported
 * more than once.
 */
package com.quavatra.techlib.api

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File

// The file's bytes as a request body, reporting the start and each percent sent.
class ProgressRequestBody(private val file: File, private val uploadCallbacks: UploadCallbacks) : RequestBody() {
    override fun contentType(): MediaType? = null

    /**
     * OkHttp sends this as Content-Length, so it has to match the number of bytes that writeTo()
     * writes.
     */
    override fun contentLength() = file.length()

    override fun writeTo(sink: BufferedSink) {
        val total = file.length()
        var sent = 0L
        val buffer = ByteArray(8192)
        uploadCallbacks.uploadStart()
        file.inputStream().use { input ->
            while (true) {
                val read = input.read(buffer)
                if (read == -1) break
                sink.write(buffer, 0, read)
                sent += read
                // It multiplies before dividing, so the Long arithmetic keeps its precision. For
                // example, 4096 of 10000 bytes gives 409600 / 10000 = 40.
                uploadCallbacks.onProgressUpdate((sent * 100 / total).toInt())
            }
        }
    }
}
