/*
 * Adapts the library's upload callbacks to one Boolean completion callback: onError reports false
 * and onFinish reports true, discarding the image URL.
 */
package com.brimeren.dijitalayna.api

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import com.quavatra.techlib.api.UploadCallbacks

internal class AmazonUploadCallbacks(
    private val isCompleted: (Boolean) -> Unit,
    private val context: Context?,
    private val progressDialog: ProgressDialog?
) : UploadCallbacks {

    override fun onError() {
        isCompleted(false)
    }

    override fun onProgressUpdate(percentage: Int) {
        // Progress is dropped when the context is null or not an Activity; otherwise the dialog is
        // updated on the UI thread, and only while it is showing.
        if (context is Activity)
        context.runOnUiThread {
            if (progressDialog != null && progressDialog.isShowing){
                progressDialog.progress = percentage
            }
        }
    }

    override fun onFinish(imageURL: String?) {
        isCompleted(true)
    }

    override fun uploadStart() {

    }
}
