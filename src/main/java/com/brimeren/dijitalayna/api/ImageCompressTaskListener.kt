/*
 * Reports an image compression outcome through Ref holders shared with the caller, which reads the
 * file and completion flag.
 */
package com.brimeren.dijitalayna.api

import com.brimeren.dijitalayna.chat.IImageCompressTaskListener
import java.io.File
import kotlin.jvm.internal.Ref

class ImageCompressTaskListener (
    private val mFile: Ref.ObjectRef<File?>,
    private val isCompressed: Ref.BooleanRef
) : IImageCompressTaskListener {
    override fun onComplete(compressed: MutableList<File>?) {
        this.mFile.element = compressed?.get(0)
        this.isCompressed.element = true
    }

    override fun onError(error: Throwable?) {
        // Set on error too, so the flag means finished rather than succeeded.
        this.isCompressed.element = true
    }
}
