/*
 * Bridges the compression listener to a single boolean callback and stores the outcome in the
 * shared ImageCompressTask.filePath before reporting it.
 */
package com.brimeren.dijitalayna.api

import com.brimeren.dijitalayna.chat.IImageCompressTaskListener
import com.brimeren.dijitalayna.chat.ImageCompressTask
import java.io.File

/** The compression's outcome as a flag; the compressed file, null on failure, is left in ImageCompressTask.filePath. */
interface ImageCompressTaskCallback : IImageCompressTaskListener {
    fun onComplete(isSuccess: Boolean)

    override fun onComplete(compressed: List<File>) {
        // Only the first file is kept. An empty list stores null yet still reports true.
        ImageCompressTask.filePath = compressed.firstOrNull()
        // filePath is set before this call, so the listener can read it straight away.
        onComplete(true)
    }

    override fun onError(error: Throwable) {
        ImageCompressTask.filePath = null
        onComplete(false)
    }
}
