// Stand-in for net.gotev:uploadservice 4.x: a multipart upload sent with the configured OkHttp client on a
// thread of its own, retried on I/O errors, with its status notification; the observer hears of it on the main thread.
// A file that is not there is refused as it is added (FileNotFoundException).
package net.gotev.uploadservice.protocols.multipart

import android.app.NotificationManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import net.gotev.uploadservice.UploadService
import net.gotev.uploadservice.UploadServiceConfig
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.data.UploadNotificationConfig
import net.gotev.uploadservice.data.UploadNotificationStatusConfig
import net.gotev.uploadservice.logger.UploadServiceLogger
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.request.RequestObserverDelegate
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.net.URLConnection
import java.util.UUID
import kotlin.concurrent.thread

/**
 * Uploads run on a plain thread, not in the library's foreground service, so an upload ends when
 * the process does.
 */
class MultipartUploadRequest(private val context: Context, private val serverUrl: String) {
    private var method = "POST"
    private var maxRetries = 0
    private val files = ArrayList<Pair<String, File>>()
    private val parameters = ArrayList<Pair<String, String>>()
    private var notificationConfig: ((Context, String) -> UploadNotificationConfig)? = null

    fun setMethod(method: String) {
        this.method = method
    }

    fun addFileToUpload(filePath: String, parameterName: String) {
        if (!File(filePath).isFile) throw FileNotFoundException(filePath)
        files.add(parameterName to File(filePath))
    }

    fun setMaxRetries(maxRetries: Int) {
        this.maxRetries = maxRetries
    }

    fun addParameter(paramName: String, paramValue: String) {
        parameters.add(paramName to paramValue)
    }

    fun setNotificationConfig(config: (context: Context, uploadId: String) -> UploadNotificationConfig) {
        notificationConfig = config
    }

    fun subscribe(context: Context, lifecycleOwner: LifecycleOwner, delegate: RequestObserverDelegate): String {
        val uploadId = UUID.randomUUID().toString()
        val notification = notificationConfig?.invoke(context, uploadId)
        val main = Handler(Looper.getMainLooper())
        val total = files.sumOf { it.second.length() }
        var sent = 0L
        fun report(event: (UploadInfo) -> Unit) {
            val info = UploadInfo(uploadId, sent, total)
            main.post {
                // Once the owner is destroyed, every event becomes onCompletedWhileNotObserving,
                // progress included, so it can come many times; the library calls it once, for an
                // upload that ended unobserved.
                if (lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) event(info)
                else delegate.onCompletedWhileNotObserving()
            }
        }
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            parameters.forEach { addFormDataPart(it.first, it.second) }
            files.forEach { (name, file) ->
                addFormDataPart(name, file.name, object : RequestBody() {
                    override fun contentType() =
                        MediaType.parse(URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream")

                    override fun contentLength() = file.length()

                    override fun writeTo(sink: BufferedSink) {
                        val buffer = ByteArray(8192)
                        file.inputStream().use { input ->
                            while (true) {
                                val read = input.read(buffer)
                                if (read == -1) break
                                sink.write(buffer, 0, read)
                                sent += read
                                report { delegate.onProgress(context, it) }
                            }
                        }
                    }
                })
            }
        }.build()
        val client = UploadServiceConfig.httpStack?.client ?: OkHttpClient()
        notify(notification, notification?.progress, uploadId)
        thread(name = "upload-$uploadId") {
            var attempt = 0
            while (true) {
                sent = 0
                val call = client.newCall(Request.Builder().url(serverUrl).method(method, body).build())
                UploadService.calls[uploadId] = call
                try {
                    call.execute().use { response ->
                        val serverResponse = ServerResponse(response.code(), response.body()?.bytes() ?: ByteArray(0))
                        UploadServiceLogger.debug("upload $uploadId answered ${response.code()}")
                        if (response.isSuccessful) {
                            notify(notification, notification?.success, uploadId)
                            report { delegate.onSuccess(context, it, serverResponse) }
                        } else {
                            notify(notification, notification?.error, uploadId)
                            // A non-2xx answer arrives as an IOException here, where the library
                            // passes an UploadError that holds the ServerResponse.
                            report { delegate.onError(context, it, IOException("HTTP ${response.code()}")) }
                        }
                    }
                    break
                } catch (e: IOException) {
                    // Retries start at once, with no growing wait as in the library, and a cancel
                    // reports the IOException, not UserCancelledUploadException.
                    if (call.isCanceled || attempt++ >= maxRetries) {
                        notify(notification, if (call.isCanceled) notification?.cancelled else notification?.error, uploadId)
                        report { delegate.onError(context, it, e) }
                        break
                    }
                }
            }
            UploadService.calls.remove(uploadId)
            report { delegate.onCompleted(context, it) }
        }
        return uploadId
    }

    /**
     * Only the icon, colour, title, message and autoClear are used: no large icon, click intent,
     * actions, ringtone, progress bar or placeholders, all of which the library applies.
     */
    private fun notify(config: UploadNotificationConfig?, status: UploadNotificationStatusConfig?, uploadId: String) {
        if (config == null || status == null) return
        val notification = NotificationCompat.Builder(context, config.notificationChannelId)
            .setSmallIcon(status.iconResourceID).setColor(status.iconColorInt)
            .setContentTitle(status.title).setContentText(status.message)
            .setAutoCancel(status.autoClear).build()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(uploadId.hashCode(), notification)
    }
}
