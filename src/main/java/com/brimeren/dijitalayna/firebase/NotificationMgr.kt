/*
 * Connects OneSignal push notifications to the app. initMS sets up the SDK and its opened and
 * foreground handlers, and onNotificationReceived rebuilds an incoming push with its title, body,
 * click intent and optional image before completing the OneSignal event. Title and body fall back
 * to keys in additionalData. They travel with the "Menu" and "Parametre" values in a Bundle stored
 * under the "notification" extra, which is both broadcast as "ACTION_STRING_ACTIVITY" and read
 * back by notifyClickIntentCheck. The single broadcastReceiver field is shared state, and
 * BaseApplication.upCatcher holds the badge count and last token.
 */
package com.brimeren.dijitalayna.firebase

import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.onesignal.OSNotification
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OneSignal
import com.brimeren.dijitalayna.base.BaseApplication
import com.quavatra.techlib.utils.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import me.leolin.shortcutbadger.ShortcutBadgeException
import me.leolin.shortcutbadger.ShortcutBadger
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

object NotificationMgr {
    private const val TAG = "TL_NotificationMgr"

    /**
     * Holds the one receiver registered by registerForegroundNotifications. onPause and onStop
     * unregister it but leave the field set, so a later registration first tries to unregister it
     * again and absorbs the failure.
     */
    private var broadcastReceiver: BroadcastReceiver? = null

    private const val LAST_TOKEN = "lastToken"
    private const val BADGE_COUNT = "badgeCount"

    /**
     * Builds the same Bundle shape as onNotificationReceived. The caller's intent is mutated, so
     * each click replaces the previous "notification" extra. FLAG_ACTIVITY_NEW_TASK is needed
     * because initMS passes an application context, not an Activity.
     */
    private fun onNotificationClick(context: Context, message: String?, menuId: String?, parametre: String?, intent: Intent) {
        val notificationBundle = Bundle()
        menuId?.let { notificationBundle.putString("menuID", it) }
        parametre?.let{ notificationBundle.putString("parametre", it)}
        // putString returns Unit, so let yields non-null and the elvis runs only when message is
        // null, which stores "Bildirim". notifyClickIntentCheck acts only when a message is
        // present.
        message?.let { notificationBundle.putString("message", it) } ?: notificationBundle.putString("message", "Bildirim")
        intent.putExtra("notification", notificationBundle)
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.setPackage(context.applicationContext.packageName)
        context.startActivity(intent)
    }

    fun registerForegroundNotifications(context: Context,
                                        onNotifyReceived: (message: String, menuId: String?, parametre: String?) -> Unit) {
        // The old receiver may already be unregistered by onPause or onStop, so any exception is
        // swallowed before a new one replaces it.
        if(broadcastReceiver != null) {
            try {
                context.unregisterReceiver(broadcastReceiver)
            } catch (ex:Exception) { }
            broadcastReceiver = null
        }
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val bundle = intent.getBundleExtra("notification")
                AppUtils.writeLog(TAG, "broadcastReceiver onReceive: $bundle")

                if (bundle != null) {
                    val message = bundle.getString("message")
                    // Broadcasts without a message are ignored; menuID and parametre may be null.
                    if (message != null) {
                        AppUtils.writeLog(TAG, "broadcastReceiver onReceive message: $message")
                        onNotifyReceived(message, bundle.getString("menuID"), bundle.getString("parametre"))
                    }
                }
            }
        }
        val intentFilter = IntentFilter("ACTION_STRING_ACTIVITY")
        // RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts, matching the
        // package-scoped broadcast sent from onNotificationReceived.
        ContextCompat.registerReceiver(context, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    fun onPause(context: Context) {
        try {
            broadcastReceiver?.let { context.unregisterReceiver(it) }
        } catch (ex: IllegalArgumentException) {
            AppUtils.writeEx(TAG,"onPause() ex:", ex)
        }
    }

    fun onStop(context: Context) {
        try {
            broadcastReceiver?.let { context.unregisterReceiver(it) }
        } catch ( ignored: IllegalArgumentException) { }
    }

    fun onStart(activity: Activity) {
    }

    /**
     * From Android 12 on, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
     * there; older versions get FLAG_UPDATE_CURRENT alone.
     */
    fun getPendingIntentFlags() : Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    }

    fun onNotificationReceived(
        lifecycleScope: CoroutineScope,
        context: Context,
        notificationReceivedEvent: OSNotificationReceivedEvent,
        toActivityIntent: Intent,
        icon: Int) {
        Log.i(TAG,"->onNotificationReceived()")
        val notification = notificationReceivedEvent.notification ?: return
        var title = notification.title
        // Fallback example: title null and additionalData {"title":"Hi"} gives title "Hi"; a null
        // additionalData makes has() compare null to true, so the fallback is skipped.
        if (title == null && notification.additionalData?.has("title") == true)
            title = notification.additionalData?.getString("title")

        var body = notification.body
        if (body == null && notification.additionalData?.has("body") == true)
            body = notification.additionalData?.getString("body")

        val menuId = if(notification.additionalData?.has("Menu") == true) notification.additionalData?.getString("Menu") else null
        val parametre = if(notification.additionalData?.has("Parametre") == true) notification.additionalData?.getString("Parametre") else null
        var badge: Int? = null
        try {
            // JSONObject.getInt also converts a numeric string, so "5" gives 5. A value such as
            // "abc" throws, and the catch leaves badge null.
            badge = if(notification.additionalData?.has("badge") == true)
                notification.additionalData?.getInt("badge")
                    ?: notification.additionalData?.getString("badge")?.toInt()
            else null
        } catch (ignored: Exception) { }

        var image: String? = null
        try {
            // getString throws when "media" is absent; the catch leaves image null, which selects
            // the plain text style below.
            image = notification.additionalData?.getString("media")
        } catch (ex: Exception) { }
        // A push with no body is treated as data only: at most the badge is updated, and nothing
        // is built or broadcast.
        if(body.isNullOrEmpty()) {
            if(badge != null)
                updateBadgeCount(context, badge)
            return
        }
        val notificationBundle = Bundle()
        menuId?.let { notificationBundle.putString("menuID", it) }
        parametre?.let{ notificationBundle.putString("parametre", it)}
        // body is non-empty here, so the bundle always carries a message.
        body?.let { notificationBundle.putString("message", it) }

        toActivityIntent.putExtra("notification", notificationBundle)
        toActivityIntent.action = Intent.ACTION_MAIN
        toActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        toActivityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        toActivityIntent.setPackage(context.applicationContext?.packageName)

        // The intents differ only in extras, so each push gets its own request code; with one
        // shared code FLAG_UPDATE_CURRENT would rewrite the extras behind earlier notifications.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            context, notification.notificationId.hashCode(), toActivityIntent, getPendingIntentFlags()
        )

        // Posts to the channel id "Default".
        val builder = NotificationCompat.Builder(context, "Default")
        builder.setSmallIcon(icon)
        builder.setContentTitle(title)
        builder.setContentText(body)
        builder.setAutoCancel(true)
        builder.color = context.resources.getColor(android.R.color.white)
        builder.setContentIntent(pendingIntent)

        // Set by a Glide callback and polled by the waiting thread below, so it must be safe to
        // read across threads.
        val isImageReady = AtomicBoolean(false)
        // what the style and picture are set to, for the builder that OneSignal hands in
        var style: NotificationCompat.Style? = null
        var picture: Bitmap? = null
        if(image == null) {
            // BigTextStyle lets a long body expand; with no download to wait for, the flag is set
            // at once.
            val bigText = NotificationCompat.BigTextStyle()
            bigText.bigText(body)
            builder.setStyle(bigText)
            style = bigText
            isImageReady.set(true)
        } else {
            AppUtils.writeLog(TAG,"notificationReceived() image: $image")
            // A CustomTarget built with no size asks Glide for the image at its original size.
            val simpleTarget: CustomTarget<Bitmap> = object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    AppUtils.writeLog(TAG,"notificationReceived() Glide.onResourceReady()")
                    val bigPictureStyle = NotificationCompat.BigPictureStyle()
                    bigPictureStyle.bigPicture(resource)
                    builder.setStyle(bigPictureStyle)
                    builder.setLargeIcon(resource)
                    // style and picture are captured by the extender below, so they must be set
                    // before the flag turns true.
                    style = bigPictureStyle
                    picture = resource
                    isImageReady.set(true)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }

                // A picture that fails to load leaves the notification as plain text
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    isImageReady.set(true)
                }
            }
            // Glide loads asynchronously; this call returns before any callback has run.
            Glide.with(context)
                .asBitmap()
                .load(image)
                .into(simpleTarget)
        }

        // Wait for the image (if any) before handing the notification to OneSignal
        Thread{
            // Polls every 100 ms and leaves only after onResourceReady or onLoadFailed sets the
            // flag; onLoadCleared does not set it.
            while(!isImageReady.get()) {
                Thread.sleep(100)
            }
            // The rest runs in the caller's lifecycleScope, on whatever dispatcher that scope
            // uses.
            lifecycleScope.launch {

                badge?.let {
                    updateBadgeCount(context, it)
                }

                val broadcast = Intent()
                broadcast.action = "ACTION_STRING_ACTIVITY"
                broadcast.setPackage(context.applicationContext.packageName)
                broadcast.putExtra("notification", notificationBundle)
                // The package restriction lets the non-exported receiver from
                // registerForegroundNotifications accept this broadcast.
                context.sendBroadcast(broadcast)

                // Only the mutable copy accepts an extender. NotificationCompat.Builder.extend
                // keeps OneSignal's builder whatever the extender returns, so title, text, click
                // intent, style and picture prepared above are set on it.
                val mutableNotification = notification.mutableCopy()
                mutableNotification.setExtender(NotificationCompat.Extender { build: NotificationCompat.Builder ->
                    build.setContentTitle(title).setContentText(body).setAutoCancel(true)
                        .setContentIntent(pendingIntent).setStyle(style).setLargeIcon(picture)
                })

                // Hands the extended copy back to OneSignal, which displays it in place of the
                // original.
                notificationReceivedEvent.complete(mutableNotification)
            }
        }.start()
    }

    /**
     * The count is stored before badging, so it is kept even when the launcher rejects badges.
     */
    fun updateBadgeCount(context: Context, badgeCount: Int) {
        AppUtils.writeLog(TAG, "->updateBadgeCount()")
        BaseApplication.upCatcher.putInt(BADGE_COUNT, badgeCount)
        try {
            // ShortcutBadger throws on launchers it cannot badge; the failure is logged only when
            // the "ShortcutBadger" tag is loggable at DEBUG.
            ShortcutBadger.applyCountOrThrow(context, badgeCount)
        }  catch (ex: ShortcutBadgeException) {
            if (Log.isLoggable("ShortcutBadger", Log.DEBUG)) {
                Log.d("ShortcutBadger", "Unable to execute badge", ex)
            }
        }
    }

    /**
     * Call this once before the other OneSignal methods here: it sets the app id and registers the
     * handlers. VERBOSE applies to logcat and NONE to on-screen alerts.
     */
    @SuppressLint("HardwareIds")
    fun initMS(
        appContext: Context,
        appIdOneSignal: String,
        openActivityOnNotifyClickIntent: Intent,
        smallIcon: Int,
    ) {
        this.smallIcon = smallIcon
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)
        //----------ONESIGNAL-----------------
        OneSignal.initWithContext(appContext)
        OneSignal.setAppId(appIdOneSignal)

        OneSignal.setNotificationOpenedHandler(OneSignal.OSNotificationOpenedHandler { result ->
            Log.i(TAG, "OSNotificationOpenedResult result: $result")
            OneSignal.onesignalLog(OneSignal.LOG_LEVEL.VERBOSE, "OSNotificationOpenedResult result: $result")
            // Fields are pulled exactly as in onNotificationReceived, and the click always
            // launches through appContext.
            val notification = result.notification
            Log.i(TAG, "OSNotificationOpenedResult data: " + notification.additionalData)

            var title = notification.title
            if (title == null && notification.additionalData?.has("title") == true) {
                title = notification.additionalData?.getString("title")
            }

            var message = notification.body
            if (message == null && notification.additionalData?.has("body") == true) {
                message = notification.additionalData?.getString("body")
            }

            val menuId = if(notification.additionalData?.has("Menu") == true) notification.additionalData?.getString("Menu") else null
            val parametre = if(notification.additionalData?.has("Parametre") == true) notification.additionalData?.getString("Parametre") else null
            onNotificationClick(appContext, message, menuId, parametre, openActivityOnNotifyClickIntent)
        })

        OneSignal.setNotificationWillShowInForegroundHandler(OneSignal.OSNotificationWillShowInForegroundHandler() { notificationReceivedEvent ->
            Log.i(TAG, "OneSignal.NotificationWillShowInForegroundHandler, event:$notificationReceivedEvent")
            OneSignal.onesignalLog(OneSignal.LOG_LEVEL.VERBOSE, "NotificationWillShowInForegroundHandler fired! with notification event: $notificationReceivedEvent")

            val notification: OSNotification = notificationReceivedEvent.notification
            Log.i(TAG, "OneSignal.NotificationWillShowInForegroundHandler, notification:$notification")

            val data: JSONObject? = notification.additionalData
            Log.i(TAG, "OneSignal.NotificationWillShowInForegroundHandler, data:$data")
            // Completes with the unchanged notification, so OneSignal shows it as received.
            notificationReceivedEvent.complete(notification)
        })

        // The device is unsubscribed while notifications are disabled, and location is not shared
        // with OneSignal.
        OneSignal.unsubscribeWhenNotificationsAreDisabled(true)
        OneSignal.setLocationShared(false)
    }

    val lastToken: String
        /**
         * The JvmName keeps this getter from clashing with getLastToken() on the JVM.
         */
        @JvmName("lastTokenProperty") get() = getLastToken()

    fun getLastToken(): String {
        // Returns "" when no token has been stored.
        return  BaseApplication.upCatcher.getString(LAST_TOKEN, "") ?: ""
    }

    /**
     * A null token is ignored and the stored one is kept.
     */
    private fun putLastToken(lastToken: String?) {
        AppUtils.writeLog(TAG,"->putLastToken() $lastToken")
        lastToken?.let {
            BaseApplication.upCatcher.putString(LAST_TOKEN, it)
        }
    }

    /**
     * Trace: a bundle with message and menuID "7" gives function("7"); a message without menuID
     * gives "100"; no bundle or no message gives null. A null function does nothing.
     */
    fun notifyClickIntentCheck(intent: Intent, function: ((String?) -> Unit)? = null) {

        var processed = false
        intent.getBundleExtra("notification")
            ?.let { bundle ->
                bundle.getString("message")?.let {
                    val menuId = bundle.getString("menuID")
                    if (menuId != null) {
                        if (function != null) {
                            function(menuId)
                            processed = true
                        }
                    }
                     if(!processed) {
                        if (function != null) {
                            function("100")
                            processed = true
                        }
                    }
                }
            }
        if(!processed) {
            function?.let {
                function(null)
            }
        }
    }

    /**
     * Sets the OneSignal external user id without an auth hash. The callback receives either the
     * results or the error, and the other argument is null.
     */
    fun updateOneSignalUniqueId(id: String, callback: (JSONObject?, OneSignal.ExternalIdError?)->Unit) {
        OneSignal.setExternalUserId(id, null, object : OneSignal.OSExternalUserIdUpdateCompletionHandler {
            override fun onSuccess(results: JSONObject) {
                callback(results, null)
            }

            override fun onFailure(error: OneSignal.ExternalIdError) {
                callback(null, error)
            }
        })
    }

    /**
     * Set by initMS from its smallIcon argument.
     */
    private var smallIcon: Int? = null

}
