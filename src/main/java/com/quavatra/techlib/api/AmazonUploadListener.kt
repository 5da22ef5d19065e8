/*
 * Bridges an S3 TransferUtility upload to the optional UploadCallbacks: errors are logged and
 * reported, progress is turned into a whole percent, and only the COMPLETED state ends the upload
 * with onFinish(null). When no callbacks are given, every event is still logged.
 */
package com.quavatra.techlib.api

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.quavatra.techlib.utils.AppUtils

class AmazonUploadListener(private val uploadCallbacks: UploadCallbacks?) : TransferListener {
    override fun onError(id: Int, ex: Exception) {
        AppUtils.writeEx(RequestMgr.TAG, "amazonS3Method() UPLOAD ERROR -ID: $id, ex:", ex)
        uploadCallbacks?.onError()
    }

    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
        // Truncates toward zero, so 512 of 2048 bytes gives 25; if bytesTotal is 0 and
        // bytesCurrent is 0, the double division gives NaN, which toInt turns into 0.
        val percentDone = (bytesCurrent.toDouble() / bytesTotal * 100.0).toInt()
        AppUtils.writeLog(RequestMgr.TAG, "amazonS3Method() UPLOAD -ID: $id, percent done = $percentDone")

        uploadCallbacks?.onProgressUpdate(percentDone)
    }

    override fun onStateChanged(id: Int, state: TransferState) {
        // Every other state is ignored here, so failures reach the callbacks only through onError.
        if (state == TransferState.COMPLETED) {
            AppUtils.writeLog(RequestMgr.TAG, "amazonS3Method() onStateChanged() COMPLETED")
            uploadCallbacks?.onFinish(null)
        }
    }
}
