// Stand-in for net.gotev:uploadservice 4.x: logs the uploads to logcat in development mode.
package net.gotev.uploadservice.logger

import android.util.Log

object UploadServiceLogger {
    private var developmentMode = false

    fun setDevelopmentMode(devModeOn: Boolean) {
        developmentMode = devModeOn
    }

    internal fun debug(message: String) {
        if (developmentMode) Log.d("UploadService", message)
    }
}
