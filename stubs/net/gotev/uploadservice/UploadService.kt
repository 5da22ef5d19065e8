// Stand-in for net.gotev:uploadservice 4.x: the uploads under way, by upload id, so that one can be stopped.
package net.gotev.uploadservice

import okhttp3.Call
import java.util.concurrent.ConcurrentHashMap

/**
 * A plain object holding OkHttp calls, not the Android service of the library, and there is no
 * stopAllUploads.
 */
object UploadService {
    internal val calls = ConcurrentHashMap<String, Call>()

    fun stopUpload(uploadId: String) {
        calls.remove(uploadId)?.cancel()
    }
}
