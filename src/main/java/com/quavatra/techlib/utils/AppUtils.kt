/*
 * Provides Android helpers for the library: package-install checks, downloading an image into a
 * Bitmap, reading the device's ANDROID_ID, building alert and progress dialogs, reading the app
 * version and JSON values, and tagged logging. The object keeps no state between calls, so its
 * methods can be called in any order. Most helpers log through writeEx and writeLog.
 * getBitmapfromUrl and showDialog report through callbacks rather than return values. On null
 * input, each of them calls its callback with null or false at once.
 */
package com.quavatra.techlib.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.Settings
import android.util.Log

import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

@Keep
object AppUtils{
    /**
     * Tag for this object's own log lines; writeEx and writeLog take a TAG parameter that shadows
     * it.
     */
    private const val TAG: String="TL_AppUtils"

    fun isTechpassAppInstalled(context: Context): Boolean{
            // Delegates to isPackageInstalled for the package com.tl.techpass and logs the answer
            // at info level.
            val isInstalled = isPackageInstalled("com.tl.techpass",context)
            Log.i(TAG, "Techpass Application has installed? "+isInstalled)
            return isInstalled
    }

    fun isPackageInstalled(
        packageName: String,
        context: Context
    ) : Boolean {
        // getPackageInfo throws NameNotFoundException for an unknown package, which maps to false;
        // any other exception propagates to the caller.
        return try {
            context.packageManager.getPackageInfo(packageName,0)
            true
        }catch (e: PackageManager.NameNotFoundException){
            false
        }
    }
    /*
    * I M A G E
    * */
    fun getBitmapfromUrl(imageUrl: String?, bitmap : (Bitmap?) -> Unit) {
        // A null URL calls the callback at once, on the caller's thread, with null.
        if(imageUrl == null) {
            bitmap.invoke(null)
            return
        }
        // Download and decode the image off the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            // this method is used for getting image from URL and storing that
            // image inside bitmap.
            // Any failure, from a malformed URL to a network error, is logged and yields null;
            // decodeStream also returns null for data it cannot decode.
            val bmp = try {
                // The cast throws for a URL whose connection is not HTTP; the catch below turns
                // that into a null result.
                val connection = URL(imageUrl).openConnection() as HttpURLConnection

                connection.doInput = true
                connection.connect()
                val input: InputStream = connection.inputStream
                // The inner finally closes the stream and disconnects even when decoding throws;
                // the outer catch still logs it and yields null.
                try { BitmapFactory.decodeStream(input) } finally { input.close(); connection.disconnect() }
            }catch (e: Exception){
                writeEx(TAG, "getBitmapfromUrl(url: $imageUrl) ex: ", e)
                null
            }
            // The callback runs on an IO dispatcher thread, not the main thread, so callers that
            // touch views must switch threads themselves.
            bitmap.invoke(bmp)
        }
    }
    /*
    * P R O G R E S
    * */
    @SuppressLint("HardwareIds")
    fun getDeviceId(appContext : Context): String?{
        // Returns the ANDROID_ID setting and logs it; a null setting or any exception gives null.
        return try {
            val deviceId = Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)
            if(deviceId == null){
                writeLog(TAG, "->getDeviceId() return: null")
                null
            }else{
                writeLog(TAG, "->getDeviceId() return: $deviceId")
                deviceId
            }
        }catch (e: Exception){
            e.message?.let { Log.e(TAG, "getDeviceId() deviceId ex: $it") }
            e.printStackTrace()
            writeLog(TAG, "->getDeviceId() return: null")
            null
        }
    }
    /**
     * A null message or context gives callback(false) and no dialog. Otherwise the dialog is shown
     * before returning. Example: cancelable = true adds a Cancel button, so Cancel gives false and
     * the positive button gives true.
     */
    fun showDialog(context: Context?, title: String, message: String?, cancelable: Boolean? = false, positiveText: String? = null, callback: ((Boolean) -> Unit)? = null): AlertDialog? {
        if(message == null || context == null){
            callback?.invoke(false)
            return null
        }

        // The callback is cleared after its first call so it fires only once.
        var pendingCallback = callback
        val dialog = AlertDialog.Builder(context).apply {
            // A null cancelable keeps the builder's default. With false, back press and outside
            // touch do nothing, so only the positive button closes the dialog.
            if(cancelable != null) this.setCancelable(cancelable)
            if(cancelable == true){
                setNegativeButton(android.R.string.cancel){
                        dialog, which ->
                    pendingCallback?.invoke(false)
                    pendingCallback = null
                }
            }
            setTitle(title)
            setMessage(message)
            setPositiveButton(positiveText?:context.getString(android.R.string.ok)){
                    dialog, which ->
                pendingCallback?.invoke(true)
                pendingCallback = null
            }
            // Back press or an outside touch on a cancelable dialog reports false; every path
            // clears pendingCallback, so only the first outcome reaches the caller.
            val cancelListener = DialogInterface.OnCancelListener {
                    pendingCallback?.invoke(false)
                    pendingCallback = null
            }
            setOnCancelListener(cancelListener)

        }.create()
        // The returned dialog is already visible and can be passed to hideDialog.
        dialog.show()
        return dialog
    }
    /** The dialog of showDialog; closing it also closes the context when that is an Activity. */
    fun showDialogAndCloseContext(context: Context, title: String, message: String) {
        // With cancelable left false, only the positive button reaches the callback, which ignores
        // its Boolean; a non-Activity context is not finished.
        showDialog(context, title, message) { (context as? Activity)?.finish() }
    }
    /**
     * The dialog is built but not shown; the caller must call show(). The horizontal style sets
     * max to 100, so progress is set as a percentage.
     */
    fun infiniteLoadingCircle(context: Context?, message: String, cancelable: Boolean = false, horizontal: Boolean = false): ProgressDialog? {
        if (context == null) return null
        val progressDialog = ProgressDialog(context)
        progressDialog.setCancelable(cancelable)
        if (horizontal) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog.max = 100
        }

        progressDialog.setMessage(message)
        return progressDialog
    }
    fun hideDialog(dialog: AlertDialog?) {
        // hide() makes the dialog invisible without dismissing it, so the same instance can be
        // shown again.
        dialog?.let {
            it.hide()
        }
    }
    fun hideLoadingCircle(dialog: ProgressDialog?) {
        // Dismisses, then cancels. A null dialog does nothing, and exceptions from either call are
        // ignored.
        try{
            dialog?.let {
                it.dismiss()
            }

            dialog?.let {
                it.cancel()
            }
        }catch (e: Exception){

        }

    }
    /*
    * D E T A I L
    * */
    fun getAppVersion(context: Context): String{
        // Reads the versionName of this application's own package.
        val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        return pInfo.versionName
    }

    /*
    * J S O N
    * */
    fun isJsonHasKey(json: JsonObject, key: String): Boolean = json.has(key)

    /** The key's value as text, or defaultValue when the key is missing or null. */
    fun getJsonPairValue(json: JsonObject, key: String, defaultValue: String): String? {
        val value = json.get(key)
        // Example: with {"a":"x","n":5,"b":null}, "a" gives "x", "n" gives "5", and "b" or a
        // missing key gives defaultValue. An object or array value makes asString throw.
        return if (value == null || value.isJsonNull) defaultValue else value.asString
    }

    /*
    * L O G
    * */
    fun writeEx(TAG: String, detail: String, ex: Exception?) {
        // With an exception, the detail and message are joined by a space (for example "fail:
        // boom"), and the line is skipped when the message is null. The stack trace is then
        // printed. A null exception logs the detail alone.
        try{
            ex?.let{
                it.message?.let {
                    Log.e(TAG, "$detail $it")
                }
                it.printStackTrace()
            }?:run{
                Log.e(TAG, "$detail")
            }
        }catch (ex: Exception){
            ex.printStackTrace()
        }
    }
    fun writeLog(TAG: String, detail: String) {
        // Logs at info level under the given tag.
        Log.i(TAG, "$detail")
    }

}
