/*
 * Sets up the gotev upload-service library once and then sends a file as a multipart POST,
 * relaying its progress and outcome to UploadCallbacks. init must run first: it sets the library
 * namespace, default channel, logging and OkHttp stack, creates the Android notification channel
 * and builds the notification config that later uploads attach. uploadFileToServer reports the
 * library's upload id through a lambda, and stopUpload cancels an upload by that id. notifyConfig
 * is the only state shared between calls.
 */
package com.quavatra.techlib.api

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.annotation.Keep
import androidx.lifecycle.LifecycleOwner
import com.quavatra.techlib.utils.AppUtils
import com.quavatra.techlib.utils.AppsEnum
import net.gotev.uploadservice.UploadServiceConfig
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.data.UploadNotificationAction
import net.gotev.uploadservice.data.UploadNotificationConfig
import net.gotev.uploadservice.data.UploadNotificationStatusConfig
import net.gotev.uploadservice.logger.UploadServiceLogger
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.request.RequestObserverDelegate
import net.gotev.uploadservice.okhttp.OkHttpStack
import net.gotev.uploadservice.protocols.multipart.MultipartUploadRequest

@Keep
object UploadService {

    private const val TAG="TL_UploadService"
    /**
     * Null until init runs; while null, uploads go out without this notification config and the
     * upload id lambda never fires, so stopUpload has no id to use.
     */
    private var notifyConfig: UploadNotificationConfig? = null
    private const val NOTIFY_CHANNEL_ID ="Upload"


    /**
     * Builds one status config per upload state (in progress, completed, error, cancelled), all
     * sharing the given icon and an empty action list and differing only in message and color.
     */
    private fun getNotificationConfig(notificationIcon:Int): UploadNotificationConfig {

        val actions = ArrayList<UploadNotificationAction>(1)


        val uploadProgress = UploadNotificationStatusConfig(
            "Yükleme",
            "Dosya Yükleniyor",
            notificationIcon,
            Color.BLUE,
            null,
            null,
            actions,
            true,
            true
        )


        val uploadCompleted = UploadNotificationStatusConfig(
            "Yükleme",
            "Yükleme Tamamlandı",
            notificationIcon,
            Color.GREEN,
            null,
            null,
            actions,
            true,
            true
        )


        val uploadError = UploadNotificationStatusConfig(
            "Yükleme",
            "Hata Oluştu!",
            notificationIcon,
            Color.RED,
            null,
            null,
            actions,
            true,
            true
        )




        // Unlike the other three states this call passes one argument fewer, leaving the last
        // parameter at its default value.
        val uploadCancelled = UploadNotificationStatusConfig(
            "Yükleme",
            "İşlem iptal edildi",
            notificationIcon,
            Color.YELLOW,
            null,
            null,
            actions,
            true
        )



        // The channel id must match the one created in initNotifyChannel and set as the library
        // default in init.
        return UploadNotificationConfig(
            NOTIFY_CHANNEL_ID,
            false,
            uploadProgress,
            uploadCompleted,
            uploadError,
            uploadCancelled
        )
    }

    private fun initNotifyChannel(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels are only available in OREO and higher.
        // So, add a check on SDK version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val channel = NotificationChannel(
                NOTIFY_CHANNEL_ID,
                "Upload channel",
                NotificationManager.IMPORTANCE_LOW
            )

            // Creating a channel whose id already exists does not add a second one, so calling
            // init again leaves a single channel.
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun init(appContext: Application,notificationIcon:Int,isDebug:Boolean) {


            UploadServiceConfig.namespace = appContext.packageName
            UploadServiceConfig.defaultNotificationChannel = NOTIFY_CHANNEL_ID


            UploadServiceLogger.setDevelopmentMode(isDebug)

            // Every upload request goes through the client returned by
            // RequestMgr.getUnsafeOkHttpClient.
            UploadServiceConfig.httpStack = OkHttpStack(RequestMgr.getUnsafeOkHttpClient())

            initNotifyChannel(appContext)

            notifyConfig = getNotificationConfig(notificationIcon)

    }

    /**
     * A null id, as when the id lambda never fired, is ignored; the fully qualified name reaches
     * the library's stopUpload instead of this object's.
     */
    fun stopUpload(uploadId: String?) {
        if (uploadId != null) {
            net.gotev.uploadservice.UploadService.stopUpload(uploadId)
        }
    }

    /**
     * Starts an asynchronous multipart POST of filePath under fileParamName, plus each non-null
     * entry of params as a form field; results arrive through the delegate below, and mUploadId
     * receives the id that stopUpload needs.
     */
    fun uploadFileToServer(
        uri: String,
        params: HashMap<String, String>?,
        fileParamName: String,
        filePath: String,
        lifecycleOwner: LifecycleOwner,
        context: Context,
        uploadCallbacks: UploadCallbacks?,
        mUploadId:(String)->Unit
    ) {
        AppUtils.writeLog(TAG,"->uploadFileToServer()")
        val fileHandlerDelegate = object : RequestObserverDelegate {
            override fun onCompleted(context: Context, uploadInfo: UploadInfo) {
                // Only logs; onSuccess is what reports a finished upload to the caller.
                AppUtils.writeLog(TAG,"onCompleted()")
            }

            override fun onCompletedWhileNotObserving() {
                AppUtils.writeLog(TAG,"onCompletedWhileNotObserving()")
            }

            override fun onError(
                context: Context,
                uploadInfo: UploadInfo,
                exception: Throwable
            ) {
                // The throwable is wrapped in an Exception for logging, and the callback receives
                // no error details.
                AppUtils.writeEx(TAG,"uploadFileToServer() onError: ", Exception(exception))
                uploadCallbacks?.onError()
            }

            override fun onProgress(context: Context, uploadInfo: UploadInfo) {
                uploadCallbacks?.onProgressUpdate(uploadInfo.progressPercent)
            }

            override fun onSuccess(
                context: Context,
                uploadInfo: UploadInfo,
                serverResponse: ServerResponse
            ) {
                // The response body bytes are decoded as UTF-8 before being handed to onFinish.
                uploadCallbacks?.onFinish(serverResponse.body.toString(Charsets.UTF_8))
            }
        }

        try {
            var multipartUploadRequest = MultipartUploadRequest(context, uri)
                .apply {
                    setMethod("POST")
                    addFileToUpload(filePath, fileParamName)
                    // A failed attempt is retried up to twice, so at most three attempts are made.
                    setMaxRetries(2)
                    // Entries with null values are skipped rather than sent as empty fields.
                    params?.keys?.forEach { key ->
                        val value = params[key]
                        value?.let {
                            addParameter(key, it)
                        }
                    }

                    notifyConfig?.let {
                        // The id is reported from inside the notification factory, which the
                        // library calls with the upload id; the factory returns the same shared
                        // config for every upload.
                        setNotificationConfig { _, uploadId ->
                            mUploadId.invoke(uploadId)
                            it
                        }
                    }

                }
            // Subscribing starts the upload and binds the delegate to lifecycleOwner's lifecycle.
            multipartUploadRequest.subscribe(context, lifecycleOwner, fileHandlerDelegate)
        } catch (e: Exception) {
            // Exceptions thrown while building or starting the request are logged and reported
            // through the parameterless onError.
            AppUtils.writeEx(TAG,"uploadFileToServer() ex: ", e)
            uploadCallbacks?.onError()
        }

    }



    fun checkForceUpdateFromServer(app: AppsEnum) {
    }
}
