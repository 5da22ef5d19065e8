/*
 * Adapts the library's UploadCallbacks events to S3-style transfer callbacks. A percentage
 * progress becomes a byte pair out of 100. An error maps to TransferState.FAILED and a finish to
 * TransferState.COMPLETED, and both go to onUploadComplete.
 */
package com.brimeren.dijitalayna.api

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.quavatra.techlib.api.UploadCallbacks

/**
 * The S3 upload's events, as APIService.amazonUpload reports them (progress, finish, error), and its
 * outcome as a (Boolean) -> Unit, true when the upload completed.
 */
interface AmazonUploadCallback : UploadCallbacks, (Boolean) -> Unit {
    fun onUploadComplete(state: TransferState?) {}
    fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {}
    fun onComplete(isSuccess: Boolean) {}

    /**
     * Implementers override onComplete, since invoking the object as a function forwards here.
     */
    override fun invoke(isSuccess: Boolean) = onComplete(isSuccess)
    override fun uploadStart() {}
    /**
     * Example: progress 40 becomes onProgressChanged(0, 40, 100), and the id is always 0.
     */
    override fun onProgressUpdate(progress: Int) = onProgressChanged(0, progress.toLong(), 100)
    override fun onError() = onUploadComplete(TransferState.FAILED)
    override fun onFinish(result: String?) = onUploadComplete(TransferState.COMPLETED)
}
